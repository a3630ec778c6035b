/*
 * Applies one rewritten script on the player's handler thread by swapping it into scriptQueue and
 * refreshing the queue, then asks the player for its next step. Results whose version is not newer
 * than productVersion are logged and dropped.
 */
package app.audio.scripts;

import app.common.Logger;

public final class RewriteFinishTask implements Runnable {
    /**
     * Running total of scripts changed so far in the round; it is read only for the log on the
     * last item.
     */
    public final int count;
    public final boolean last;
    public final ScriptItem script;
    public final ScriptsPlayer player;
    public final long version;

    public RewriteFinishTask(ScriptsPlayer player, long version, ScriptItem script, boolean last, int count) {
        this.player = player;
        this.version = version;
        this.script = script;
        this.last = last;
        this.count = count;
    }

    @Override
    public final void run() {
        ScriptsPlayer player = this.player;
        long version = this.version;
        ScriptItem script = this.script;
        boolean last = this.last;
        int count = this.count;
        if (version > player.productVersion) {
            player.replaceScript(player.scriptQueue, script);
            player.refreshQueue(player.scriptQueue);
            // Only the task for the final index clears rewriting, and only if its version is still
            // current.
            if (last) {
                Logger.verbose("ScriptsPlayer", String.format("[ScriptsRewrite]Rewriting finished, rewritten scripts count: %d.", Integer.valueOf(count)));
                player.rewriting = false;
            }
            player.scheduleNext();
            return;
        }
        // An expired result neither clears rewriting nor calls scheduleNext.
        Logger.verbose("ScriptsPlayer", "[ScriptsRewrite]Abandon expired scripts.");
    }
}
