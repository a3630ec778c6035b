/*
 * MediaPlayer completion listener that, once playback ends, calls setPreviewButtonState(false) on
 * the recording activity passed to its constructor.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class RecordCompletionListener2 implements MediaPlayer.OnCompletionListener {
    public final RecordVoiceActivity activity;

    public RecordCompletionListener2(RecordVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int STATE_IDLE = RecordVoiceActivity.STATE_IDLE;
        activity.setPreviewButtonState(false);
    }
}
