package app.adapters;

import app.dispatch.UiTaskRunnable;

/**
 * Receives the deferred task that checkVoiceId hands out in create mode.
 */
public interface ResultCallback {
    void onResult(UiTaskRunnable result);
}
