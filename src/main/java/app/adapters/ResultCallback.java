/*
 * Receives the MessageTask the adapter builds when the example-voice tip has not yet been shown.
 */
package app.adapters;

import app.dispatch.MessageTask;

public interface ResultCallback {
    void onResult(MessageTask result);
}
