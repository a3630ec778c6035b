/*
 * Closes the feedback screen after a submit in two steps. Kind 0 shows a short toast and schedules
 * a kind-1 copy of this task, which finishes the activity held in the wrapper.
 */
package app.callbacks;

import com.garrato.af_pub.activity.FeedbackActivity;

import app.util.DispatchWrapper;

/**
 * Runs the post-submit flow: toast then delayed finish.
 */
public final class FeedbackFinishTask implements Runnable {
    public final DispatchWrapper holder;
    public final int kind;

    public FeedbackFinishTask(DispatchWrapper holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (kind){
            case 0:
                android.widget.Toast.makeText((FeedbackActivity) holder.target, "感谢您的反馈", android.widget.Toast.LENGTH_SHORT).show();
                // The 500 ms delay on the main looper lets the toast appear before the activity
                // closes.
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new FeedbackFinishTask(holder, 1), 500);
                break;
            default:
                ((FeedbackActivity) holder.target).finish();
                break;
        }
    }
}
