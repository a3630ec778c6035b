/*
 * Runnable that defers one VoicePlayer call: kind 0 runs dynamicallyPlay and any other kind runs
 * scheduleSecondaryVoice, so either call can be queued as a task.
 */
package app.audio;

public final class DeferredAction implements Runnable {

    public final int kind;
    public final VoicePlayer target;

    public DeferredAction(VoicePlayer voicePlayer, int i) {
        this.kind = i;
        this.target = voicePlayer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.dynamicallyPlay();
                return;
            default:
                this.target.scheduleSecondaryVoice();
                return;
        }
    }
}
