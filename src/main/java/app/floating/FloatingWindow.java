/*
 * Builds and drives the floating overlay that a CoreService shows for one plan. It holds a
 * draggable central panel with a title row, a status dot with an error-count bubble and a product
 * selector, plus a control panel with mute, shrink, hide and three volume sliders, and two side
 * buttons. The constructor inflates and wires views but never adds rootView to the window manager.
 * applySnapMode must run first to create layoutParams, and bindSideButton must set sideButton,
 * before setDisplayMode, which dereferences both. The error list and the teleprompter panel are
 * layers added below the first line, and each hides the control panel while it shows. Snap mode
 * and position are read from the "common_settings" preferences: mode 0, mode 1, or any other value
 * for a free position.
 */
package app.floating;

import app.callbacks.ButtonClickListener;
import app.callbacks.SpinnerSelectionListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.CircleView;

import app.audio.scripts.ScriptTask;
import app.audio.scripts.ScriptsLoader;
import app.common.AppUtils;
import app.common.Logger;
import app.floating.ErrorListState;
import app.handler.FloatingHandler;
import app.plans.MultiRoleHolder;
import app.platform.PlatformNames;
import app.sorting.ErrorComparator;
import app.touch.DragTouchListener;
import app.ui.TouchExpander;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FloatingWindow {

    /**
     * Application context of the service, used for preferences, strings, colors and the plan
     * lookup.
     */
    public final Context appContext;
    /**
     * Key passed to MultiRoleHolder to look up the plan details that supply scripts and the
     * platform id.
     */
    public final String planId;

    /**
     * 关联的服务对象
     */
    public final CoreService coreService;

    /**
     * Obtained from the service; it gives the screen size here and later applies layoutParams to
     * rootView.
     */
    public final WindowManager windowManager;

    /*
     * 根容器布局和其中的中心面板
     */
    public final ViewGroup rootView, panelView;

    /*
     * 控制面板和侧边按钮
     */
    public final View controlPanel;
    /**
     * Not final: bindSideButton points it at one of two side buttons, chosen by snap mode, and it
     * stays null until the first bind.
     */
    public View sideButton;

    /*
     * 静音按钮
     */
    public final View muteButton;

    /*
     * 标题文本视图
     */
    public final TextView titleText;

    /*
     * 提示文本的强调色
     */
    public final int accentColor;

    /*
     * 状态圆点和错误数量气泡
     */
    public final CircleView badgeView;
    /**
     * Shows the count of errors, or of ignorable errors when there are none, capped as "9+";
     * tapping it is the way into the error list.
     */
    public final TextView badgeCount;

    // 错误说明浮层视图
    public final TextView tipView;

    /*
     * 商品选择相关视图
     */
    public final TextView scriptSelector;
    /**
     * Shows which product is being explained, or a message when there is nothing to choose.
     */
    public final TextView scriptHint;

    /*
     * 窗口参数
     */
    public WindowManager.LayoutParams layoutParams;

    /*
     * 屏幕尺寸
     */
    public final int screenWidth, screenHeight;

    /*
     * 内容尺寸
     */
    public int contentWidth, contentHeight;

    public int dragStartX, dragStartY;

    /**
     * 窗口当前展示模式
     */
    public DisplayMode displayMode;

    public boolean pinned;

    /*
     * 展示错误信息列表时的一些必需信息
     */
    public final ErrorListState errorList;

    /*
     * 提词器浮层
     */
    public ScriptPanel scriptPanel;

    public boolean animating;

    // 异步处理器
    public final FloatingHandler handler;

    /** Set once the plan stops; the window then only shows the stopped title. */
    public boolean stopped;

    /** The names CoreService reads for appContext, handler and rootView. */
    public final Context context;
    public final FloatingHandler uiHandler;
    public final ViewGroup floatingView;

    /**
     * Only `service` supplies the context, window manager and colors; `coreService` is just stored
     * and later passed to ScriptPanel.
     */
    public FloatingWindow(CoreService service, String planId, CoreService coreService)
    {
        this.displayMode = DisplayMode.small;
        this.pinned = false;
        this.errorList = new ErrorListState(5);
        this.animating = false;
        // Bound to the main looper, so its messages run on the UI thread; message 2 is removed
        // whenever the tip view is reset.
        this.handler = new FloatingHandler(this, Looper.getMainLooper(), 6);
        this.appContext = service.getApplicationContext();
        this.planId = planId;
        this.coreService = coreService;

        // 窗口管理器和屏幕尺寸
        windowManager = (WindowManager)service.getSystemService(Context.WINDOW_SERVICE);
        // On API 30 and later the current window bounds are used; older releases fall back to
        // Display metrics, and both give pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            screenWidth = metrics.getBounds().width();
            screenHeight = metrics.getBounds().height();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        accentColor = service.getColor(R.color.accent);

        // 加载窗口布局，中心面板和附属浮动按钮同时加载，控制其显隐即可
        rootView = (ViewGroup)LayoutInflater.from(service).inflate(R.layout.window_root, null);
        panelView = rootView.findViewById(R.id.panel);

        // 让中心面板可以拖动窗口
        panelView.setOnTouchListener(new DragTouchListener(1, this));

        FrameLayout firstLine = (FrameLayout)panelView.findViewById(R.id.firstLine);

        controlPanel = panelView.findViewById(R.id.panelControl);

        muteButton = controlPanel.findViewById(R.id.windowMute);
        // The button has no tag yet, so this call sends no broadcast; it only sets the "mute"
        // label and stores tag FALSE, which later toggles flip.
        toggleMute(muteButton);
        muteButton.setOnClickListener(new FloatingClickListener(this, 3));

        // 控制面板中的按钮
        controlPanel.findViewById(R.id.windowShrink).setOnClickListener(new FloatingClickListener(this, 4));
        controlPanel.findViewById(R.id.windowHide).setOnClickListener(new FloatingClickListener(this, 5));

        // 标题行视图，包括标题和状态
        ViewGroup titleBar = (ViewGroup)panelView.findViewById(R.id.windowTitle);
        titleText = (TextView)titleBar.findViewById(R.id.titleName);
        badgeView = (CircleView)titleBar.findViewById(R.id.titleState);
        badgeCount = (TextView)titleBar.findViewById(R.id.titleStateCount);
        // 错误数目文本视图是气泡的交互位置
        badgeCount.setOnClickListener(new FloatingClickListener(this, 6));
        TouchExpander.expand(badgeCount, 4, 4, 4, 4);
        // Must run after badgeView and badgeCount are assigned, because it reads both.
        updateBadge();
        tipView = (TextView)panelView.findViewById(R.id.errorTip);

        // planId must resolve to plan details, or the next line throws NullPointerException.
        PlanDetails planDetails = MultiRoleHolder.getInstance(appContext).findPlanDetails(planId);
        PlanScriptsInfo scripts = planDetails.getScriptsInfo();
        TextView selector = (TextView)panelView.findViewById(R.id.panelScriptSelector);
        // The plain tag starts at 0, and updateScriptHint rewrites the hint only while it is still
        // 0.
        selector.setTag(Integer.valueOf(0));
        TextView hint = (TextView)panelView.findViewById(R.id.panelScriptHint);

        // Entry 0 is always "all products random". Product tags follow only when the type-2 block
        // has positive weight and at least one script, with activated tags preferred over all
        // tags. For example, weight 0 leaves a list of size 1, so the selector is disabled.
        ArrayList<String> popupList = new ArrayList<>();
        popupList.add("全部商品随机");
        BasicScripts block = scripts.getScriptsBlockByType(2);
        if (block != null && block.getWeight() > 0.0F && block.getScriptCount() > 0) {
            String[] titles = scripts.getProductDescriptionActivatedTags();
            if (titles == null) {
                titles = scripts.getProductDescriptionTags();
            }
            if (titles != null && titles.length > 0) {
                popupList.addAll(Arrays.asList(titles));
            }
        }

        selector.setText(popupList.get(0));

        // 有商品可选时才能弹出选择列表
        if (popupList.size() > 1) {
            // This keyed tag is set on both branches because updateScriptHint unboxes it as a
            // Boolean without a null check.
            selector.setTag(R.id.panelScriptSelector, Boolean.TRUE);
            ListPopupWindow itemListPopup = new ListPopupWindow(appContext);
            itemListPopup.setAdapter(new ArrayAdapter<>(appContext, R.layout.pop_up_list_item, popupList));
            itemListPopup.setBackgroundDrawable(ContextCompat.getDrawable(appContext, R.drawable.float_main_panel_background_v));
            itemListPopup.setModal(true);
            itemListPopup.setListSelector(ContextCompat.getDrawable(appContext, R.drawable.tune_background_h));
            itemListPopup.setOnItemClickListener(new ScriptItemListener(this, selector, popupList, scripts, hint, itemListPopup));

            selector.setOnClickListener(new ButtonClickListener(itemListPopup, 3, selector));
        } else {
        	selector.setTag(R.id.panelScriptSelector, Boolean.FALSE);
            selector.setEnabled(false);
        	hint.setText(AppUtils.createColoredSpan(appContext.getString(R.string.info_no_product_description_in_script), accentColor, 0));
        }

        scriptSelector = selector;
        scriptHint = hint;

    	// 与计划相关联的平台
    	String platformId = planDetails.getPlatformID();
    	List platformDetails = PlatformNames.list;

    	// 平台登录情况
    	SharedPreferences sharedPref = appContext.getSharedPreferences("platform_login_info", Context.MODE_PRIVATE);
    	boolean loggedIn = sharedPref.getBoolean(platformId, false);

    	View backgroundLoginButton = panelView.findViewById(R.id.panelLogin);

        // 暂时隐藏的入口
        panelView.findViewById(R.id.floatBackgroundAfp).setVisibility(View.GONE);
        panelView.findViewById(R.id.floatBackgroundScreenCastSetup).setVisibility(View.GONE);
        backgroundLoginButton.setVisibility(View.GONE);

        // 音量滑动条和数据初始化
        SharedPreferences prefs = service.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
        float volume = prefs.getFloat("vocal_volume", 1.0f);
        int volumePercent = Math.round(volume * 100);
        setupVolumeSlider(controlPanel.findViewById(R.id.voiceContainer), "语音音量：", volumePercent, 3);
        volume = prefs.getFloat("music_volume", 0.3f);
        volumePercent = Math.round(volume * 100);
        setupVolumeSlider(controlPanel.findViewById(R.id.musicContainer), "音乐音量：", volumePercent, 4);
        volume = prefs.getFloat("env_volume", 0.6f);
        volumePercent = Math.round(volume * 100);
        setupVolumeSlider(controlPanel.findViewById(R.id.environmentContainer), "环境音量：", volumePercent, 5);
        // The alias fields are assigned last and refer to the same objects as appContext, handler
        // and rootView.
        context = appContext;
        uiHandler = handler;
        floatingView = rootView;
    }

    /** Shows or hides the error list (see toggleErrorList). */
    public final void setErrorListVisible(boolean show) {
        toggleErrorList(show);
    }

    /** Shows or hides the teleprompter panel (see toggleScriptPanel). */
    public final void setPanelVisible(boolean show) {
        toggleScriptPanel(show);
    }

    /**
     * Applies a snap mode before the window is added: the background and the window layout, which
     * also creates layoutParams.
     */
    public final void applySnapMode(int mode) {
        applyBackgroundForSnapMode(mode);
        updateWindowLayout();
    }

    /** Binds the side button of the stored snap mode. */
    public final void bindSideButton() {
        // When no snap mode has been saved, it defaults to 0.
        bindSideButton(appContext.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getInt("floating_win_snap_mode", 0));
    }

    /**
     * 浮窗模式切换
     * @param mode 新的展示模式
     */
    public final void setDisplayMode(DisplayMode mode)
    {
        // Must be stored first, because applyBackgroundForSnapMode and the measuring in
        // updateWindowLayout both depend on the new mode.
        displayMode = mode;
        // 离开中尺寸时关闭错误浮层和提词器浮层
        if (mode != DisplayMode.medium) {
            View errorView = (View)errorList.view;
            // The error list counts as open only when its view has a positive id. Closing it may
            // call setDisplayMode again with the mode saved on its close button. Because
            // toggleErrorList clears state.view before that, the inner call does not come back
            // here.
            if ((errorView == null ? -1 : errorView.getId()) > 0) {
                toggleErrorList(false);
            }
            View panelView = this.panelView.findViewById(R.id.panelAdditional);
            if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
                toggleScriptPanel(false);
            }
            // The control panel is visible only in medium mode.
            controlPanel.setVisibility(View.GONE);
        } else {
            controlPanel.setVisibility(View.VISIBLE);
        }
        if (mode == DisplayMode.small) {
            // If dpToPx turns 4 dp into 8 px, small mode gets padding 16 left and right, 8 top and
            // 0 bottom. Other modes then use 16 px: 16 left and right, 32 top and bottom.
            int paddingPx = AppUtils.dpToPx(appContext, 4);
            panelView.setPadding(paddingPx * 2, paddingPx, paddingPx * 2, 0);
        } else {
            int paddingPx = AppUtils.dpToPx(appContext, 8);
            panelView.setPadding(paddingPx, paddingPx * 2, paddingPx, paddingPx * 2);
        }
        // Throws if bindSideButton has not run yet; the side button shows in every mode except
        // small.
        sideButton.setVisibility(mode != DisplayMode.small ? View.VISIBLE : View.GONE);
        SharedPreferences prefs = appContext.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
        int snapMode = prefs.getInt("floating_win_snap_mode", 0);
        // 按照靠边状态更新背景
        applyBackgroundForSnapMode(snapMode);

        // Small re-measures and restores x and y from preferences. Medium and larger keep x and y
        // and only change the size. rootView must already be added, or updateViewLayout throws
        // IllegalArgumentException.
        switch (mode) {
            case small:
                updateWindowLayout();
                break;
            case medium:
                // 宽度占满，高度自适应
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                break;
            default:
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                break;
        }
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * 静音按钮状态改变
     * @param buttonView 静音按钮
     */
    public final void toggleMute(View buttonView)
    {
        final Context context = this.appContext;
        boolean mute = false;
        // A null tag marks the first call: the state starts unmuted and no broadcast is sent.
        // After that, each call flips the Boolean and broadcasts it locally as the "mute" extra.
        if (buttonView.getTag() != null) {
            mute = !(Boolean)buttonView.getTag();
            Intent intent = new Intent("mute_scripts_player");
            intent.putExtra("mute", mute);
            // 静音消息是本地的
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // The label names the next action, so a muted button shows "unmute" text.
        TextView muteButtonView = (TextView)buttonView;
        if (mute) {
            muteButtonView.setText(context.getString(R.string.info_script_unmute_play));
        } else {
            muteButtonView.setText(context.getString(R.string.info_script_mute_play));
        }
        buttonView.setTag(Boolean.valueOf(mute));
    }

    /**
     * 只计算当前显示状态所需的 width 和 height，并不更新窗口，不过创建时会填充最初的 width 和 height
     */
    public final void updateWindowLayout()
    {
        // AT_MOST lets the panel wrap its content, but never beyond the screen size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        panelView.measure(widthMeasureSpec, heightMeasureSpec);
        contentWidth = panelView.getMeasuredWidth();
        contentHeight = panelView.getMeasuredHeight();
        // The first call creates overlay params. TYPE_APPLICATION_OVERLAY needs API 26 and the
        // overlay permission. NOT_FOCUSABLE keeps key input with the app underneath, and
        // NOT_TOUCH_MODAL passes touches outside the window through.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(contentWidth,
                    contentHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
        } else {
        	layoutParams.width = contentWidth;
        	layoutParams.height = contentHeight;
        }

        // 按靠边模式计算 x 位置，不靠边时使用保存的位置
        int[] container = new int[2];
        Context context = this.appContext;
        SharedPreferences prefs = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
        int mode = prefs.getInt("floating_win_snap_mode", 0);
        SharedPreferences prefs1 = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
        container[0] = prefs1.getInt("floating_win_x", 0);
        container[1] = prefs1.getInt("floating_win_y", 100);
        // With END gravity, x counts from the end edge. Mode 0 gives x 0. Mode 1 gives screenWidth
        // minus contentWidth, for example 1080 − 300 = 780, which touches the start edge. Any
        // other mode uses the saved floating_win_x. y is the saved value in every mode, defaulting
        // to 100.
        if (mode == 0) {
            layoutParams.x = 0;
        } else if (mode == 1) {
            layoutParams.x = screenWidth - contentWidth;
        } else {
            layoutParams.x = container[0];
        }
        layoutParams.y = container[1];
    }

    /**
     * 悬浮窗主界面根据靠边模式切换背景
     *
     * @param mode 靠边模式
     */
    public final void applyBackgroundForSnapMode(int mode)
    {
        // Small mode has three backgrounds, for snap 0, snap 1 and free. Larger modes have only
        // two, and a free window uses the snap-0 background.
        if (displayMode == DisplayMode.small) {
            panelView.setBackground(null);
            switch (mode) {
                case 0:
                    panelView.setBackgroundResource(R.drawable.notice_js_ls);
                    break;
                case 1:
                    panelView.setBackgroundResource(R.drawable.notice_js_rs);
                    break;
                default:
                    panelView.setBackgroundResource(R.drawable.notice_js_n);
                    break;
            }
        } else if (mode == 1) {
            panelView.setBackgroundResource(R.drawable.notice_js_rs);
        } else {
            panelView.setBackgroundResource(R.drawable.notice_js_ls);
        }
    }

    /**
     * 为侧边按钮绑定点击监听器，一次只有一个按钮可见
     *
     * @param mode 靠边模式
     */
    public final void bindSideButton(int mode)
    {
        // The old button's listener is cleared so that only the current button reacts. Its
        // visibility is not changed here, because setDisplayMode sets that.
        if (sideButton != null) {
            sideButton.setOnClickListener(null);
        }
        if (mode == 1) {
            sideButton = rootView.findViewById(R.id.floatButtonOnRS);
        } else {
            sideButton = rootView.findViewById(R.id.floatButtonOnLS);
        }
        sideButton.setOnClickListener(new FloatingClickListener(this, 2));
        // 扩大触摸区域
        TouchExpander.expand(sideButton, 4, 4, 4, 4);
        // Refreshes the background for the new mode, which uses displayMode as it currently
        // stands.
        applyBackgroundForSnapMode(mode);
    }

    /**
     * 初始化音量滑块
     *
     * @param container 滑块所在容器
     * @param label 标签文本
     * @param initialPercent 初始百分比
     * @param id 音量类型
     */
    public final void setupVolumeSlider(View container, String label, int initialPercent, int id)
    {
        TextView textView = container.findViewById(R.id.volumeText);
        textView.setText(label);
        SeekBar seekBar = container.findViewById(R.id.vocalSlide);
        TextView valueValue = container.findViewById(R.id.vocalMark);
        valueValue.setText(initialPercent + "%");
        // Progress is set before the listener is attached, so the initial value does not reach
        // VolumeSeekListener.
        seekBar.setProgress(initialPercent);
        seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this, valueValue, id));
    }

    /*
     * 打开关闭提词器浮层
     */
    public final void toggleScriptPanel(boolean show)
    {
        // With no scripts at all, it shows a toast and returns before any view or mute state
        // changes.
        if (show) {
            PlanDetails planDetails = MultiRoleHolder.getInstance(appContext).findPlanDetails(planId);
            PlanScriptsInfo scripts = planDetails.getScriptsInfo();
            // 必须有话术
            if (scripts.getTotalScriptCount() == 0) {
                Toast.makeText(appContext, "缺少直播话术，无法使启动提词器", Toast.LENGTH_LONG).show();
                return;
            }
        }
        ViewGroup panelView = this.panelView;
        View plcsScripts = panelView.findViewById(R.id.panelAdditional);
        if (show) {
            // The constructor already set the tag to FALSE, so this call flips it to true and
            // broadcasts mute. The toast says unmuting is left to the user.
            if (muteButton.getTag() == null || !(Boolean)muteButton.getTag()) {
                // 启动提词器时静音自动话术
                toggleMute(muteButton);
                Toast.makeText(appContext, "启动提词器将暂停自动话术，您可在退出后手动恢复", Toast.LENGTH_SHORT).show();
            }
            // 浮层尚未加入面板时创建并加入
            if (plcsScripts == null) {
                if (scriptPanel == null) {
                    scriptPanel = new ScriptPanel(appContext, planId, coreService);
                }
                plcsScripts = scriptPanel.view;
                View closeButton = plcsScripts.findViewById(R.id.closeScripts);
                closeButton.setOnClickListener(new FloatingClickListener(this, 1));
                TouchExpander.expand(closeButton, 4, 4, 4, 4);

                // 浮层高度为屏幕高度的 0.4
                RelativeLayout.LayoutParams dirParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(screenHeight * .4));
                dirParams.addRule(RelativeLayout.BELOW, R.id.firstLine);
                panelView.addView(plcsScripts, 2, dirParams);
            }

            // 初始化提词器浮层内容
            ScriptPanel panel = scriptPanel;
            Context panelContext = panel.context;
            PlanScriptsInfo scripts = MultiRoleHolder.getInstance(panelContext).findPlanDetails(panel.planId).getScriptsInfo();
            // Hiding nulls the loader and clears productTags, so each show rebuilds them from the
            // current scripts.
            if (panel.loader == null) {
                panel.loader = new ScriptsLoader(scripts);
            }
            BasicScripts block = scripts.getScriptsBlockByType(2);
            panel.hasProductDescription = block != null && block.getWeight() > 0.0F && block.getScriptCount() > 0;
            View panelRoot = panel.view;
            Spinner spinner = (Spinner)panelRoot.findViewById(R.id.productSpinner);
            if (panel.hasProductDescription) {
                ArrayList<String> productTags = panel.productTags;
                if (productTags.isEmpty()) {
                    productTags.add("全部商品随机");
                    String[] titles = scripts.getProductDescriptionActivatedTags();
                    if (titles == null) {
                        titles = scripts.getProductDescriptionTags();
                    }
                    if (titles != null && titles.length > 0) {
                        productTags.addAll(Arrays.asList(titles));
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(panelContext, R.layout.spinner_item, productTags);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setSelection(0);
                spinner.setTag(Integer.valueOf(0));
                spinner.setOnItemSelectedListener(new SpinnerSelectionListener(panel, 9, spinner));
            } else {
                spinner.setVisibility(View.GONE);
                SpannableString string = AppUtils.createColoredSpan("“商品讲解”话术为空，或权重配置为0",
                        panelContext.getColor(R.color.accent), 0);
                ((TextView)panelRoot.findViewById(R.id.productHint)).setText(string);
            }
            panel.productSpinner = spinner;
            panel.hideAfter(0);

            plcsScripts.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the control panel's space in the layout.
            controlPanel.setVisibility(View.INVISIBLE);
        } else if (plcsScripts != null) {
            // 释放提词器浮层的数据
            ScriptPanel panel = scriptPanel;
            panel.handler.removeCallbacksAndMessages(null);
            ScriptListAdapter listAdapter = panel.errorState;
            listAdapter.errorsList.clear();
            listAdapter.notifyDataSetChanged();
            ScriptsLoader loader = panel.loader;
            ArrayList tasks = loader.tasks;
            for (ScriptTask task : (ArrayList<ScriptTask>)tasks) {
                task.cancel();
            }
            tasks.clear();
            loader.current = null;
            panel.loader = null;
            panel.scriptItems.clear();
            panel.productTags.clear();
            panel.atBottom = false;
            panel.userScrolling = false;

            plcsScripts.setVisibility(View.GONE);
            // Clears the tip's animation and alpha and hides it, and removes any queued message 2
            // so it does not act on the hidden tip.
            if (tipView != null) {
            	tipView.clearAnimation();
            	tipView.setAlpha(1.0f);
            	tipView.setVisibility(View.GONE);
            	handler.removeMessages(2);
            }
            controlPanel.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 打开关闭错误列表浮层
     */
    public final void toggleErrorList(boolean toShow)
    {
        ErrorListState state = errorList;
        View stateView = (View)state.view;
        int viewId = stateView == null ? -1 : stateView.getId();
        ViewGroup panelView = this.panelView;
        ArrayList errors = (ArrayList)state.errors;
        View controlPanel = this.controlPanel;
        if (toShow) {
            // This guard prevents adding the same list view twice.
            if (viewId > 0 && panelView.findViewById(viewId) != null) {
                Logger.error("FloatingWindow", "Error showing error list view, it's already in floating window.");
                return;
            }
            // The bubble is hidden while the list is open; updateBadge brings it back on close.
            badgeCount.setVisibility(View.GONE);

            // 错误列表只在中尺寸下展示
            DisplayMode previousMode = displayMode;
            // Leaving another mode for medium does not touch the list. In medium, a visible
            // teleprompter is set INVISIBLE, which is the marker the close path uses to restore
            // it.
            if (previousMode != DisplayMode.medium) {
                setDisplayMode(DisplayMode.medium);
            } else {
                // 正在显示提词器时先隐藏，同时取消错误提示
                View plcsScripts = panelView.findViewById(R.id.panelAdditional);
                if (plcsScripts != null && plcsScripts.getVisibility() == View.VISIBLE) {
                    panelView.findViewById(R.id.panelAdditional).setVisibility(View.INVISIBLE);
                	if (tipView != null) {
                		tipView.clearAnimation();
                		tipView.setAlpha(1.0f);
                		tipView.setVisibility(View.GONE);
                		handler.removeMessages(2);
                	}
                }
            }

            // The view is inflated lazily after each close. Ignorable errors are re-sorted each
            // time, and the adapter gets both lists.
            if ((View)state.view == null) {
                Context context = appContext;
                state.view = LayoutInflater.from(context).inflate(R.layout.error_list, null);
                ArrayList ignorableErrors = (ArrayList)state.ignorableErrors;
                Collections.sort(ignorableErrors, new ErrorComparator(4));
                state.listAdapter = new ErrorListAdapter(context, ignorableErrors, errors);
                ListView errorListView = (ListView)((View)state.view).findViewById(R.id.errorList);
                errorListView.setEmptyView(((View)state.view).findViewById(android.R.id.empty));
                errorListView.setAdapter((ErrorListAdapter)state.listAdapter);
            }

            View listView = (View)state.view;

            // 把原来的显示模式 tag 给关闭按钮，以便错误浮层消失时还原
            View closeButton = listView.findViewById(R.id.closeScripts);
            // The mode before opening rides on the close button's tag and is read back when the
            // list closes.
            closeButton.setTag(previousMode);

            closeButton.setOnClickListener(new FloatingClickListener(this, 0));

            RelativeLayout.LayoutParams dirParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(screenHeight * .4));
            dirParams.addRule(RelativeLayout.BELOW, R.id.firstLine);
            // Added as the last child, 40% of screen height tall, below firstLine.
            panelView.addView(listView, dirParams);

            controlPanel.setVisibility(View.INVISIBLE);
        } else {
            // A non-positive id or a view that is already gone is logged and ignored.
            View listView = viewId <= 0 ? null : panelView.findViewById(viewId);
            if (listView == null) {
                Logger.error("FloatingWindow", "Error closing error list view, could not find it in floating window.");
                return;
            }

            panelView.removeView(listView);

            // 关闭的时候需要移除其列表数据
            state.view = null;
            state.listAdapter = null;
            errors.clear();

            updateBadge();

            // 回到打开前的显示模式
            DisplayMode mode = (DisplayMode)listView.findViewById(R.id.closeScripts).getTag();
            if (mode != DisplayMode.medium) {
                setDisplayMode(mode);
            } else {
                // 之前隐藏的提词器需要恢复
                View plcsScripts = panelView.findViewById(R.id.panelAdditional);
                if (plcsScripts != null && plcsScripts.getVisibility() == View.INVISIBLE) {
                    plcsScripts.setVisibility(View.VISIBLE);
                } else {
                    controlPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 更新错误气泡数量
     */
    public final void updateBadge()
    {
        TextView badgeCount = this.badgeCount;
        int oldVisibility = badgeCount.getVisibility();
        ErrorListState state = errorList;
        View stateView = (View)state.view;
        int viewId = stateView == null ? -1 : stateView.getId();
        int newVisibility = View.GONE;
        // While the list view is open, the bubble stays GONE and the dot keeps its color. Errors
        // take priority and use the error color for both dot and bubble. Otherwise the ignorable
        // count shows with a heavier bubble color and the normal dot. For example, 0 errors and 12
        // ignorable gives "9+".
        if (viewId <= 0) {
            int showSize = ((ArrayList)state.errors).size();
            Context context = appContext;
            int erColor;
            int igColor;
            if (showSize > 0) {
                erColor = context.getColor(R.color.stateError);
                igColor = erColor;
            } else {
                showSize = ((ArrayList)state.ignorableErrors).size();
                igColor = context.getColor(R.color.stateHeavy);
                erColor = context.getColor(R.color.state);
            }
            badgeView.setColor(erColor);
            if (showSize > 0) {
                GradientDrawable bubble = new GradientDrawable();
                bubble.setShape(GradientDrawable.OVAL);
                bubble.setColor(igColor);
                badgeCount.setBackground(bubble);
                badgeCount.setText(showSize > 9 ? "9+" : String.valueOf(showSize));
                newVisibility = View.VISIBLE;
            }
        }
        // The window is re-laid out only when visibility actually changes and only in small mode,
        // where the bubble changes the wrap size.
        if (oldVisibility != newVisibility) {
            badgeCount.setVisibility(newVisibility);
            // 小尺寸下气泡显隐会改变窗口尺寸
            if (displayMode == DisplayMode.small) {
                updateWindowLayout();
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        }
    }

    /**
     * 讲解商品话术相关状态变化更新
     * <p>
     * 这个方法不用创建提词器浮层，仅处理首页显示的信息
     * </p>
     *
     * @param descTag 话术标签，目前来说应该是商品名称
     * @param showScript 是否启用商品选择
     */
    public final void updateScriptHint(String descTag, boolean showScript)
    {
        // Does nothing when there is no product to choose. When showScript is true, the selector
        // is enabled and the hint is rewritten only while the selector's plain tag is 0, with an
        // empty descTag showing the error_teaching string. When it is false, the selector is
        // disabled and descTag itself is shown.
        if ((Boolean)scriptSelector.getTag(R.id.panelScriptSelector)) {
            boolean canShow = scriptSelector.isEnabled();
            int errorColor = accentColor;
            if (showScript) {
                scriptSelector.setEnabled(true);
                final TextView popupSelector = scriptSelector;
                if ((Integer)popupSelector.getTag() == 0) {
                    SpannableString spanable;
                    if (TextUtils.isEmpty(descTag)) {
                        spanable = AppUtils.createColoredSpan(appContext.getString(R.string.error_teaching), errorColor, 0);
                    } else {
                        spanable = AppUtils.createColoredSpan("讲解中商品：" + descTag, errorColor, 6);
                    }
                    scriptHint.setText(spanable);
                    CharSequence oldString = scriptHint.getText();
                    if (!TextUtils.isEmpty(descTag) || !TextUtils.isEmpty(oldString)) {
                        TextUtils.equals(descTag, oldString);
                    }
                }
            } else {
                scriptSelector.setEnabled(false);
                String text = descTag;
                scriptHint.setText(AppUtils.createColoredSpan(text, errorColor, 0));
            }
        }
    }

    /**
     * 设置标题
     *
     * @param text 标题
     */
    public final void setTitle(String text)
    {
        // Relaying out only when the text changes avoids needless window updates. getParent() is
        // null until rootView is added, which protects updateViewLayout.
        if (!TextUtils.equals(text, titleText.getText())) {
            titleText.setText(text);
            // 文本改变可能会导致窗口尺寸改变
            if (rootView.getParent() != null && displayMode == DisplayMode.small) {
                updateWindowLayout();
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        }
    }
}
