/*
 * Wraps one shared single-thread executor, so jobs passed to execute queue on its single worker
 * and run in the order they were submitted.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs (the call's socket connect and disconnect) one at a time off the UI thread.
 */
public final class TaskExecutor {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
