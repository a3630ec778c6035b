package results;

import app.common.HttpCallback;
import app.common.Logger;

/**
 * Callback of the fire-and-forget delete of a cloned voice (/api/c/audio/delete): it only logs
 * the outcome for the given audio id.
 */
public final class RewriteResult implements HttpCallback {
    public final String audioId;

    public RewriteResult(String audioId, byte flags) {
        this.audioId = audioId;
    }

    @Override
    public void onSuccess(String responseBody) {
        Logger.debug("RecordVoiceActivity", "删除克隆音频成功: " + audioId);
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.error("RecordVoiceActivity", "删除克隆音频失败: " + audioId + ", code: " + code + ", message: " + message);
    }
}
