/*
 * Holds one process-wide TaskExecutor that hands each task to ForkJoinPool.commonPool; the private
 * constructor keeps the class from being instantiated.
 */
package unnamed;

import java.util.concurrent.ForkJoinPool;

/**
 * Holds the default TaskExecutor, which runs tasks on the common background pool.
 */
public final class ExecutorRegistry {
    /**
     * A method reference, so the executor's single method calls commonPool().execute with the
     * task.
     */
    private static final TaskExecutor DEFAULT = ForkJoinPool.commonPool()::execute;

    private ExecutorRegistry() {
    }

    public static TaskExecutor defaultExecutor() {
        return DEFAULT;
    }
}
