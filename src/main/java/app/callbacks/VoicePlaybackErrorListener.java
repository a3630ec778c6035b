/*
 * Handles a MediaPlayer error by logging the what and extra codes, then resetting the play icon
 * and releasing the player, the same clean-up as on completion.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.ImageView;

import app.common.Logger;
import com.garrato.af_pub.activity.VoiceActivity;

/**
 * 播放错误监听器
 */
public final class VoicePlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final VoiceActivity activity;
    public final ImageView playIcon;

    public VoicePlaybackErrorListener(VoiceActivity activity, ImageView playIcon) {
        this.activity = activity;
        this.playIcon = playIcon;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        VoiceActivity act = activity;
        Logger.error("VoiceActivity", "播放出错: " + what + "," + extra);
        act.resetPlayingIcon(playIcon);
        act.releasePlayer();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and the clean-up does not run twice.
        return true;
    }
}
