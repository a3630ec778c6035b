/*
 * Two callbacks for SettingsActivity. onDismissed hides one of two tip views depending on the
 * action code: code 1 hides firstTipsView and any other code hides secondTipsView. onAction logs
 * out whatever the code: it removes the stored token, clears account info, hides the logout entry
 * and refreshes the page.
 */
package app.callbacks;

import android.content.Context;
import app.common.ActionCallback;
import app.common.AppUtils;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.SettingsActivity;
import app.guide.GuideCallback;

public final class SettingsLogoutHandler implements ActionCallback, GuideCallback {
    public final int action;
    public final SettingsActivity activity;

    public SettingsLogoutHandler(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onDismissed() {
        SettingsActivity owner;
        owner = this.activity;
        switch (action) {
            case 1:
                owner.firstTipsView.setVisibility(8);
                return;
            default:
                owner.secondTipsView.setVisibility(8);
                return;
        }
    }

    @Override
    public void onAction() {
        SettingsActivity activity;
        activity = this.activity;
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().remove("token").apply();
        AppUtils.clearAccountInfo(activity);
        activity.findViewById(R.id.entry_logout).setVisibility(8);
        activity.refreshData();
    }
}
