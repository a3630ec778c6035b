/*
 * Watches a VoicePlayer's main player and keeps its task list aligned with the player's playlist,
 * one task for each media item. On each item change it may schedule the secondary voice, drops
 * items already passed from both lists, and asks the ScriptsPlayer behind the callback for more
 * when nothing playable is left. When playback ends it empties both lists.
 */
package app.audio;

import android.text.TextUtils;

import app.common.Logger;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.audio.scripts.ScriptsPlayer;

import app.media.seek.DispatchingCallback;

public final class VoicePlayerListener implements Player.Listener {
    /**
     * When null or empty, item changes never schedule the secondary voice.
     */
    public final String scriptId;
    public final VoicePlayer player;

    public VoicePlayerListener(VoicePlayer voicePlayer, String str) {
        this.player = voicePlayer;
        this.scriptId = str;
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Logger.verbose("VoicePlayer", String.format("onAudioSessionIdChanged: %d", audioSessionId));
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Logger.verbose("VoicePlayer", String.format("on main player state changed: %d", state));
        // In state 4 the queue and the playlist are emptied and the player goes idle, so the next
        // inserted task starts it again.
        if (state == 4) {
            // Clearing tasks together with the media items keeps the two lists the same length for
            // the next item change.
            this.player.tasks.clear();
            this.player.mainPlayer.stop();
            this.player.mainPlayer.clearMediaItems();
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        boolean noNextPlayable = true;
        int currentIndex = this.player.mainPlayer.getCurrentMediaItemIndex();
        int playlistCount = this.player.mainPlayer.getCurrentTimeline().getWindowCount();
        int size = this.player.tasks.size();
        Logger.verbose("VoicePlayer", String.format("onMediaItemTransition reason %d, currentIndex %d, play list count %d, task list size %d", reason, currentIndex, playlistCount, size));
        // A negative index or counts that differ mean the lists are out of step; only an error is
        // logged, and trimming below still runs.
        if (currentIndex < 0 || playlistCount != size) {
            Logger.error("VoicePlayer", "Unexpected status.");
        } else if (currentIndex < size) {
            Logger.verbose("VoicePlayer", String.format("Current Task: %s", this.player.tasks.get(currentIndex)));
            // Suppressed playback or a missing script id skips the secondary voice.
            if (!this.player.suppressed && !TextUtils.isEmpty(this.scriptId)) {
                this.player.scheduleSecondaryVoice();
            }
        }
        // Reasons 1 and 2 are automatic advance and seek; every item before the current one leaves
        // both lists. Example: at index 2 with four items, two removals leave the current item at
        // index 0 and two entries in each list.
        if (reason == 1 || reason == 2) {
            while (currentIndex > 0) {
                // Stops early if the task list runs out before the index reaches 0.
                if (this.player.tasks.isEmpty()) {
                    break;
                }
                this.player.tasks.remove(0);
                this.player.mainPlayer.removeMediaItems(0, 1);
                currentIndex--;
            }
        }
        if (this.player.hasNextPlayable()) {
            noNextPlayable = false;
        }
        if (noNextPlayable && this.player.listener != null) {
            DispatchingCallback callback = this.player.listener;
            // State 1 is idle; an idle player does not request more tasks.
            if (this.player.mainPlayer.getPlaybackState() != 1) {
                Logger.verbose("VoicePlayer", "call onNoMorePlayTask()");
                ((ScriptsPlayer) callback.target).playNext();
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException playerException) {
        Logger.errorWithThrowable("VoicePlayer", "onPlayerError", playerException);
    }
}
