package app.callbacks;

import app.common.ActionCallback;

/**
 * 链式回调
 */
public final class ChainedCallback implements ActionCallback, h0.k_2 {
    /**
     * Each method needs its matching constructor: onAction works only with the RunWarningHelper
     * one, and b only with the e0.J_2 one. Otherwise the cast fails.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ChainedCallback(int kind, e0.J_2 first, e0.J_2 second) {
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
        h.showWarning(k, cb);
    }

    @Override
    public void b(Object raw) {
        e0.I_2 target = (e0.I_2) raw;
        int k = kind;
        e0.J_2 arg0 = (e0.J_2) first;
        e0.J_2 arg1 = (e0.J_2) second;
        target.m(k, arg0, arg1);
    }
}
