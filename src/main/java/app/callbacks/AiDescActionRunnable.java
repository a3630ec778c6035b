/*
 * Runs one of three steps for SetAiProductDescActivity, chosen by the action code given at
 * construction. Code 0 closes the progress dialog, code 1 starts description generation, and any
 * other value hands the generated results to AiProductDescScriptsActivity and closes the page.
 * ProductDescHandler submits action 1 to the activity's executor after it shows progress. Every
 * field read or written here belongs to the activity, so each run acts on the activity's state as
 * it is when run() executes.
 */
package app.callbacks;

import android.content.Intent;

import app.sync.EventChannel;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.SetAiProductDescActivity;

import java.util.ArrayList;

public final class AiDescActionRunnable implements Runnable {
    public final int action;
    public final SetAiProductDescActivity activity;

    public AiDescActionRunnable(SetAiProductDescActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ArrayList aiScripts;
        Intent intent;
        SetAiProductDescActivity activity;
        activity = this.activity;
        switch (action) {
            case 0:
                EventChannel progressHelper;
                progressHelper = activity.progressHelper;
                if (progressHelper != null) {
                    progressHelper.dismiss();
                    // Clearing the field after dismissing makes a second action-0 run do nothing
                    // instead of dismissing again.
                    activity.progressHelper = null;
                }
                return;

            case 1:
                activity.generateProductDesc();
                return;
            default:
                aiScripts = activity.templateList;
                aiScripts.clear();
                ArrayList batchItems;
                batchItems = activity.batchItems;
                aiScripts.addAll(batchItems);
                intent = new Intent(activity, AiProductDescScriptsActivity.class);
                intent.putExtra("platformId", activity.platformId);
                intent.putExtra("planId", activity.planId);
                intent.putExtra("pageType", activity.pageType);
                intent.putExtra("prodName", activity.selectedTemplate.productName);
                intent.putStringArrayListExtra("aiScripts", aiScripts);
                activity.startActivity(intent);
                activity.finish();
                return;
        }
    }
}
