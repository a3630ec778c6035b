/*
 * Updates the plan-execution screen when broadcasts arrive, and the kind given at construction
 * selects the handling. Kind 0 tracks which plan is active, and any other value rebuilds the
 * platform-login info row. Both paths read or write the activity's fields and then redraw part of
 * its UI.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ExecutePlanActivity;

import app.text.StringUtils;

/**
 * Listens for plan lifecycle and platform login-state broadcasts; kind 0 = plan status, 1 = login status.
 */
public final class PlanStatusReceiver extends BroadcastReceiver {
    public final ExecutePlanActivity activity;
    public final int kind;
    public PlanStatusReceiver(ExecutePlanActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.kind){
            case 0:
                String planId = intent.getStringExtra("plan_id");
                // The activated action stores the plan id and the stopped action clears it to an
                // empty string. Any other action leaves it unchanged, but the button is still
                // refreshed.
                if ("com.garrato.af_pub.plan_activated".equals(intent.getAction())) {
                    activity.activePlanId = planId;
                } else if ("com.garrato.af_pub.plan_stopped".equals(intent.getAction())) {
                    activity.activePlanId = "";
                }
                activity.updateActionButton();
                break;
            default:
                String planName;
                int state;
                String detail;
                int icon;
                ExecutePlanActivity planActivity = activity;
                // An "unknown" plan state skips the saved-login lookup and marks the row as an
                // error with state 3.
                if ("unknown".equals(planActivity.planState)) {
                    state = 3;
                    icon = R.drawable.ic_error;
                    detail = "尚未选择直播平台，无法进行平台登录";

                } else if (planActivity.getSharedPreferences("platform_login_info", Context.MODE_PRIVATE).getBoolean(planActivity.planState, false)) {
                    state = 1;
                    icon = R.drawable.ic_success;
                    String platform = planActivity.planDetails.getPlatformLabel();
                    planName = planActivity.getSharedPreferences("platform_login_info", Context.MODE_PRIVATE)
                            .getString("username_" + planActivity.planState, "");
                    detail = "已登录" + platform + "：" + planName;
                } else {
                    planName = planActivity.planDetails.getPlatformLabel();
                    state = 3;
                    icon = R.drawable.ic_error;
                    detail = StringUtils.concat("尚未登录", planName);
                }
                // Row 6 is redrawn with state 1 and a success icon when logged in, or with state 3
                // and an error icon otherwise.
                planActivity.bindInfoRow(R.id.info_row_6, "06", planActivity.getString(R.string.platform_login), state, detail, null, icon);
                Toast.makeText(planActivity, "登录验证失败，请重新登录", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
