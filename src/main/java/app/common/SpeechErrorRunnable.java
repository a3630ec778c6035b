/*
 * Shows the same retry toast for each kind, through the PermissionCallback of the VoiceInputHelper
 * that the RecognitionCallback holds. callback.helper must be a VoiceInputHelper, or the cast
 * fails.
 */
package app.common;

import speech.RecognitionCallback;

public final class SpeechErrorRunnable implements Runnable {

    public final int kind;
    public final RecognitionCallback callback;

    public SpeechErrorRunnable(RecognitionCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((VoiceInputHelper) this.callback.helper).callback.showToast("语音识别请求失败，请重试");
                return;
            default:
                ((VoiceInputHelper) this.callback.helper).callback.showToast("语音识别请求失败，请重试");
                return;
        }
    }
}
