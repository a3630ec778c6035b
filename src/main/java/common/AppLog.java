package common;

import app.common.Logger;

/** Older name of the app's file logger; forwards to {@link Logger}. */
public final class AppLog {
    private AppLog() {
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void error(String tag, String message) {
        Logger.error(tag, message);
    }
}
