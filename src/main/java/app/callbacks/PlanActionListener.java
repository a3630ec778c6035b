/*
 * Handles the buttons of ExecutePlanActivity: action 0 starts or stops the plan, while 1 to 3 and
 * any other value open one of the plan's pages through startPageActivity. Starting passes login
 * and platform checks, then a RunWarningHelper cached on the activity as activationTask runs the
 * submission on a new thread while a loading dialog shows. ExecutePlanCallback with mode 5
 * receives the result, and mode 4 handles the login prompt.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.InteractionBgmActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanDetails;

import app.common.AppUtils;

public final class PlanActionListener implements View.OnClickListener {
    public final int action;
    public final ExecutePlanActivity activity;

    public PlanActionListener(ExecutePlanActivity executePlanActivity, int action) {
        this.action = action;
        this.activity = executePlanActivity;
    }

    @Override
    public final void onClick(View view) {
        ExecutePlanActivity executePlanActivity = this.activity;
        switch (this.action) {
            case 0:
                ExecutePlanActivity planActivity = this.activity;
                // If this page's plan is the running one, the button acts as stop by sending an
                // ACTION_STOP intent to CoreService.
                if (planActivity.planId.equals(planActivity.activePlanId)) {
                    Intent intent = new Intent(planActivity, CoreService.class);
                    intent.setAction("ACTION_STOP");
                    planActivity.startService(intent);
                    return;
                } else if (TextUtils.isEmpty(planActivity.activePlanId)) {
                    // Starting is allowed only when no plan is active, and then needs a login
                    // token and a platform ID other than "unknown".
                    if (AppUtils.getToken(planActivity).isEmpty()) {
                        AppUtils.showSimpleDialog(planActivity, "尚未登录，无法运行方案", "当前账号未登录，暂无法运行该方案。登录后即可获得免费运行时长与语音点数。\n是否立即登录？", "立即登录", "稍后再说", new ExecutePlanCallback(planActivity, 4), null);
                        return;
                    } else if ("unknown".equals(planActivity.planDetails.getPlatformID())) {
                        Toast.makeText(planActivity, (int) R.string.toast_platform_select_required, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The helper is created once per activity, bound to it and to a
                        // main-looper Handler, and reused on later clicks.
                        if (planActivity.activationTask == null) {
                            RunWarningHelper newHelper = new RunWarningHelper();
                            newHelper.activity = planActivity;
                            newHelper.handler = new Handler(Looper.getMainLooper());
                            planActivity.activationTask = newHelper;
                        }
                        RunWarningHelper helper = planActivity.activationTask;
                        PlanDetails planDetails = planActivity.planDetails;
                        ExecutePlanCallback executePlanCallback = new ExecutePlanCallback(planActivity, 5);
                        // mediaSession is cleared before each submission so the new run does not
                        // carry over the previous attempt's session.
                        helper.mediaSession = null;
                        Context context = helper.activity;
                        // The loading dialog is shown on the UI thread before the background
                        // TaskRunnable (mode 2), which carries the plan details and the callback,
                        // is started.
                        AppUtils.showLoadingDialog(context, context.getString(R.string.msg_submitting));
                        new Thread(new TaskRunnable(helper, planDetails, executePlanCallback, 2)).start();
                        return;
                    }
                } else {
                    // Another plan is active, so this one cannot start until that one is stopped.
                    Toast.makeText(planActivity, "请先停止其他进行中的方案", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                // Cases 1, 2, 3 and the default differ only in which page class startPageActivity
                // opens.
                int overviewMode = ExecutePlanActivity.MODE_DEFAULT;
                executePlanActivity.startPageActivity(OverviewScriptsActivity.class);
                return;
            case 2:
                int voiceMode = ExecutePlanActivity.MODE_DEFAULT;
                executePlanActivity.startPageActivity(VoiceActivity.class);
                return;
            case 3:
                int baseInfoMode = ExecutePlanActivity.MODE_DEFAULT;
                executePlanActivity.startPageActivity(BaseInfoActivity.class);
                return;
            default:
                int bgmMode = ExecutePlanActivity.MODE_DEFAULT;
                executePlanActivity.startPageActivity(InteractionBgmActivity.class);
                return;
        }
    }
}
