/*
 * Offers a process-wide executor for background Runnables, reached through execute. The static
 * block builds it with 2 core threads, up to 7 threads and a 100-slot bounded queue, plus a
 * rejection handler that only logs.
 */
package app.permission;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    public static int corePoolSize = 2;
    public static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(100);
    public static BlockingQueue<Runnable> workQueue2 = new ArrayBlockingQueue<>(100);
    public static final AtomicInteger threadCount = new AtomicInteger();

    public static ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Names threads with an increasing counter that starts at 0; for example, the first
            // thread is "RdThreadPool thread:0".
            Thread thread = new Thread(r, "RdThreadPool thread:" + getThreadCount().getAndIncrement());
            return thread;
        }
    };

    public static ThreadPoolExecutor executor;

    static {
        RejectedExecutionHandler executionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // The rejected task is logged by hash code and not run, so the caller gets no
                // exception and the work is dropped.
                Log.e("rejectedExecution", "there are too many runnable waiting for it,current hashcode :" + r.hashCode());
            }
        };
        new ThreadPoolExecutor(2, 5, corePoolSize, TimeUnit.SECONDS, workQueue, threadFactory, executionHandler);
        // New tasks go to idle core threads first, then into the queue. Only when all 100 queue
        // slots are full do extra threads start, up to 7 in total, after which tasks are rejected.
        executor = new ThreadPoolExecutor(2, 7, corePoolSize, TimeUnit.SECONDS, workQueue2, executionHandler);
    }

    public static AtomicInteger getThreadCount() {
        return threadCount;
    }

    public static void execute(Runnable r) {
        executor.execute(r);
    }

}
