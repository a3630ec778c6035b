package tasks;

import com.garrato.af_pub.activity.DeviceCheckActivity;

/**
 * Progress bar of the device check while it records (kind 6): advances the bar every 100 ms
 * and wraps at its maximum; stopRecording removes it from the handler.
 */
public final class RecordingProgressRunnable implements Runnable {
    public final int kind;
    public final DeviceCheckActivity activity;

    public RecordingProgressRunnable(int kind, DeviceCheckActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.recording || activity.progressBar == null) {
            return;
        }
        activity.progressBar.setProgress((activity.progressBar.getProgress() + 1) % (activity.progressBar.getMax() + 1));
        activity.handler.postDelayed(this, 100);
    }
}
