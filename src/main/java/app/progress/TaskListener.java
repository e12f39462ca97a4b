/*
 * Callback contract for a task's start, progress updates, cancellation and completion.
 */
package app.progress;

public interface TaskListener {

    void onStart();

    void onProgress(int total, int progress, float progressAll);

    void onCancel();

    void onComplete();

}
