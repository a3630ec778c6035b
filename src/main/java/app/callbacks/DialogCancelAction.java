/*
 * Cancel handler for confirmation dialogs: it tells the stored plan callback runPlan(false), and
 * both kind values behave the same way.
 */
package app.callbacks;

import app.common.CancelCallback;

/**
 * 弹窗取消回调
 */
public final class DialogCancelAction implements CancelCallback {
    public final int kind;
    public final ExecutePlanCallback callback;

    public DialogCancelAction(int kind, ExecutePlanCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        switch (kind) {
            case 0: callback.runPlan(false); break;
            default: callback.runPlan(false); break;
        }
    }
}
