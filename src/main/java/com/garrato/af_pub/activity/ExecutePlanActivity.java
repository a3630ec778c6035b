package com.garrato.af_pub.activity;

import app.media.seek.DispatchingCallback;

import app.callbacks.MultiTypeHandler;

import app.text.StringUtils;
import androidx.core.view.ViewCompat;

import app.callbacks.ActionDispatcher;
import app.callbacks.ExecutePlanCallback;
import app.callbacks.PlanActionListener;
import app.callbacks.PlanStatusReceiver;
import app.callbacks.RunWarningHelper;
import app.callbacks.TaskRunnable;

import app.common.AppUtils;

import app.plans.MultiRoleHolder;

import app.permission.PermissionChecker;

import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import app.callbacks.SessionHolder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.view.CustomNavBar;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

public class ExecutePlanActivity extends BaseActivity {

    public PlanDetails planDetails;

    public String planId;

    public CommonBtn actionButton;
    public String activePlanId;


    /**
     * Returns without a dialog when the user has chosen not to be prompted again or a wired
     * headset is detected.
     */
    public final void checkAudioDevice() {
        // 1. 检查“不再提示”标志
        SharedPreferences prefs = getSharedPreferences("common_settings", MODE_PRIVATE);
        boolean skipPrompt = prefs.getBoolean("no_more_audio_device_tips", false);
        if (skipPrompt) {
            return;
        }

        // 2. 检测有线设备（复用已有的 hasWiredHeadset 方法）
        boolean hasWiredDevice = AppUtils.hasWiredHeadset(this);
        if (hasWiredDevice) {
            return; // 有设备，无需提示
        }

        // 3. 显示提示弹窗
        ExecutePlanCallback primaryListener = new ExecutePlanCallback(this, 1);
        ExecutePlanCallback secondListener = new ExecutePlanCallback(this, 2);

        AppUtils.createCustomDialog(this, "未检测到专用音频设备", "当前未检测到专用音频设备，可能会影响直播音质，并将现场环境音一并收录。\n" + "为获得更好的直播效果，建议使用专用的外接音频设备。", "我知道了", "", "查看帮助", true, new DispatchingCallback(26, primaryListener), null, secondListener);
    }

    // 封装：初始化一个信息行控件
    public final void bindInfoRow(int layoutResId, String index, String title, int statusLevel, CharSequence summary, String pending, int iconRes) {

        // layoutResId is the id of an included row. Preset plans hide the status icon entirely. A
        // null or empty pending value leaves the second text untouched.
        View include = findViewById(layoutResId);
        // 序号
        ((TextView) include.findViewById(R.id.tv_index)).setText(index);
        // 标题
        ((TextView) include.findViewById(R.id.tv_title)).setText(title);
        // 状态圆圈
        ImageView cirlcleIcon = include.findViewById(R.id.iv_status);
        if (planDetails.isPreset()) {
            cirlcleIcon.setVisibility(View.GONE);
        } else {
            cirlcleIcon.setVisibility(View.VISIBLE);

            // Resolved state 1 shows the active icon, 2 the not-normal icon, and 3 or any other
            // value the abnormal icon.
            int resolvedStatus = PermissionChecker.resolveState(statusLevel);
            final int resId;
            switch (resolvedStatus) {
                case 1:
                    resId = R.drawable.immediately_activated;
                    break;
                case 2:
                    resId = R.drawable.ic_not_normal;
                    break;
                case 3:
                default:
                    resId = R.drawable.abnormal;
                    break;
            }
            cirlcleIcon.setImageResource(resId);
        }

        // 主内容
        TextView contentView = include.findViewById(R.id.tv_content);
        contentView.setText(summary);
        // 副内容（若有）
        if (!TextUtils.isEmpty(pending)) {
            // When a second text is shown, the main content is anchored to the start of it instead
            // of the parent end, so the two do not overlap.
            TextView view = include.findViewById(R.id.tv_content_2);
            view.setText(pending);
            view.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.START_OF, R.id.tv_content_2);
        }
        // 操作图标
        ImageView arrow = include.findViewById(R.id.iv_icon);
        arrow.setImageResource(iconRes);
    }

    /**
     * Opens the target page in edit mode for this plan.
     */
    public final void startPageActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("planId", planId);
        intent.putExtra("pageType", "edit"); // "edit" 表示编辑模式
        startActivity(intent);
    }

    public final void showHostAndVoice() {
        String nickName = planDetails.getVoiceId();
        String voiceName = planDetails.getVoiceName();
        SpannableStringBuilder hostAndVoiceNameBuilder = new SpannableStringBuilder();
        // 1 when a voice is set and enhancement is on, 2 when enhancement is off, 3 when voiceId
        // is null. An empty voiceId still counts as chosen.
        int hostAndVoiceStatus = 1;
        if (nickName == null) {
            hostAndVoiceNameBuilder.append("主播：未选择");
            hostAndVoiceStatus = 3;
        } else {
            hostAndVoiceNameBuilder.append("主播：").append(voiceName);
        }

        hostAndVoiceNameBuilder.append("，");

        if (planDetails.isDynamicVoiceOn()) {
            hostAndVoiceNameBuilder.append("语音增强：开启");
        } else {
            // Only moves 1 up to 2, so a 3 from a missing voice is kept.
            if (hostAndVoiceStatus == 1) hostAndVoiceStatus = 2;
            hostAndVoiceNameBuilder.append("语音增强：关闭");
        }

        bindInfoRow(R.id.info_row_4, "04", getString(R.string.voice), hostAndVoiceStatus, hostAndVoiceNameBuilder, null, R.drawable.ic_go);
    }

    public static final int MODE_DEFAULT = 0;

    public final void updateActionButton() {
        // A null activePlanId always shows the run button.
        if (planId.equals(activePlanId)) {
            actionButton.rebuildWithText(R.layout.stop_btn_bg, "停止");
        } else {
            actionButton.rebuildWithText(R.layout.config_btn_bg, "运行");
        }
    }

    public RunWarningHelper activationTask;

    /**
     * Registered in onCreate and unregistered in onDestroy. The login-failed receiver is instead
     * created and removed with each onResume/onPause pair.
     */
    public final PlanStatusReceiver planStateReceiver = new PlanStatusReceiver(this, 0);

    public PlanScriptsInfo scriptsInfo;

    public PlanInteractionInfo interactionInfo;

    public PlanStatusReceiver loginFailedReceiver;

    public String planState;

    @Override
    public final void onCreate(Bundle savedInstanceState) { // 生命周期第一个方法
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_execute_live_plan);

        View main = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(main, new MultiTypeHandler(27));

        getColor(R.color.white);

        Bundle bundle = getIntent().getExtras();
        planId = bundle.getString("planId");
        activePlanId = bundle.getString("activePlanID");

        MultiRoleHolder interactor = MultiRoleHolder.getInstance(getBaseContext());

        planDetails = interactor.findPlanDetails(planId);
        // 后面接下来的全部使用这个planDetails进行操作。

        // 获取对象，用于展示
        scriptsInfo = planDetails.getScriptsInfo();
        interactionInfo = planDetails.getInteractionInfo();
        planState = planDetails.getPlatformID();

        // 运行按钮
        actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(new PlanActionListener(this, 0));

        View view = findViewById(R.id.info_row_2);
        view.setOnClickListener(new PlanActionListener(this, 1));

        View viewById = findViewById(R.id.info_row_4);
        viewById.setOnClickListener(new PlanActionListener(this, 2));

        View viewById3 = findViewById(R.id.info_row_1);
        viewById3.setOnClickListener(new PlanActionListener(this, 3));

        View viewById4 = findViewById(R.id.info_row_3);
        viewById4.setOnClickListener(new PlanActionListener(this, 4));

        findViewById(R.id.info_row_5).setVisibility(View.GONE);
        findViewById(R.id.info_row_6).setVisibility(View.GONE);

        SimpleParagraphTipsView tipsView = findViewById(R.id.execTipsView);
        tipsView.setOnConfirmClickListener(new ActionDispatcher(this, 15, tipsView));
        boolean isGuideVisible = getApplicationContext().getSharedPreferences("guide_status_prefs", MODE_PRIVATE)
                .getBoolean("ExecutePlanActivity", true);
        if (isGuideVisible) {
            tipsView.setVisibility(View.VISIBLE); // 显示教程
        }

        CustomNavBar view1 = findViewById(R.id.custom_nav_bar);
        view1.setOnQuestionIconClickListener(new ExecutePlanCallback(this, 3));

        if (planDetails.isPreset()) {
            findViewById(R.id.freePre).setVisibility(View.VISIBLE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garrato.af_pub.plan_activated");
        filter.addAction("com.garrato.af_pub.plan_stopped");
        // The flag argument exists from API 33. NOT_EXPORTED limits delivery to broadcasts sent by
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(planStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(planStateReceiver, filter);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        unregisterReceiver(planStateReceiver);
        // Drops the task's links to this activity and its handler, so work that finishes later has
        // nothing to touch.
        if (activationTask != null) {
            activationTask.activity = null;      // 防止内存泄漏
            activationTask.handler = null;
            if (activationTask.mediaSession != null) {
                activationTask.mediaSession = null;  // 清空临时存储
            }
            activationTask = null;                 // 彻底释放引用
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which creates a new receiver every time.
        unregisterReceiver(this.loginFailedReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.garrato.af_pub.login_failed");
        this.loginFailedReceiver = new PlanStatusReceiver(this, 1);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginFailedReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginFailedReceiver, filter);
        }

        // 1. 基础空指针校验（避免 activationTask 或 mediaSession 为 null）
        if (activationTask == null || activationTask.mediaSession == null) {
            // Continues only if an activation was stashed in mediaSession. Otherwise resuming does
            // nothing more.
            return;
        }

        // 2. 提前提取关键对象（减少后续嵌套层级）
        SessionHolder tempData = activationTask.mediaSession;
        ExecutePlanCallback dispatchCallback = (ExecutePlanCallback) tempData.callback;

        // 3. 清空临时缓存
        activationTask.mediaSession = null;

        AppUtils.showLoadingDialog(activationTask.activity, activationTask.activity.getString(R.string.loading));

        // The work runs off the UI thread. The loading dialog is shown on the task's activity
        // before it starts.
        new Thread(new TaskRunnable(activationTask, (PlanDetails) tempData.planDetails, dispatchCallback, 2)).start();

    }

    /**
     * Rows are rebuilt on every start, so edits made in the pages opened from here show up on
     * return.
     */
    @Override
    public final void onStart() {
        super.onStart();

        planState = planDetails.getPlatformID();
        String name = planDetails.getDisplayName();
        String platformID = planDetails.getPlatformID();
        String platformLabel = planDetails.getPlatformLabel();
        String platform1 = getString(R.string.plat_free);
        // 3 when the name is empty or the platform ID is "unknown", otherwise 1.
        int platformStatus = 1;
        String platformName;
        if (TextUtils.isEmpty(name)) {
            platformName = "名称：未命名";
            platformStatus = 3;
        } else {
            platformName = StringUtils.joinStrings("名称：", name);
        }

        if ("unknown".equals(platformID)) {
            platformStatus = 3;
        }

        String namePrefix = StringUtils.concat(platform1, platformLabel);
        bindInfoRow(R.id.info_row_1, "01", getString(R.string.platform_title), platformStatus, platformName, namePrefix, R.drawable.ic_go);

        // 获取状态并映射为 1、2、3
        PlanScriptsInfo.ScriptsStatus scriptStatus = scriptsInfo.getStatus();
        int scriptsStatus = 1;
        // Compared by enum name: OK maps to 1, WARN to 2, anything else to 3.
        if (scriptStatus.name().equals("OK")) {
            scriptsStatus = 1;
        } else if (scriptStatus.name().equals("WARN")) {
            scriptsStatus = 2;
        } else {
            scriptsStatus = 3;
        }

        String scriptsInfoSummary;
        // Preset plans always show counts, even with status 2 or 3. Their status icon is hidden
        // anyway.
        if (planDetails.isPreset() || scriptsStatus == 1) {
            int totalScript = scriptsInfo.getTotalScriptCount();
            String[] tags = scriptsInfo.getActiveTags();
            int activeScriptCount;
            // Null tags count as zero active scripts.
            if (tags == null) {
                activeScriptCount = 0;
            } else {
                activeScriptCount = tags.length;
            }
            float questionRatio = interactionInfo.getQuestionInteraction().getAutoQaRatio();
            // Question interactions are added to both counts only when their ratio is above 0.
            // Example: 10 scripts, 3 active tags and 4 questions at ratio 0.5 show 14 in total and
            // 7 active.
            if (questionRatio > 0) {
                int questionCount = interactionInfo.getQuestionInteraction().getQaCount();
                totalScript = totalScript + questionCount;
                activeScriptCount = activeScriptCount + questionCount;
            }
            scriptsInfoSummary = String.format("共%d条话术，启用中%d条", totalScript, activeScriptCount);

        } else if (scriptsStatus == 2) {
            scriptsInfoSummary = "当前可用话术较少，可能影响播报效果";
        } else {
            scriptsInfoSummary = "当前可用话术过少，可能无法正常播报";
        }

        bindInfoRow(R.id.info_row_2, "02", getString(R.string.scripts_title), scriptsStatus, scriptsInfoSummary, null, R.drawable.ic_go);

        showHostAndVoice();
        updateActionButton();

        Uri bgmUri = interactionInfo.getBgMusicUri();
        boolean isEnvSoundOn = interactionInfo.isEnvSoundOn();

        SpannableStringBuilder soundEnvAndBgmInfoBuilder = new SpannableStringBuilder();
        // 1 only when ambient sound is on and background music is set. Missing either gives 2.
        // This row never reaches 3.
        int soundEnvAndBgmStatus = 1;

        if (isEnvSoundOn) {
            soundEnvAndBgmInfoBuilder.append("真实氛围音已开启");
        } else {
            soundEnvAndBgmInfoBuilder.append("真实氛围音未开启");
            soundEnvAndBgmStatus = 2;
        }

        soundEnvAndBgmInfoBuilder.append("，");

        // 判断背景音乐状态
        if (bgmUri != null) {
            soundEnvAndBgmInfoBuilder.append("背景音乐已设置");
        } else {
            soundEnvAndBgmInfoBuilder.append("背景音乐未设置");
            soundEnvAndBgmStatus = 2;
        }

        bindInfoRow(R.id.info_row_3, "03", getString(R.string.env_and_bgm), soundEnvAndBgmStatus, soundEnvAndBgmInfoBuilder, null, R.drawable.ic_go);
    }

}
