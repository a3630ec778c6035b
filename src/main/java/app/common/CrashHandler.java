/*
 * Acts as the uncaught-exception handler: it writes the throwable's stack trace to Logger, then
 * releases Logger's resources and kills the process. The release runs under Logger.lock and is
 * guarded by Logger.released. It flushes the buffer, then shuts down the writer executor and then
 * the scheduler, giving each up to five seconds before forcing it. Logger.released is set even
 * when no appContext exists and nothing was flushed.
 */
package app.common;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("Crash in thread: " + Thread.currentThread().getName());
        e.printStackTrace(pw);
        Logger.error("CrashHandler", sw.toString()); // 记录崩溃日志
        // 释放日志组件：刷新缓冲区并关闭线程池
        Object lock = Logger.lock;
        // Checking released while holding the lock means a second crash that reaches here after
        // the first finds the release already done and skips it.
        synchronized (lock) {
            if (!Logger.released) {
                if (Logger.appContext != null) {
                    try {
                        Logger.flushToFile();
                    } catch (IOException flushError) {
                        Log.e("Logger", "Error flushing buffer during release", flushError);
                    }
                    ThreadPoolExecutor executor = Logger.writer;
                    if (executor != null) {
                        executor.shutdown();
                        try {
                            // shutdown lets queued writes finish; if they outlast five seconds,
                            // shutdownNow interrupts them so the crash path cannot hang.
                            if (!executor.awaitTermination(5L, TimeUnit.SECONDS)) {
                                executor.shutdownNow();
                            }
                        } catch (InterruptedException interrupted) {
                            Logger.writer.shutdownNow();
                        }
                    }
                    ExecutorService taskExecutor = Logger.scheduler;
                    if (taskExecutor != null) {
                        taskExecutor.shutdown();
                        try {
                            if (!taskExecutor.awaitTermination(5L, TimeUnit.SECONDS)) {
                                taskExecutor.shutdownNow();
                            }
                        } catch (InterruptedException interrupted) {
                            Logger.scheduler.shutdownNow();
                        }
                    }
                }
                Logger.released = true;
            }
        }
        // Process exit comes only after the release block, so buffered log lines are on disk
        // before the process dies.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
