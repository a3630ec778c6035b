/*
 * Runnable that sends `value` through an `EventChannel`, using the channel's `pendingCount` to
 * decide when to dispatch. Mode 0 only checks that count, while any other mode first decrements
 * it.
 */
package app.sync;

public final class MigrationStep implements Runnable{

    public final EventChannel channel;
    public final int mode;
    public final Object value;

    public MigrationStep(EventChannel eventChannel, Object value, int mode) {
        this.mode = mode;
        this.channel = eventChannel;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Deliver only when no operation is pending
                EventChannel eventChannel = this.channel;
                if (eventChannel.pendingCount == 0) {
                    eventChannel.dispatch(this.value);
                }
                return;
            default:
                // Complete one pending operation and deliver once none remain
                EventChannel target = this.channel;
                // With `pendingCount` at 2, two non-zero-mode steps run; only the second reaches 0
                // and dispatches.
                int remaining = target.pendingCount - 1;
                target.pendingCount = remaining;
                if (remaining == 0) {
                    target.dispatch(this.value);
                }
                return;
        }
    }
}
