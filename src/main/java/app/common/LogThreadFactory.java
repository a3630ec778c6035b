/*
 * Creates the Logger's writer threads, named log-writer-1, log-writer-2 and so on from an atomic
 * counter, so names stay unique. The threads are non-daemon.
 */
package app.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class LogThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCounter = new AtomicInteger(1); // 初始线程编号为 1
    public final String namePrefix = "log-writer"; // 线程名前缀

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(
                runnable,
                namePrefix + "-" + threadCounter.getAndIncrement()
        );
        thread.setDaemon(false); // 非守护线程
        return thread;
    }
}
