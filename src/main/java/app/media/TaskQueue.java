package app.media;

import com.cylerix.model.RunnablePriority;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The timeline's thumbnail loads: two single-thread queues (normal and low priority), each
 * running its RunnablePriority tasks lowest priority and order first.
 */
public class TaskQueue {

    private static final TaskQueue INSTANCE = new TaskQueue();

    private ThreadPoolExecutor normal;
    private ThreadPoolExecutor low;

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    private TaskQueue() {
        reset();
    }

    private static ThreadPoolExecutor newExecutor() {
        return new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public synchronized void addTask(RunnablePriority task) {
        normal.execute(task);
    }

    public synchronized void addLowPriority(RunnablePriority task) {
        low.execute(task);
    }

    /** Tasks still waiting in both queues. */
    public synchronized int size() {
        return normal.getQueue().size() + low.getQueue().size();
    }

    /** Drops the waiting tasks and stops the running ones; tasks added later are dropped until reset. */
    public synchronized void cancelAll() {
        normal.shutdownNow();
        low.shutdownNow();
    }

    /** Starts again with two empty queues. */
    public synchronized void reset() {
        if (normal != null) {
            cancelAll();
        }
        normal = newExecutor();
        low = newExecutor();
    }
}
