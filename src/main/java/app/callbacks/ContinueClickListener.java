package app.callbacks;

import com.garrato.af_pub.activity.OverviewScriptsActivity;

import app.common.ActionCallback;

/**
 * Confirm button of the "few scripts" warning on the overview page: goes on to the next step of
 * the create flow anyway.
 */
public final class ContinueClickListener implements ActionCallback {
    public final OverviewScriptsActivity activity;

    public ContinueClickListener(OverviewScriptsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.loadTemplates();
    }
}
