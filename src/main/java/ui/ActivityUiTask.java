package ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.garrato.af_pub.activity.QuickCreatePlanActivity;

/**
 * UI-thread steps of the quick-create screen, chosen by kind:
 * 0 after a failed generation: a failure toast (the form stays as it is, for a retry);
 * 2 the progress bar is filled;
 * 3 after success: toast, result with the new plan's id, and the screen closes;
 * 4 the progress dialog is closed (also on destroy).
 */
public final class ActivityUiTask implements Runnable {
    public final QuickCreatePlanActivity activity;
    public final int kind;

    public ActivityUiTask(QuickCreatePlanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(activity, "话术生成失败，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (activity.progressDialog != null) {
                    activity.progressDialog.setProgress(100);
                }
                break;
            case 3:
                Toast.makeText(activity, "方案创建成功", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                if (activity.currentPlan != null) {
                    data.putExtra("planId", activity.currentPlan.getId());
                }
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                break;
            case 4:
            default:
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                break;
        }
    }
}
