/*
 * Handles the plan-execution screen's callbacks. runPlan starts CoreService for the activity's
 * plan id. It then checks the "no_more_execute_plan" flag in the "common_settings" preferences and
 * either shows a confirmation dialog or goes straight to the audio-device check. The dialog gets a
 * new instance in mode 0, whose onResult runs the audio-device check and, when the box is ticked,
 * sets that flag so later runs skip the dialog. Any other mode stores "no_more_audio_device_tips"
 * instead. The remaining methods open a help page, open the login screen or reveal the device help
 * layout.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.common.ActionCallback;
import app.common.Action;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.nav.QuestionIconListener;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.core.CoreService;

/**
 * ExecutePlanActivity 的对话框与按钮回调。
 */
public final class ExecutePlanCallback
        implements BooleanCallback, Action, QuestionIconListener, ActionCallback {

    /**
     * Selects the onResult branch: 0 for the plan-started dialog, any other value for the
     * audio-device tips dialog.
     */
    public final int mode;
    public final ExecutePlanActivity activity;

    /**
     * 构造回调。
     *
     * @param activity 当前 ExecutePlanActivity 实例
     */
    public ExecutePlanCallback(ExecutePlanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean checked) {

        final ExecutePlanActivity activity = this.activity;
        // Mode 0 runs the audio-device check whether or not the box was ticked, so closing the
        // dialog always continues the flow. The default branch only records the preference.
        switch (mode) {
            case 0:  /* 成功运行 */
                activity.checkAudioDevice();
                if (checked) {
                    // apply writes in the background; runPlan reads this same key from the same
                    // preferences file on the next run.
                    final SharedPreferences.Editor editor = activity.getSharedPreferences("common_settings",
                            Context.MODE_PRIVATE).edit();
                    editor.putBoolean("no_more_execute_plan", true);
                    editor.apply();
                }
                break;
            default:
                if (checked) {
                    final SharedPreferences.Editor editor = activity.getSharedPreferences("common_settings",
                            Context.MODE_PRIVATE).edit();
                    editor.putBoolean("no_more_audio_device_tips", true);
                    editor.apply();
                }
        }
    }

    @Override
    public void execute() {
        final ExecutePlanActivity activity = this.activity;
        // Opens the hardware connection tutorial inside the app's web page activity, passing its
        // title and address as extras.
        final Intent intent = new Intent(activity, OpenWebPageActivity.class);
        intent.putExtra("pageTitle", "硬件连接教程");
        intent.putExtra("pageUrl", "https://docs.example/hardware-guide");
        activity.startActivity(intent);
    }

    @Override
    public void onAction() {
        final ExecutePlanActivity activity = ExecutePlanCallback.this.activity;
        final Context context = activity;
        final Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onQuestionIconClick() {
        activity.findViewById(R.id.device_help_layout).setVisibility(View.VISIBLE);
    }

    /**
     * 为 true 时启动方案服务，否则显示主播与语音设置。
     */
    public void runPlan(boolean ready) {
        final ExecutePlanActivity activity = this.activity;
        if (ready) {

            final String str = activity.planId;
            final Intent intent = new Intent(activity, CoreService.class);
            intent.putExtra("plan_id", str);
            // On this path the demonstration extra is always false.
            intent.putExtra("***demonstration***", false);
            activity.startService(intent);

            final SharedPreferences prefs = activity.getSharedPreferences("common_settings",
                    Context.MODE_PRIVATE);
            final boolean isChecked = prefs.getBoolean("no_more_execute_plan", false);
            // The dialog appears until the user ticks its box. Its mode 0 callback then runs the
            // audio check, so both branches end in checkAudioDevice.
            if (!isChecked) {
                AppUtils.showConfirmDialog(activity, "方案已运行",
                        activity.getString(R.string.execute_plan_tips), "我知道了", "",
                        new ExecutePlanCallback(activity, 0));
            } else {
                activity.checkAudioDevice();
            }
        } else {
            // When not ready, the service is not started and the host and voice settings are shown
            // instead.
            activity.showHostAndVoice();
        }
    }
}
