package foreground;

import android.app.Notification;
import android.os.Build;

/**
 * The API 31 notification builder setting: default foreground-service behaviour.
 */
public final class ForegroundHelper {
    private ForegroundHelper() {
    }

    public static void applyForegroundFlags(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_DEFAULT);
        }
    }
}
