/*
 * Created with a playback token and a request id when playback starts. post() queues a
 * DelayedResetRunnable on the main thread that clears the request, unless the token has gone stale
 * by then.
 */
package app.common;

public final class ResultPoster {

    public final int id;
    public final int code;
    public final int action;
    public final AudioGenerationManager manager;

    public ResultPoster(AudioGenerationManager manager, int id, int code, int action) {
        this.action = action;
        this.manager = manager;
        this.id = id;
        this.code = code;
    }

    public final void post() {
        // The two branches differ only in the action value they pass, and DelayedResetRunnable
        // handles both values the same way.
        switch (this.action) {
            case 0:
                AudioGenerationManager audioGenerationManager = this.manager;
                audioGenerationManager.mainHandler.post(new DelayedResetRunnable(audioGenerationManager, this.id, this.code, 1));
                return;
            default:
                AudioGenerationManager audioGenerationManager2 = this.manager;
                audioGenerationManager2.mainHandler.post(new DelayedResetRunnable(audioGenerationManager2, this.id, this.code, 0));
                return;
        }
    }
}
