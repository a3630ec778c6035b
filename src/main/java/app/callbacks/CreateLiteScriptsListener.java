/*
 * When a guide is dismissed, hides its tips view and passes a per-guide key to
 * AppUtils.disableGuideStatus for the activity. The mode given at construction decides which key
 * is used, so one class serves two guides on the same scripts screen.
 */
package app.callbacks;

import android.view.View;

import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import app.common.AppUtils;
import app.guide.GuideCallback;

public final class CreateLiteScriptsListener implements GuideCallback {

    public final int mode;
    public final OverviewScriptsActivity activity;
    public final SimpleParagraphTipsView view;

    public CreateLiteScriptsListener(OverviewScriptsActivity activity,
                                     SimpleParagraphTipsView view,
                                     int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onDismissed() {
        View tipsView = this.view;
        OverviewScriptsActivity act = this.activity;
        // Mode 0 uses the customize key. Every other mode falls to the default branch and uses the
        // base key, whatever order the labels appear in. In both branches 8 is View.GONE.
        switch (mode) {
            default:
                int belowOverlayCode = OverviewScriptsActivity.defaultCode;
                tipsView.setVisibility(8);
                String baseKey = "OverviewScriptsActivityCreateLiteBase";
                AppUtils.disableGuideStatus(act, baseKey);
                break;
            case 0:
                int aboveOverlayCode = OverviewScriptsActivity.defaultCode;
                tipsView.setVisibility(8);
                String customizeKey = "OverviewScriptsActivityCreateLiteCustomize";
                AppUtils.disableGuideStatus(act, customizeKey);
                break;
        }
    }
}
