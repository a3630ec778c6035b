package speech;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.common.HttpCallback;
import app.common.Logger;
import app.common.SpeechErrorRunnable;
import app.common.VoiceInputHelper;

/**
 * Answer of POST /api/c/ai/asr: closes the progress dialog and hands data.text to the helper's
 * callback on the main thread; a failure posts SpeechErrorRunnable.
 */
public final class RecognitionCallback implements HttpCallback {
    public final Object helper;
    public final long startTime;
    public final Dialog dialog;

    public RecognitionCallback(VoiceInputHelper helper, long startTime, Dialog dialog) {
        this.helper = helper;
        this.startTime = startTime;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String responseBody) {
        final VoiceInputHelper h = (VoiceInputHelper) helper;
        String text = null;
        try {
            JsonObject data = JsonParser.parseString(responseBody).getAsJsonObject().getAsJsonObject("data");
            text = data.get("text").getAsString();
        } catch (Exception e) {
            Logger.error("VoiceInputHelper", String.format("\"%s\" 解析响应数据失败. message: %s;", "/api/c/ai/asr", e));
        }
        Logger.debug("VoiceInputHelper", "asr cost " + (System.currentTimeMillis() - startTime) + " ms");
        final String result = text;
        h.mainHandler.post(() -> {
            dialog.dismiss();
            if (result == null) {
                new SpeechErrorRunnable(this, 0).run();
            } else {
                h.callback.onText(result);
            }
        });
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.error("VoiceInputHelper", "request \"/api/c/ai/asr\" onFailure. code: " + code + ", message: " + message + ";");
        ((VoiceInputHelper) helper).mainHandler.post(() -> dialog.dismiss());
        ((VoiceInputHelper) helper).mainHandler.post(new SpeechErrorRunnable(this, 0));
    }
}
