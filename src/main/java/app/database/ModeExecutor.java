/*
 * An Executor chosen by mode: 0 runs the command on the calling thread, 1 hands it to AppHolder's
 * shared io executor, and any other mode ignores it.
 */
package app.database;

import app.executor.AppHolder;

import java.util.concurrent.Executor;

public final class ModeExecutor implements Executor {
    public final int mode;

    public ModeExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.mode) {
            case 0:
                command.run();
                return;
            case 1:
                AppHolder.getInstance().executors.io.execute(command);
                return;
            default:
                return;
        }
    }

    private final void post(Runnable runnable) {
    }
}
