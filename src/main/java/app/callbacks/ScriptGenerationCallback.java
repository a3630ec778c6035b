/*
 * Receives responses for script rewriting and AI voice generation. The voice events dismiss the
 * current dialog, show a toast where relevant, and refresh data through onPrepareData; both kind
 * values behave the same way in every method. A rewrite success parses the returned scripts into
 * tagItems and posts the follow-up UI work. A parse error or request failure posts
 * ScriptsActivityTask type 3 and logs against the rewrite-multiple endpoint.
 */
package app.callbacks;

import android.widget.Toast;

import app.common.AppUtils;
import app.common.AudioListener;
import app.common.HttpCallback;
import app.common.Logger;
import app.dispatch.TaskRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 话术改写与AI语音生成的请求回调
 */
public final class ScriptGenerationCallback implements HttpCallback, AudioListener {
    public final int kind;
    public final BaseAudioScriptsActivity activity;

    public ScriptGenerationCallback(BaseAudioScriptsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Generation error: the dialog is dismissed, a failure toast is shown and the data is
     * reloaded.
     */
    @Override
    public void onError() {
        switch (kind) {
            case 1:
                AppUtils.dismissCurrentDialog();
                Toast.makeText(activity, "AI语音生成失败，请稍后再试。", Toast.LENGTH_SHORT).show();
                activity.onPrepareData();
                break;
            default:
                AppUtils.dismissCurrentDialog();
                Toast.makeText(activity, "AI语音生成失败，请稍后再试。", Toast.LENGTH_SHORT).show();
                activity.onPrepareData();
                break;
        }
    }

    /**
     * Only reloads the data; the code is not read.
     */
    @Override
    public void onCancelled(int code) {
        switch (kind) {
            case 1: activity.onPrepareData(); break;
            default: activity.onPrepareData(); break;
        }
    }

    @Override
    public void onSuccess(String responseBody) {
        BaseAudioScriptsActivity act = activity;
        try {
            // Expects {"data":{"scripts":[...]}}. A missing key, a non-object value or a
            // non-string element throws and is handled by the catch below.
            JsonArray arr = JsonParser.parseString(responseBody).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("scripts");
            for (JsonElement el : arr) {
                // New scripts are appended without clearing, so with 2 existing items and 3
                // returned, count and doneCount become 5.
                act.tagItems.add(el.getAsString());
            }
            int count = act.tagItems.size();
            act.doneCount = count;
            // TaskRunner type 2 is posted to the UI thread before rewriteMultiple is called here.
            act.runOnUiThread(new TaskRunner(count, 2, act));
            act.rewriteMultiple();
        } catch (Exception e) {
            Logger.errorWithThrowable("BaseAudioScriptsActivity", "解析响应数据失败", e);
            // Task type 3 falls into ScriptsActivityTask's default branch, which dismisses and
            // clears defaultCache.
            act.runOnUiThread(new ScriptsActivityTask(act, 3));
            Logger.error("BaseAudioScriptsActivity",
                    String.format("\"%s\" 解析响应数据失败. message: %s;",
                            "/api/c/rewrite-proxy/rewrite-multiple", e));
        }
    }

    @Override
    public void onFailure(int code, String message) {
        BaseAudioScriptsActivity act = activity;
        act.runOnUiThread(new ScriptsActivityTask(act, 3));
        Logger.error("BaseAudioScriptsActivity",
                "request \"/api/c/rewrite-proxy/rewrite-multiple\" onFailure. code: " + code + ", message: " + message + ";");
    }

    /**
     * Empty generation result: a low-credit toast is shown and the data is reloaded.
     */
    @Override
    public void onEmpty() {
        switch (kind) {
            case 1:
                AppUtils.dismissCurrentDialog();
                Toast.makeText(activity, "语音点数不足，无法生成语音,建议您及时补足语音点数。", Toast.LENGTH_SHORT).show();
                activity.onPrepareData();
                break;
            default:
                AppUtils.dismissCurrentDialog();
                Toast.makeText(activity, "语音点数不足，无法生成语音,建议您及时补足语音点数。", Toast.LENGTH_SHORT).show();
                activity.onPrepareData();
                break;
        }
    }

    /**
     * Reloads the data before dismissing the dialog; the code is not read.
     */
    @Override
    public void onStarted(int code) {
        switch (kind) {
            case 1:
                activity.onPrepareData();
                AppUtils.dismissCurrentDialog();
                break;
            default:
                activity.onPrepareData();
                AppUtils.dismissCurrentDialog();
                break;
        }
    }

    /**
     * Only dismisses the dialog; the file path is not used.
     */
    @Override
    public void onFileReady(String filePath) {
        switch (kind) {
            case 1: AppUtils.dismissCurrentDialog(); break;
            default: AppUtils.dismissCurrentDialog(); break;
        }
    }
}
