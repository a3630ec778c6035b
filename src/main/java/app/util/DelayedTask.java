package app.util;

import android.app.Application;

import app.compat.RecreateLifecycleCallbacks;

/**
 * Steps of the pre-API-28 recreate in UiFeedbackTask: kind 9 records the token being recreated on
 * the callbacks; kind 10 unregisters the callbacks from the application.
 */
public final class DelayedTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public DelayedTask(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 9) {
            ((RecreateLifecycleCallbacks) target).currentlyRecreatingToken = value;
        } else {
            ((Application) target).unregisterActivityLifecycleCallbacks((RecreateLifecycleCallbacks) value);
        }
    }
}
