/*
 * Lets the user pick a voice for a stored plan, choose a gender tab and toggle the plan's dynamic
 * voice switch. onCreate reads planId and pageType from the intent extras, loads the plan through
 * MultiRoleHolder, routes the buttons and tabs to onClick, and starts loadVoices, which runs an
 * ActivityRunnable on a single-thread executor created on first use. On confirm, the tag of
 * selectedVoiceView supplies the voice id and name. A changed voice first shows a confirmation
 * dialog; otherwise applyVoice writes the id, name and voiceGender into the plan, saves it, and
 * then finishes or shows a success dialog depending on pageType. mediaPlayer and playingIcon hold
 * playback state that onStop and onDestroy release and reset.
 */
package com.garrato.af_pub.activity;

import app.dispatch.MessageTask;

import app.scripts.ActivityRunnable;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.ActionDispatcher;
import app.callbacks.CheckChangeRouter;
import app.callbacks.DeferredUiRunnable;
import app.callbacks.MultiTypeHandler;
import app.callbacks.PromptCallback;
import app.callbacks.VoiceNavigationAction;
import app.callbacks.VoiceOptionClickListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.view.CustomNavBar;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import base.BaseActivity;

import app.common.AppUtils;
import app.common.Logger;
import app.common.UpdateInfo;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.content.ContextCompat;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed unchanged as the last argument to DeferredUiRunnable in showVoiceList.
     */
    public static final int DEFAULT_VALUE = 0x0;
    public LinearLayout voiceListContainer, voiceListEmptyContainer, createHintLayout;
    public View selectedVoiceView, selectedGenderTab; // 当前选中的语音项与性别标签
    public ImageView playingIcon; // 保存当前播放的图标
    /**
     * onClick checks selectedVoiceId against the chosen tag id: if it is null or equal, the voice
     * is applied directly, and only a different non-null id brings up the confirmation dialog.
     */
    public String planId, selectedVoiceId, pageType;
    /**
     * onCreate overwrites this with plan.getSecondaryVoice(), and selectGender overwrites it
     * again; applyVoice stores whatever value it holds when confirm is pressed.
     */
    public String voiceGender = ""; // 默认空字符串
    /**
     * Read from a dimension resource in onCreate before loadVoices runs; addVoiceItem gives every
     * item this height.
     */
    public int itemHeight; // 列表项高度
    public TextView defaultGenderTab, maleTab, femaleTab; // 性别切换标签
    public PlanDetails plan; // 本地方案实体对象
    public ArrayList<app.common.VoiceItem> voices;
    public MultiRoleHolder planManager; // 方案管理器
    public CustomNavBar navBar; // 自定义导航栏
    public CommonBtn confirmButton;
    /**
     * Set to null by releasePlayer after each release, so a null value means no player is held.
     */
    public MediaPlayer mediaPlayer;
    public LinearLayout refreshButton; // 刷新按钮
    /**
     * Created lazily in loadVoices. onDestroy shuts it down and clears it, so a later loadVoices
     * call would build a new one.
     */
    public ExecutorService loaderExecutor;
    public ScrollView scrollView;


    // 添加“克隆”语音项
    public final void addVoiceItem(LinearLayout container, int itemWidth, int spacing, boolean isLeft) {
        // Inflated with attachToRoot false, so the item is added only once, below, with explicit
        // width and height params.
        View voiceItem = LayoutInflater.from(this).inflate(R.layout.voice_modal, container, false);

        // 找到里面的东西
        TextView nameText = voiceItem.findViewById(R.id.voice_name);
        nameText.setText("克隆"); // 设置名字
        ImageView playButton = voiceItem.findViewById(R.id.play_button);
        ImageView loadingIcon = voiceItem.findViewById(R.id.loading_icon);
        ImageView specialTag = voiceItem.findViewById(R.id.special_tag);
        loadingIcon.setVisibility(View.GONE); // 隐藏加载动画
        playButton.setVisibility(View.GONE); // 隐藏播放按钮
        specialTag.setVisibility(View.VISIBLE); // 显示小圆点

        voiceItem.setOnClickListener(new VoiceOptionClickListener(this,1));
        voiceItem.setBackgroundResource(R.drawable.unselected); // 添加未选中样式
        nameText.setTextColor(ContextCompat.getColor(this, R.color.item_text)); // 名字颜色

        // 设置布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        // Only one side gets a margin, half the spacing: the start for a left-column item and the
        // end for a right-column item. For example, a spacing of 24 px gives a 12 px margin.
        if (isLeft) {
            params.setMarginStart(spacing / 2);
        } else {
            params.setMarginEnd(spacing / 2);
        }

        // 添加到容器
        container.addView(voiceItem, params);
    }

    /**
     * The container is cleared synchronously, but the rebuild is posted to the container's message
     * queue, so it runs later on the UI thread. A non-empty list always reaches the
     * DeferredUiRunnable post.
     */
    public final void showVoiceList(LinearLayout container, ArrayList multiLevelList, boolean lastHasTwoColumns) {
        // 先清空列表
        container.removeAllViews();

        // An empty list with lastHasTwoColumns true takes the MessageTask path. An empty list
        // with lastHasTwoColumns false still goes through DeferredUiRunnable.
        if (multiLevelList.isEmpty() && lastHasTwoColumns) {
            container.post(new MessageTask(this, 0x11, container));
            return;
        }

        container.post(new DeferredUiRunnable(this, container, multiLevelList, lastHasTwoColumns, DEFAULT_VALUE));
    }


    //重置播放图标
    public final void resetPlayingIcon(ImageView icon) {
        // Clears playingIcon even when the icon passed in is a different view; a null argument
        // changes nothing, including the field.
        if (icon != null) {
            icon.setImageResource(R.drawable.play_arrow); // 恢复默认图标
            playingIcon = null; // 清除保存的图标
        }
    }

    /**
     * 应用选中的语音设置并根据当前页面类型（"edit" 或 "create"）进行后续操作
     *
     * @param voiceId 语音的唯一标识符，用于更新计划中的语音设置
     * @param voiceName 语音的名称，用于更新计划中的语音设置
     */
    public final void applyVoice(String voiceId, String voiceName) {
        // 更新计划中的语音设置
        plan.setVoiceInfo(voiceId, voiceName, voiceGender);
        // Saving and setResult happen before the pageType branch, so every page type persists the
        // voice. A pageType other than "edit" or "create", including null, leaves the activity
        // open with no dialog.
        planManager.updatePlan(plan);
        setResult(RESULT_OK);
        if (Objects.equals(pageType, "edit")) {
            // 如果是编辑页面，则关闭当前 Activity 并携带结果返回
            finish();
        } else if (Objects.equals(pageType, "create")) {
            // 如果是创建页面，则显示成功对话框并提供导航选项
            AppUtils.showSimpleDialog(VoiceActivity.this,
                    "创建成功", "恭喜您成功创建新直播方案！🎉\n前往方案详情页面，确认并开启您的第一场直播吧！",
                    "去详情页", "返回首页",
                    new VoiceNavigationAction(this),
                    new VoiceNavigationAction(this));
        }
    }


    /**
     * The previous tab is restored before the new one is styled, so only one tab looks selected at
     * a time. Both views are cast to TextView. A view that is none of the three tabs is still
     * styled, but voiceGender is left unchanged.
     */
    public final void selectGender(View tab) {
        // 重置之前选中的标签
        if (selectedGenderTab != null) {
            selectedGenderTab.setBackgroundResource(R.drawable.unselected); // 未选中背景
            ((TextView) selectedGenderTab).setTextColor(ContextCompat.getColor(this, R.color.item_text)); // 未选定字体颜色
        }
        // 设置点击的标签为选中
        tab.setBackgroundResource(R.drawable.selected); // 选中背景
        ((TextView) tab).setTextColor(ContextCompat.getColor(this, R.color.predefined_inverse_text)); // 选定字体颜色
        selectedGenderTab = tab; // 更新选中状态

        // 更新性别变量
        if (tab == defaultGenderTab) {
            voiceGender = ""; // 默认
        } else if (tab == maleTab) {
            voiceGender = "male"; // 男的
        } else if (tab == femaleTab) {
            voiceGender = "female"; // 女的
        }
    }


    // 释放音频资源（供复用）
    public final void releasePlayer() {
        // A second call does nothing because the field is nulled after the first. If release
        // throws, the error is logged and the field is still nulled.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.error("VoiceActivity", "释放资源失败: " + e.getMessage());
            }
            mediaPlayer = null;
        }
    }

    public final void loadVoices() {
        // One thread serves onCreate, the refresh button and onActivityResult. Its tasks run in
        // submission order, so two quick refreshes run one after the other, never at the same
        // time.
        if (loaderExecutor == null) {
            loaderExecutor = Executors.newSingleThreadExecutor();
        }
        loaderExecutor.execute(new ActivityRunnable(0xd, this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回后刷新语音列表
        if (requestCode == 0x3ea && resultCode == RESULT_OK) {
            loadVoices();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button) {
            // 处理确认按钮的点击事件
            if (selectedVoiceView != null) {
                // The selected view's tag is expected to be an UpdateInfo carrying the voice id
                // and name.
                UpdateInfo tag = (UpdateInfo)selectedVoiceView.getTag(); // 从TAG获取选中语音的ID与名称
                String voiceId = tag.id; // 从TAG获取选中语音的ID
                String voiceName = tag.name; // 从TAG获取选中语音的名称
                // 如果用户更改了语音
                if (selectedVoiceId != null && !selectedVoiceId.equals(voiceId)) {
                    AppUtils.showSimpleDialog(this,
                            "提示", "注意：更换音色会触发语音重新生成，这将消耗您的语音点数，是否确定更换？",
                            "确定", "取消", new PromptCallback(this,voiceId,voiceName,tag), null);
                } else {
                    applyVoice(voiceId,voiceName);
                }
            } else {
                AppUtils.showSimpleDialog(this,
                        "提示", "未选择语音，是否继续选择？（也可后续在「方案详情-选择语音」补充）",
                        "继续选择", "暂时忽略", null, new VoiceNavigationAction(this));
            }
        } else if (id == R.id.refresh_button) {
            // 处理刷新按钮的点击事件
            loadVoices();
        } else if (id == R.id.default_gender_tab) {
            selectGender(defaultGenderTab);
        } else if (id == R.id.male_tab) {
            selectGender(maleTab);
        } else if (id == R.id.female_tab) {
            selectGender(femaleTab);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice); // 设置布局文件
        // 获取布局的根视图
        View rootView = findViewById(R.id.voice_root);
        // 设置窗口插入监听器
        ViewCompat.setOnApplyWindowInsetsListener(rootView,
                new MultiTypeHandler(0x10));
        // 获取传递的数据
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras. planId must also match a stored plan, because
        // plan is dereferenced without a check two lines below.
        planId = extras.getString("planId"); // 获取planId
        pageType = extras.getString("pageType"); // 获取pageType
        planManager = MultiRoleHolder.getInstance(getBaseContext());
        plan = planManager.findPlanDetails(planId);
        // Seeds voiceGender from the plan, so confirming without touching a tab writes this stored
        // value back.
        voiceGender = plan.getSecondaryVoice();
        // 检查页面类型并显示提示布局
        if (Objects.equals(pageType, "create") && getApplicationContext().getSharedPreferences("guide_status_prefs",
                Context.MODE_PRIVATE).getBoolean("VoiceActivity",true)) {
            // The tip is shown only on the create page, and only while the "VoiceActivity" flag in
            // guide_status_prefs is true or absent, since it defaults to true.
            SimpleParagraphTipsView tipsBottomLine = findViewById(R.id.tips_bottom_line);
            tipsBottomLine.setOnConfirmClickListener(new ActionDispatcher(this,0x18,tipsBottomLine));
            tipsBottomLine.setVisibility(View.VISIBLE);
        }
        // 初始化 UI 组件
        voiceListContainer = findViewById(R.id.voice_list_container);
        voiceListEmptyContainer = findViewById(R.id.voice_list_container_empty);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this); // 设置确认按钮的点击事件
        navBar = findViewById(R.id.nav_bar);
        createHintLayout = findViewById(R.id.create_hint_layout);
        scrollView = findViewById(R.id.content_scrollview);
        refreshButton = findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this); // 设置刷新按钮的点击事件

        // 初始化性别切换标签
        defaultGenderTab = findViewById(R.id.default_gender_tab);
        maleTab = findViewById(R.id.male_tab);
        femaleTab = findViewById(R.id.female_tab);
        defaultGenderTab.setOnClickListener(this);
        maleTab.setOnClickListener(this);
        femaleTab.setOnClickListener(this);

        // 初始化 Switch
        Switch switchCompat = findViewById(R.id.dynamic_voice_switch);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not reach CheckChangeRouter.
        switchCompat.setChecked(plan.isDynamicVoiceOn());
        switchCompat.setOnCheckedChangeListener(new CheckChangeRouter(this,0x1));

        // 获取每个 Item 的高度（dp 转换为像素）
        itemHeight = getResources().getDimensionPixelSize(R.dimen.voice_item_height);

        // 初始化加载显示
        loadVoices();

        // 判断pageType设置布局是否可见与更改按钮文本
        if (Objects.equals(pageType, "edit")) {
            // "edit" 操作的特定逻辑
            navBar.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.action_voice_select_text));
        } else if (Objects.equals(pageType, "create")) {
            // "create" 操作的特定逻辑
            createHintLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.action_voice_select_text_end));
            // 设置进度步骤信息
            TextView stepText = findViewById(R.id.status_text_step);
            stepText.setText("步骤：" + getString(R.string.step_06_name) + "/" + getString(R.string.step_total));
            TextView progressText = findViewById(R.id.status_text_progress);
            // Both the step label and the progress are built from string resources, and the
            // percent sign is appended here in code.
            progressText.setText(getString(R.string.step_06_progress) + "%");
        }
    }

    @Override
    public final void onDestroy() {
        // The icon is reset before the player is released. shutdown lets an already queued or
        // running loader finish but accepts no new tasks.
        super.onDestroy();
        // 释放资源
        if (playingIcon != null) {
            resetPlayingIcon(playingIcon);
        }
        releasePlayer();
        // 关闭线程池
        if (loaderExecutor != null) {
            loaderExecutor.shutdown();
            loaderExecutor = null;
        }
    }

    @Override
    public final void onStop() {
        // Runs on every stop, so audio does not keep playing behind another screen.
        // resetPlayingIcon accepts null, so no check is needed here.
        super.onStop();
        // 跳转到其他界面时，释放资源并恢复图标
        releasePlayer();
        resetPlayingIcon(playingIcon);
    }

}
