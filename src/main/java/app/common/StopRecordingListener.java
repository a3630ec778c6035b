/*
 * Dialog button handler that ends and discards a recording: it stops the recorder and closes the
 * dialog without recognizing anything.
 */
package app.common;

import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;

public final class StopRecordingListener implements DialogInterface.OnClickListener {
    public final MediaRecorder recorder;
    public final Handler handler;

    public StopRecordingListener(Handler handler, MediaRecorder recorder) {
        this.handler = handler;
        this.recorder = recorder;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int unused) {
        handler.removeCallbacksAndMessages(null);
        MediaRecorder recorder = this.recorder;
        try {
            // Unlike StopRecordingConfirmListener, reset is inside the try, so when stop throws
            // only release runs; release in finally frees the recorder either way.
            recorder.stop();
            recorder.reset();
        } catch (Exception e) {
            Logger.errorWithThrowable("VoiceInputHelper", "Error finishing recorder", e);
        } finally {
            recorder.release();
        }
        dialogInterface.dismiss();
    }
}
