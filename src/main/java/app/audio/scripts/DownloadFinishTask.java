/*
 * Runs on the player's handler once a round of script audio has been resolved, turning each file
 * path into an audio task queued on the voice player. The round is dropped when the player has
 * stopped, when the path list is empty, or when its version is not newer than the player's
 * productVersion.
 */
package app.audio.scripts;

import app.audio.DownloadRequest;
import app.common.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public final class DownloadFinishTask implements Runnable {
    public final ArrayList paths;
    public final ScriptsPlayer player;
    public final ScriptItem[] scripts;
    public final long version;

    public DownloadFinishTask(ScriptsPlayer player, ArrayList paths, long version, ScriptItem[] scripts) {
        this.player = player;
        this.paths = paths;
        this.version = version;
        this.scripts = scripts;
    }

    @Override
    public final void run() {
        ScriptsPlayer player = this.player;
        ArrayList paths = this.paths;
        long version = this.version;
        ScriptItem[] scripts = this.scripts;
        // The counter drops before the running check, so a stopped player still counts this round
        // as finished.
        player.pendingDownloads--;
        if (!player.running) {
            Logger.debug("ScriptsPlayer", "Audio download tasks are skipped since we're stopped: " + Arrays.toString(scripts));
            return;
        }
        // An empty list marks a failed round; otherwise paths holds one entry per script, so path
        // i belongs to scripts[i], and i is also passed as the task's position.
        if (!paths.isEmpty() && version > player.productVersion) {
            for (int i = 0; i < scripts.length; i++) {
                player.voicePlayer.insertAudioTask(new DownloadRequest((String) paths.get(i), scripts[i].type, i, -1));
            }
        }
        // Reached whenever the player is running, even for an empty or outdated round.
        player.scheduleNext();
    }
}
