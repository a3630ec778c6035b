/*
 * Handles the voice page's dialog buttons: cancel closes the page, and confirm opens the
 * execute-plan page for the same plan id and then closes this page.
 */
package app.callbacks;

import android.content.Intent;

import app.common.ActionCallback;
import app.common.CancelCallback;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.VoiceActivity;

/**
 * 语音页弹窗回调：取消则关闭页面，确认则进入执行计划页面
 */
public final class VoiceNavigationAction implements CancelCallback, ActionCallback {
    public final VoiceActivity activity;

    public VoiceNavigationAction(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onAction() {
        VoiceActivity act = activity;
        Intent intent = new Intent(act, ExecutePlanActivity.class);
        intent.putExtra("planId", act.planId);
        // activePlanID is sent as an empty string.
        intent.putExtra("activePlanID", "");
        act.startActivity(intent);
        // finish() runs after startActivity, so the voice page is removed and back from the
        // execute-plan page does not return to it.
        act.finish();
    }
}
