/*
 * When playback completes, posts RecordVoiceRunnable mode 2 to the activity's UI thread, which
 * turns the button back to its play icon.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class RecordCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RecordVoiceActivity activity;

    public RecordCompletionListener(RecordVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        RecordVoiceActivity _this = activity;
        // 播放完成后在主线程设置为播放图标
        _this.runOnUiThread(new RecordVoiceRunnable(_this, 2));
    }
}
