/*
 * Handles the end of voice playback: it resets the play icon for the finished item and then
 * releases the activity's player.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.garrato.af_pub.activity.VoiceActivity;

/**
 * 播放完成监听器
 */
public final class VoicePlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoiceActivity activity;
    public final ImageView playIcon;

    public VoicePlaybackCompletionListener(VoiceActivity activity, ImageView playIcon) {
        this.activity = activity;
        this.playIcon = playIcon;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The icon is reset before the player is released.
        activity.resetPlayingIcon(playIcon);
        activity.releasePlayer();
    }
}
