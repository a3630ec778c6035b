/*
 * Serves two unrelated callers, chosen by constructor. As an ActionCallback it forwards to
 * RunWarningHelper.showWarning with the stored code and plan callback. As a media3 ListenerSet
 * event it delivers a position discontinuity to each Player.Listener, with kind as the reason. The
 * fields are typed Object and cast on use, so calling the entry point that doesn't match the
 * constructor throws ClassCastException.
 */
package app.callbacks;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

import app.common.ActionCallback;

/**
 * 链式回调
 */
public final class ChainedCallback implements ActionCallback, ListenerSet.Event<Player.Listener> {
    /**
     * Holds the warning code in the helper form and the discontinuity reason in the player form.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ChainedCallback(int kind, Player.PositionInfo first, Player.PositionInfo second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public ChainedCallback(RunWarningHelper obj1, int kind, ExecutePlanCallback obj2) {
        this.first = obj1;
        this.kind = kind;
        this.second = obj2;
    }

    @Override
    public void onAction() {
        RunWarningHelper h = (RunWarningHelper) first;
        int k = kind;
        ExecutePlanCallback cb = (ExecutePlanCallback) second;
        // Re-enters the warning flow with the same code and callback, so the next check for that
        // request can run.
        h.showWarning(k, cb);
    }

    @Override
    public void invoke(Player.Listener target) {
        int k = kind;
        Player.PositionInfo arg0 = (Player.PositionInfo) first;
        Player.PositionInfo arg1 = (Player.PositionInfo) second;
        target.onPositionDiscontinuity(arg0, arg1, k);
    }
}
