package tasks;

import com.garrato.af_pub.activity.QuickCreatePlanActivity;

/**
 * Posted to the UI thread to show a text. Kind 19: the message of the quick-create screen's
 * progress dialog, naming the step being generated.
 */
public final class TextUpdateTask implements Runnable {
    public final Object target;
    public final String text;
    public final int kind;

    public TextUpdateTask(Object target, String text, int kind) {
        this.target = target;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 19:
            default: {
                QuickCreatePlanActivity activity = (QuickCreatePlanActivity) target;
                if (activity.progressDialog != null) {
                    activity.progressDialog.setMessage(text);
                }
            }
        }
    }
}
