package U2;

import android.app.Activity;
import android.view.View;

/**
 * Back buttons of the other-version screens (kind 4 contact service, kind 8 professional
 * version): both close their screen.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ActionClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
