package tasks;

import com.garrato.af_pub.activity.QuickCreatePlanActivity;

/**
 * Posted to the UI thread to move a progress display to a percentage. Kind 3: the quick-create
 * screen's progress dialog.
 */
public final class ProgressUpdateTask implements Runnable {
    public final int percent;
    public final int kind;
    public final Object target;

    public ProgressUpdateTask(int percent, int kind, Object target) {
        this.percent = percent;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
            default: {
                QuickCreatePlanActivity activity = (QuickCreatePlanActivity) target;
                // The dialog is gone once the task has ended or the screen was closed.
                if (activity.progressDialog != null) {
                    activity.progressDialog.setProgress(Math.min(100, percent));
                }
            }
        }
    }
}
