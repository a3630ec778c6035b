/*
 * Player listener shared by three owners, with kind choosing which one it acts for; only the ended
 * state triggers work. Kind 0 moves a MusicPlayer to its next track, kind 1 stops and releases a
 * VoicePlayer's secondary player, and any other kind logs every state change and then finishes a
 * ScriptsAudioHelper run. The target passed in must match the kind, because it is cast when the
 * ended state arrives.
 */
package app.audio;

import app.common.Logger;
import app.common.ResultPoster;

import androidx.media3.common.Player;

import app.audio.scripts.ScriptsAudioHelper;

import app.scripts.MultiTaskHandler;

public final class PlaybackStateListener implements Player.Listener {
    public final Object target;

    public final int kind;

    public PlaybackStateListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        ResultPoster poster;
        switch (this.kind) {
            case 0:
                // State 4 is Player.STATE_ENDED; every other state is ignored for this kind.
                if (playbackState == 4) {
                    MusicPlayer musicPlayer = (MusicPlayer) this.target;
                    musicPlayer.showConfirm();
                    return;
                }
                return;
            case 1:
                if (playbackState == 4) {
                    VoicePlayer voicePlayer = (VoicePlayer) this.target;
                    voicePlayer.secondaryPlayer.stop();
                    voicePlayer.secondaryPlayer.release();
                    return;
                }
                return;
            default:
                Logger.verbose("ScriptsAudioHelper", String.format("Player state changed: %d", Integer.valueOf(playbackState)));
                if (playbackState == 4) {
                    ScriptsAudioHelper scriptsAudioHelper = (ScriptsAudioHelper) this.target;
                    // Without a result poster nothing happens; otherwise the overlay, when
                    // present, is dismissed before the result is posted.
                    if ((ResultPoster) scriptsAudioHelper.listener != null) {
                        MultiTaskHandler taskHandler = (MultiTaskHandler) scriptsAudioHelper.indicator;
                        if (taskHandler != null) {
                            taskHandler.dismissOverlay();
                        }
                        poster = (ResultPoster) scriptsAudioHelper.listener;
                        poster.post();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
