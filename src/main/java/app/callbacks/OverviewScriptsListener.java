/*
 * Serves one guide on the scripts overview screen. Dismissing the guide hides the activity's tips
 * view and passes the edit guide key to AppUtils.disableGuideStatus. Its action opens the plan
 * editor through the activity.
 */
package app.callbacks;

import com.garrato.af_pub.activity.OverviewScriptsActivity;

import app.common.ActionCallback;
import app.common.AppUtils;
import app.guide.GuideCallback;

public final class OverviewScriptsListener implements ActionCallback, GuideCallback {

    public final OverviewScriptsActivity activity;

    public OverviewScriptsListener(OverviewScriptsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed() {
        int dismissVisible = 8;
        activity.tipsView.setVisibility(dismissVisible);
        String key = "OverviewScriptsActivityEdit";
        AppUtils.disableGuideStatus(activity, key);
    }

    @Override
    public void onAction() {
        int editRequest = OverviewScriptsActivity.defaultCode;
        activity.openPlanEditor();
    }
}
