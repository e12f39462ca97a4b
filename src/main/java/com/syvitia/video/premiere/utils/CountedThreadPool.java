package com.syvitia.video.premiere.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps a fixed thread pool that is shut down once all submitted tasks have
 * finished and recreated when a new task arrives.
 */
public class CountedThreadPool {
    private final AtomicInteger pendingCount = new AtomicInteger();
    private final String name;
    private final int poolSize;
    /**
     * Guarded by this instance's lock. It is null whenever no pool is live.
     */
    private ExecutorService executor;

    public CountedThreadPool(String name, int poolSize) {
        this.name = name;
        this.poolSize = poolSize;
    }

    public static ExecutorService getExecutorFor(CountedThreadPool pool, boolean shutdown) {
        return pool.getOrShutdownExecutor(shutdown);
    }

    /**
     * shutdown() still lets already-submitted tasks finish. Nulling the field makes the next
     * execute create a fresh pool.
     */
    private synchronized ExecutorService getOrShutdownExecutor(boolean shutdown) {
        if (shutdown) {
            // If we're shutting down, we only need to shutdown the executor if it exists.
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
            return null;
        } else {
            //Get the executor for the task queue. If it doesn't exist, create a new
            //one with the poolSize specified.

            if (executor == null) {
                executor = Executors.newFixedThreadPool(poolSize);
            }
            return executor;
        }
    }

    public static AtomicInteger getPendingCount(CountedThreadPool pool) {
        return pool.pendingCount;
    }

    public static String getName(CountedThreadPool pool) {
        return pool.name;
    }

    public void execute(final Runnable task) {
        final int taskHash = task.hashCode();
        // Incremented before submission, so the count already includes this task when any running
        // task decrements it.
        synchronized (this) {
            pendingCount.incrementAndGet();
            getOrShutdownExecutor(false).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        // The decrement comes after task.run(), so the pool is only released after the
                        // last pending task's work has finished.
                        synchronized (CountedThreadPool.this) {
                            final int count = getPendingCount(CountedThreadPool.this).decrementAndGet();
                            getName(CountedThreadPool.this);
                            //Stop the executor when the queue is empty.
                            if (count == 0) {
                                getExecutorFor(CountedThreadPool.this, true);
                            }
                        }
                    }
                }
            });
        }
    }
}
