/*
 * Callbacks a download task uses to report progress, failure and completion.
 */
package app.download;

public interface DownloadListener {
    void onProgress(DownloadTask task);

    void onError(DownloadTask task, Throwable error);

    void onComplete(DownloadTask task);
}
