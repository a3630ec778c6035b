package ui;

import android.app.Activity;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** Status bar styling of the purchase screens: dark icons on the light status bar. */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static void applyStatusBar(Activity activity) {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(true);
    }
}
