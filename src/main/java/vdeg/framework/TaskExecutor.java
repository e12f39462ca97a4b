/*
 * Shared static pools: executeSerial queues tasks on one thread, so they run one at a time in
 * submission order, while executeParallel runs up to eight at once.
 */
package vdeg.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class TaskExecutor {

    private static ExecutorService singleThreadPool = Executors.newFixedThreadPool(1);
    private static ExecutorService parallelThreadPool = Executors.newFixedThreadPool(8);

    /**
     * 单线程执行异步任务
     */
    public static void executeSerial(Runnable runnable) {
        singleThreadPool.execute(runnable);
    }

    public static void executeParallel(Runnable runnable) {
        parallelThreadPool.execute(runnable);
    }
}
