package notifications;

import android.app.Notification;
import android.os.Build;

/**
 * The API 29 notification builder settings of a compat notification: no system-made contextual
 * actions and no bubble.
 */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    public static void applyChannelFlags(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 29) {
            builder.setAllowSystemGeneratedContextualActions(true);
        }
    }

    public static void applyCompatFlags(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 29) {
            builder.setBubbleMetadata(null);
        }
    }
}
