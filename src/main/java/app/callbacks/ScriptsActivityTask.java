/*
 * Runs one of several UI steps on the scripts activity, chosen by taskType. Type 0 focuses the tag
 * input and opens the keyboard. Type 1 starts a multi-rewrite. Type 2 copies the AI scripts into
 * recentItems and opens the transcript page with the plan details. Any other type dismisses
 * defaultCache.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.garrato.af_pub.activity.TranscriptScriptActivity;

import java.util.ArrayList;

/**
 * 话术页面的各类 UI 任务
 */
public final class ScriptsActivityTask implements Runnable {
    public final int taskType;
    public final BaseAudioScriptsActivity activity;

    public ScriptsActivityTask(BaseAudioScriptsActivity activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (taskType) {
            // Focus comes first so the soft keyboard has a focused view to attach to.
            case 0:
                activity.tagSearchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(activity.tagSearchInput, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 1:
                activity.rewriteMultiple();
                break;
            case 2:
                // recentItems is cleared and refilled from tagItems, so it holds a copy of the
                // current scripts that is sent as "aiScripts".
                ArrayList<String> items = activity.recentItems;
                items.clear();
                items.addAll(activity.tagItems);

                Intent intent = new Intent(activity, TranscriptScriptActivity.class);
                intent.putExtra("platformId", activity.planSource);
                intent.putExtra("planId", activity.planId);
                intent.putExtra("type", activity.scriptType);
                intent.putExtra("pageType", activity.pageType);
                intent.putExtra("scriptsTypeName", activity.scriptsTypeName);
                // The "productName" extra carries currentScriptId.
                intent.putExtra("productName", activity.currentScriptId);
                intent.putStringArrayListExtra("aiScripts", items);

                // Request code 0 identifies the transcript page's result when it returns.
                activity.startActivityForResult(intent, 0);
                break;
            // Covers every type above 2. The null check makes a repeat run harmless, because the
            // field is cleared after dismissing.
            default:
                if (activity.defaultCache != null) {
                    activity.defaultCache.dismiss();
                    activity.defaultCache = null;
                }
                break;
        }
    }
}
