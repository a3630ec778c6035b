package app.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.HttpCallback;
import app.common.HttpUtils;
import app.dispatch.MessageTask;
import app.dispatch.TaskRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The HTTP callback that keeps the screen it answers to in {@code c} and one value in
 * {@code payload}; kind picks the request. Kind 5: /api/c/script/polish for a
 * CreateCustomizeInfoActivity, the payload is the info's description. Kind 7: /api/c/audio/delete
 * for a VoiceActivity, the payload is the deleted voice. The answers are handed to the main thread.
 */
public final class SessionCallback implements HttpCallback {
    public final Object c;
    public final Object payload;
    public final int kind;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SessionCallback(Object c, Object payload, int kind) {
        this.c = c;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void onSuccess(String responseBody) {
        switch (kind) {
            case 5: {
                // The polished text is data.content (or data itself when it is a plain string).
                JsonElement data = HttpUtils.gson.fromJson(responseBody, JsonObject.class).get("data");
                final String polished = data.isJsonObject()
                        ? data.getAsJsonObject().get("content").getAsString() : data.getAsString();
                mainHandler.post(() -> {
                    AppUtils.dismissCurrentDialog();
                    new TaskRunnable(this, polished, payload, 0).run();
                });
                break;
            }
            case 7:
                mainHandler.post(new MessageTask(this, 19, payload));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int code, String message) {
        switch (kind) {
            case 5:
                mainHandler.post(() -> {
                    AppUtils.dismissCurrentDialog();
                    Toast.makeText((android.content.Context) c, message,
                            Toast.LENGTH_SHORT).show();
                });
                break;
            case 7:
                mainHandler.post(new TaskRunner(code, 8, this));
                break;
            default:
                break;
        }
    }
}
