package X1;

import android.app.Activity;

/** Per-screen helper of the other-version contact and professional screens; keeps its activity. */
public final class HelperFactory {
    public final Activity activity;

    public HelperFactory(Activity activity) {
        this.activity = activity;
    }
}
