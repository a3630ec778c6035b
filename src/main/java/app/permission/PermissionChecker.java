package app.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission checks, plus the small ordinal mappings that the callers switch on.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the given permission. */
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Index (0-based) of the logout tip for the 1-based entry. */
    public static int check(int entry) {
        return entry - 1;
    }

    /** The reason (1-based) a failed pre-flight status (2..8) stands for: one less than the status. */
    public static int reasonOf(int status) {
        return status - 1;
    }

    /** The state (1 active, 2 not normal, other abnormal) that a status level stands for. */
    public static int resolveState(int level) {
        return level;
    }

    /** The ordinals 1..count. */
    public static int[] values(int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) result[i] = i + 1;
        return result;
    }
}
