/*
 * Runs one of three steps for SetAiTransitionInfoActivity, chosen by the action code. Code 0
 * closes the progress dialog and forgets it, code 1 calls generateTransitionScripts, and any other
 * value moves the results on to AiTransitionScriptsActivity and finishes the page. All state read
 * and written here belongs to the activity, so what is sent reflects the lists as they are when
 * run() executes.
 */
package app.callbacks;

import android.content.Intent;

import app.sync.EventChannel;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;

import java.util.ArrayList;

public final class AiTransitionActionRunnable implements Runnable {
    public final int action;
    public final SetAiTransitionInfoActivity activity;

    public AiTransitionActionRunnable(SetAiTransitionInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ArrayList aiScripts;
        Intent intent;
        SetAiTransitionInfoActivity activity;
        activity = this.activity;
        switch (action) {
            case 0:
                EventChannel helper;
                helper = activity.progressHelper;
                if (helper != null) {
                    helper.dismiss();
                    activity.progressHelper = null;
                }
                return;

            case 1:
                activity.generateTransitionScripts();
                return;
            default:
                aiScripts = activity.batchItems;
                // batchItems is emptied before storeItems is copied into it, so the aiScripts
                // extra holds exactly storeItems' entries rather than those entries appended to
                // earlier contents.
                aiScripts.clear();
                ArrayList storeItems;
                storeItems = activity.storeItems;
                aiScripts.addAll(storeItems);
                intent = new Intent(activity, AiTransitionScriptsActivity.class);
                intent.putExtra("platformId", activity.platformId);
                intent.putExtra("planId", activity.planId);
                intent.putExtra("pageType", activity.pageType);
                intent.putStringArrayListExtra("aiScripts", aiScripts);
                activity.startActivity(intent);
                activity.finish();
                return;
        }
    }
}
