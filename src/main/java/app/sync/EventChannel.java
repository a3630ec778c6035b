package app.sync;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Progress dialog of a batch job that runs in rounds: shows "message (done/total)" and is updated
 * through {@link #dispatch(Object)} as rounds complete. pendingCount counts the operations still
 * running for {@link MigrationStep}.
 */
public final class EventChannel {
    public final int total;
    public final Activity activity;
    public final String message;
    public int pendingCount;
    public ProgressDialog dialog;

    public EventChannel(int total, Activity activity, String message) {
        this.total = total;
        this.activity = activity;
        this.message = message;
    }

    private String text(int done) {
        return message + " (" + done + "/" + total + ")";
    }

    /** Shows the dialog at 0 of total. Call on the UI thread. */
    public final void show() {
        if (activity.isFinishing()) return;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(text(0));
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Updates the dialog with the number of rounds done (an Integer); other values are ignored. */
    public final void dispatch(Object done) {
        if (dialog != null && done instanceof Integer) {
            dialog.setMessage(text((Integer) done));
        }
    }

    /** Closes the dialog. */
    public final void dismiss() {
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
