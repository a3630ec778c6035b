/*
 * Creates an asynchronous Handler on the given looper; Handler.createAsync needs API level 28 or
 * higher.
 */
package app.database;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerFactory {
    public static Handler createHandler(Looper looper) {
        return Handler.createAsync(looper);
    }
}
