package task;

/**
 * What runs after a TaskRunner finishes: it gets the finished task and returns the next result.
 */
public interface Action1<T, R> {
    R then(TaskRunner<T> task) throws Exception;
}
