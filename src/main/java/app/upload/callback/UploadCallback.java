package app.upload.callback;

/**
 * Progress and outcome of a macaron upload and synthesis: progress in percent, the local path of the
 * finished result, a failure, or the account's wealth (points) being too low for the task.
 */
public interface UploadCallback {
    void onProgress(int progress);

    void onSuccess(String path);

    void onFailed();

    void onWealthLimit();
}
