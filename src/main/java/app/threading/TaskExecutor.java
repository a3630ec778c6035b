/*
 * Holds one process-wide ThreadPoolExecutor that the first execute call builds lazily and that
 * every later call shares.
 */
package app.threading;

import app.tasklog.TaskLog;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskExecutor {
    public static ThreadPoolExecutor executor;

    static {
        try {
            ThreadPoolExecutor e = executor;
            if(e != null) {
                e.allowCoreThreadTimeOut(true);
            }
        } catch(Throwable e1) {
            TaskLog.error(e1);
        }
    }

    public static void execute(Runnable runnable) {
        ThreadPoolExecutor mExecutor = executor;
        if(mExecutor == null) {
            // The second null check under the class lock keeps concurrent first calls from
            // building two pools.
            synchronized(TaskExecutor.class) {
                mExecutor = executor;
                if(mExecutor == null) {
                    // The deque is unbounded, so extra tasks wait in it instead of adding threads
                    // beyond the 4 core ones.
                    mExecutor = new ThreadPoolExecutor(
                            4,
                            32,
                            2L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingDeque<>(),
                            new NamedThreadFactory(0));

                    // Core threads also end after 2 s idle, so an idle pool keeps no threads.
                    mExecutor.allowCoreThreadTimeOut(true);
                    executor = mExecutor;
                }
            }
        }

        mExecutor.execute(runnable);
    }
}
