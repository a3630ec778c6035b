package app.callbacks;

import app.common.AppUtils;

/**
 * Shows one pre-flight warning with "continue?". Continuing shows the next warning of the
 * remaining bits (and finally starts the plan); cancelling does not start it.
 */
public final class AlertDialogRunnable implements Runnable {
    public final RunWarningHelper helper;
    public final String title;
    public final String message;
    public final int remainingBits;
    public final ExecutePlanCallback callback;

    public AlertDialogRunnable(RunWarningHelper helper, String title, String message, int remainingBits,
                               ExecutePlanCallback callback) {
        this.helper = helper;
        this.title = title;
        this.message = message;
        this.remainingBits = remainingBits;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (helper.activity.isFinishing()) {
            return;
        }
        AppUtils.showSimpleDialog(helper.activity, title, message, "继续运行", "取消",
                (Runnable) () -> helper.showWarning(remainingBits, callback),
                (Runnable) () -> callback.runPlan(false));
    }
}
