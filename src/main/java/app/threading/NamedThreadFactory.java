/*
 * Creates named threads in one of two styles. Mode 0 logs each creation and numbers its threads
 * from 1 as MspTaskHelper NEW #n. Other modes name threads arch_disk_io_n, counting from 0 in mode
 * 1 and from 1 otherwise.
 */
package app.threading;

import app.tasklog.TaskLog;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger counter;
    public final int mode;

    public NamedThreadFactory(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                counter = new AtomicInteger(0);
                break;
            }

            default: {
                counter = new AtomicInteger(1);
                break;
            }
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (mode) {
            case 0: {
                // The logged figures are constants that match TaskExecutor's core size of 4 and
                // its 2 s keep-alive.
                TaskLog.info("TaskHelper", "newThread create coreSize=" + 4 + " kat=" + 2);
                // getAndIncrement gives each thread a distinct number, even when threads are
                // created concurrently.
                return new Thread(r, "MspTaskHelper NEW #" + this.counter.getAndIncrement());
            }

            default: {
                Thread thread = new Thread(r);
                thread.setName("arch_disk_io_" + this.counter.getAndIncrement());
                return thread;
            }
        }
    }
}
