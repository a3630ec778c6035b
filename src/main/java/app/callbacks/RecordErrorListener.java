/*
 * On a playback error, posts RecordVoiceRunnable mode 1 to the UI thread to restore the play icon
 * and show a failure toast.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class RecordErrorListener implements MediaPlayer.OnErrorListener {
    public final RecordVoiceActivity activity;

    public RecordErrorListener(RecordVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        RecordVoiceActivity _this = activity;
        // 播放错误时的UI恢复在主线程执行
        _this.runOnUiThread(new RecordVoiceRunnable(_this, 1));
        // Returning false marks the error as unhandled, so MediaPlayer then also calls the
        // OnCompletionListener if one is set.
        return false;
    }
}
