package dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Progress dialog of a multi-step task: a fixed title, a message naming the current step and a
 * percentage bar. It cannot be cancelled by the user; the task dismisses it when it ends.
 */
public final class TaskProgressDialog {
    public final Activity activity;
    public final ProgressDialog dialog;

    public TaskProgressDialog(Activity activity, String title) {
        this.activity = activity;
        this.dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public final void setMessage(String message) {
        dialog.setMessage(message);
    }

    /** Sets the bar to percent, 0 to 100. */
    public final void setProgress(int percent) {
        dialog.setProgress(percent);
    }

    public final void show() {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public final void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
