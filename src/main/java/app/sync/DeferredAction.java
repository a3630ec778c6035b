package app.sync;

import android.view.View;
import android.view.ViewGroup;

/**
 * A view job run after an animation ends. Kind 8 removes the payload view from the target group.
 */
public final class DeferredAction implements Runnable {

    public final Object target;
    public final int kind;
    public final Object payload;

    public DeferredAction(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        ((ViewGroup) this.target).removeView((View) this.payload);
    }
}
