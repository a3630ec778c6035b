/*
 * Runs on the main thread when a playback completes. It clears the manager's active request and
 * notifies the listener, but only if no cancel or newer playback has bumped requestCounter in the
 * meantime.
 */
package app.common;

public final class DelayedResetRunnable implements Runnable {

    public final int id;
    public final int code;
    public final int action;
    public final AudioGenerationManager manager;

    /**
     * The parameters are stored crosswise: the third argument goes into code and the fourth into
     * action. So the request id that ResultPoster passes third becomes the id given to
     * onCancelled.
     */
    public DelayedResetRunnable(AudioGenerationManager manager, int id, int action, int code) {
        this.action = code;
        this.manager = manager;
        this.id = id;
        this.code = action;
    }

    @Override
    public final void run() {
        // Both branches do the same thing, so the value of action does not change the outcome.
        switch (this.action) {
            case 0:
                AudioGenerationManager audioGenerationManager = this.manager;
                // id is the token taken when playback started. A mismatch means the request was
                // cancelled or replaced, so this stale completion does nothing.
                if (this.id == audioGenerationManager.requestCounter) {
                    audioGenerationManager.activeId = -1;
                    AudioListener audioListener = audioGenerationManager.listener;
                    if (audioListener != null) {
                        audioListener.onCancelled(this.code);
                        audioGenerationManager.listener = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                AudioGenerationManager audioGenerationManager2 = this.manager;
                if (this.id == audioGenerationManager2.requestCounter) {
                    audioGenerationManager2.activeId = -1;
                    AudioListener audioListener2 = audioGenerationManager2.listener;
                    if (audioListener2 != null) {
                        audioListener2.onCancelled(this.code);
                        audioGenerationManager2.listener = null;
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
