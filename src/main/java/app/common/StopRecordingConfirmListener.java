/*
 * Dialog button handler that ends a recording and then passes the recorded file to
 * VoiceInputHelper.recognizeFile.
 */
package app.common;

import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;

public final class StopRecordingConfirmListener implements DialogInterface.OnClickListener {
    public final MediaRecorder recorder;
    public final String filePath;
    public final Handler handler;
    public final VoiceInputHelper manager;

    public StopRecordingConfirmListener(VoiceInputHelper manager, Handler handler, MediaRecorder recorder, String filePath) {
        this.manager = manager;
        this.handler = handler;
        this.recorder = recorder;
        this.filePath = filePath;
    }


    @Override public final void onClick(DialogInterface dialogInterface, int unused) {
        VoiceInputHelper manager = this.manager;
        // Removing every pending callback and message first keeps scheduled handler work from
        // touching the recorder after it is released.
        handler.removeCallbacksAndMessages(null);
        MediaRecorder recorder = this.recorder;
        try {
            recorder.stop();
        } catch (Exception e) {
            Logger.errorWithThrowable("VoiceInputHelper", "Error finishing recorder", e);
        } finally {
            recorder.reset();
            recorder.release();
        }
        dialogInterface.dismiss();
        manager.recognizeFile(filePath);
    }
}
