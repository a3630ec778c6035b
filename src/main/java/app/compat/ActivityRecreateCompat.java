package app.compat;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflection handles used to recreate an Activity before API 28 (see UiFeedbackTask). Each one is
 * null when the platform lacks it.
 */
public final class ActivityRecreateCompat {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Class<?> activityClass = find("android.app.ActivityThread");
    public static final Field mainThreadField = field("mMainThread");
    public static final Field tokenField = field("mToken");
    /** performStopActivity(IBinder, boolean, String). */
    public static final Method recreateMethod = method("performStopActivity", IBinder.class, boolean.class, String.class);
    /** performStopActivity(IBinder, boolean). */
    public static final Method recreateMethodAlt = method("performStopActivity", IBinder.class, boolean.class);
    /** requestRelaunchActivity, needed on API 26 and 27 only. */
    public static final Method performMethod = (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27)
            ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private ActivityRecreateCompat() {
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field field(String name) {
        try {
            Field f = Activity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(String name, Class<?>... types) {
        if (activityClass == null) {
            return null;
        }
        try {
            Method m = activityClass.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }
}
