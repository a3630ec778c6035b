package app.audio.scripts;

/**
 * A cancellable preparation of the next round of a loader, used by the teleprompter panel: run
 * builds the round into loader.current, then runs onReady, unless cancel was called first.
 */
public final class ScriptTask implements Runnable {
    public final ScriptsLoader loader;
    public final Runnable onReady;
    public volatile boolean cancelled;

    public ScriptTask(ScriptsLoader loader, Runnable onReady) {
        this.loader = loader;
        this.onReady = onReady;
    }

    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        if (cancelled) {
            return;
        }
        ScriptItem[] round = loader.buildRounds();
        if (cancelled) {
            return;
        }
        loader.current = round;
        if (onReady != null) {
            onReady.run();
        }
    }
}
