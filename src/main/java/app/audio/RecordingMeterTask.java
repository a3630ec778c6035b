package app.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * Level meter of the voice-input dialog: every 100 ms shows the recorder's peak amplitude in the
 * bar, until the recorder is stopped (getMaxAmplitude then throws) or the handler's callbacks are
 * removed.
 */
public final class RecordingMeterTask implements Runnable {
    public final MediaRecorder recorder;
    public final ProgressBar levelBar;
    public final Handler handler;

    public RecordingMeterTask(MediaRecorder recorder, ProgressBar levelBar, Handler handler) {
        this.recorder = recorder;
        this.levelBar = levelBar;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            levelBar.setProgress(recorder.getMaxAmplitude());
        } catch (RuntimeException e) {
            return;
        }
        handler.postDelayed(this, 100);
    }
}
