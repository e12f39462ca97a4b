/*
 * Wraps a Bolts Task so that work is started with call, runAsync, supply, execute or delay, and
 * follow-up steps are chained with then, continueWith or onSuccess. Each follow-up receives the
 * finished task wrapped again as a TaskRunner. Its return value becomes the result of a new
 * TaskRunner, so a chain builds one wrapper per step. The status getters read the wrapped task,
 * and waitForCompletion blocks the calling thread until that task finishes.
 */
package task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import bolts.Task;

/**
 * A result that becomes ready later, run on Bolts tasks: started with call/runAsync/delay and
 * followed with continueWith/onSuccess on an executor.
 */
public class TaskRunner<T> {

    /**
     * The four names from here on are aliases for the Bolts UI-thread executor, which then() uses
     * when no executor is given.
     */
    public static final Executor UI_THREAD_EXECUTOR = Task.UI_THREAD_EXECUTOR;
    public static final Executor UI_EXECUTOR = Task.UI_THREAD_EXECUTOR;
    public static final Executor MAIN_EXECUTOR = Task.UI_THREAD_EXECUTOR;
    public static final Executor uiThreadExecutor = Task.UI_THREAD_EXECUTOR;
    /**
     * These four names all refer to the Bolts background executor.
     */
    public static final Executor EXECUTOR = Task.BACKGROUND_EXECUTOR;
    public static final Executor executor = Task.BACKGROUND_EXECUTOR;
    public static final Executor backgroundExecutor = Task.BACKGROUND_EXECUTOR;
    public static final Executor CONTINUATION_EXECUTOR = Task.BACKGROUND_EXECUTOR;

    private final Task<T> task;

    /**
     * Package-private, so outside code gets instances only from the static starters and the
     * chaining methods.
     */
    TaskRunner(Task<T> task) {
        this.task = task;
    }

    /** Runs callable on the calling thread. */
    public static <T> TaskRunner<T> call(Callable<T> callable) {
        return new TaskRunner<>(Task.call(callable));
    }

    public static <T> TaskRunner<T> call(Callable<T> callable, Executor executor) {
        return new TaskRunner<>(Task.call(callable, executor));
    }

    /** Runs callable on a background thread. */
    public static <T> TaskRunner<T> runAsync(Callable<T> callable) {
        return new TaskRunner<>(Task.callInBackground(callable));
    }

    /**
     * The Runnable is wrapped in a Callable that returns null, so the result of the Void task is
     * always null.
     */
    public static TaskRunner<Void> runAsync(Runnable runnable) {
        return runAsync(() -> {
            runnable.run();
            return null;
        });
    }

    /** Runs callable on a background thread, like runAsync. */
    public static <T> TaskRunner<T> supply(Callable<T> callable) {
        return runAsync(callable);
    }

    public static <T> TaskRunner<T> execute(Callable<T> callable) {
        return runAsync(callable);
    }

    /** Finishes after delay ms. */
    public static TaskRunner<Void> delay(long delay) {
        return new TaskRunner<>(Task.delay(delay));
    }

    /** Follows on the UI thread. */
    public <R> TaskRunner<R> then(Action1<T, R> action) {
        return continueWith(action, UI_THREAD_EXECUTOR);
    }

    public <R> TaskRunner<R> then(Action1<T, R> action, Executor executor) {
        return continueWith(action, executor);
    }

    public <R> TaskRunner<R> continueWith(Action1<T, R> action) {
        // Wraps the finished Bolts task t in a new TaskRunner so the action sees the same API. An
        // exception thrown by the action faults the returned task, as Bolts does for
        // continuations, so later steps see it through getError.
        return new TaskRunner<>(task.continueWith(t -> action.then(new TaskRunner<>(t))));
    }

    public <R> TaskRunner<R> continueWith(Action1<T, R> action, Executor executor) {
        return new TaskRunner<>(task.continueWith(t -> action.then(new TaskRunner<>(t)), executor));
    }

    /** Like continueWith, but skipped (passing the error or cancel on) unless this task succeeded. */
    public <R> TaskRunner<R> onSuccess(Action1<T, R> action, Executor executor) {
        return new TaskRunner<>(task.onSuccess(t -> action.then(new TaskRunner<>(t)), executor));
    }

    public T getResult() {
        return task.getResult();
    }

    public Exception getError() {
        return task.getError();
    }

    public boolean isFaulted() {
        return task.isFaulted();
    }

    public boolean isCancelled() {
        return task.isCancelled();
    }

    public boolean isCompleted() {
        return task.isCompleted();
    }

    /**
     * Throws InterruptedException only if the waiting thread is interrupted; the task's own
     * failure is read through getError, not thrown here.
     */
    public void waitForCompletion() throws InterruptedException {
        task.waitForCompletion();
    }
}
