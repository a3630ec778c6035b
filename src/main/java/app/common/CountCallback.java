/*
 * Receives the count from a count dialog once CountConfirmListener has accepted it.
 */
package app.common;

public interface CountCallback {
    void onCountSelected(int count);
}
