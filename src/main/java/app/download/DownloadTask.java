/*
 * Base class for one downloadable file, subclassed to supply the directory, file suffix and a
 * post-download step. initialize checks the URL and derives a partial file and a target file from
 * the task id; execute sends a request that writes into the partial file, with this task as its
 * callback. The callbacks record size, progress and speed, publish progress events, and on success
 * rename the partial file to the target and run doDownload. Every outcome goes to the task's own
 * hooks and to the listener, normally the manager.
 */
package app.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import com.cylerix.framework.download.utils.NoMemoryException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import app.download.model.TaskConfig;
import app.editor.log.AppInfo;
import app.editor.log.DeviceUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

public abstract class DownloadTask implements OkHttpToolkit.DownloadListener<DownloadTask>, DownloadListener {

    /**
     * Defaults to "0" when empty; names both files and forms the cancel key.
     */
    public String taskId;
    public String url;
    /**
     * Set by execute; progress measures elapsed milliseconds from it.
     */
    public long startTime;
    public long downloadedBytes;
    public long totalBytes;
    public long percent;
    /**
     * Bytes per millisecond of newly transferred data, excluding resumed bytes.
     */
    public long speed;
    public long elapsed;
    /**
     * Last failure, reset by execute and overwritten by onFinished.
     */
    public Throwable error = null;
    public boolean cancelled = false;
    /**
     * Receives progress, error and completion after the task's own hooks run.
     */
    public DownloadListener listener;
    public File targetFile;
    /**
     * Partial data goes here and is renamed to targetFile only after a successful transfer.
     */
    public File tempFile;
    public Context context;

    @Override
    public boolean shouldResume(OkHttpToolkit.DownloadRequest<DownloadTask> request, long contentLength, long resumeSize) {
        // Example: 700 bytes still to fetch after 300 resumed give a total of 1000.
        totalBytes = contentLength + resumeSize;
        if (totalBytes == 0) {
            // A zero total is reported to both the hook and the listener with whatever error
            // holds, which is null right after execute.
            onError(this, error);
            if (listener != null) {
                listener.onError(this, error);
            }
            return false;
        }
        long sdcardAvailableSize = FileUtils2.getAvailableSdcardSize();
        // Only the bytes not yet on disk must fit: 1000 total minus a 300-byte partial file needs
        // 700 free.
        if (totalBytes - tempFile.length() > sdcardAvailableSize) {
            error = new NoMemoryException("SD card no memory.");
            onFinished(request, false, error, false);
            return false;
        }
        return true;
    }

    @Override
    public void onProgress(DownloadTask task) {
        TaskConfig config = createEvent(0);
        config.tag = task.getSpeed() + "kbps | " + task.getDownloadedBytes() + " / " + task.getTotalBytes();
        config.length = task.getPercent();
        config.filePath = task.getUrl();
        org.greenrobot.eventbus.EventBus.getDefault().post(config);
    }

    @Override
    public void onProgress(OkHttpToolkit.DownloadRequest<DownloadTask> request, long contentLength, long resumeSize, long increaseSize) {
        // Example: 500 of 1000 bytes with 300 resumed after 100 ms give 50 percent and speed (500
        // - 300) / 100 = 2; Math.max keeps a zero elapsed time from dividing by zero.
        long lElapsed = elapsed = System.currentTimeMillis() - startTime;
        downloadedBytes = increaseSize;
        percent = 100 * increaseSize / contentLength;
        speed = (increaseSize - resumeSize) / Math.max(1, lElapsed);
        onProgress(this);
        if (listener != null) {
            listener.onProgress(this);
        }
    }

    @Override
    public void onFinished(OkHttpToolkit.DownloadRequest<DownloadTask> request, boolean success, Throwable error, boolean cancelled) {
        // The rename result is not checked, and doDownload runs after it so the subclass sees the
        // target file. A throw from doDownload turns success into failure. Cancelled transfers
        // take the error path, so the manager drops them from its running list.
        this.cancelled = cancelled;
        this.error = error;
        if (success && !cancelled && this.error == null) {
            tempFile.renameTo(targetFile);
            try {
                doDownload();
            } catch (Throwable e) {
                success = false;
                this.error = e;
            }
        }

        if (success && !this.cancelled && this.error == null) {
            this.onComplete(this);
            notifyFinished();
        } else {
            UiLogger.logError("DownloadService Download failed." + (this.error == null ? "" : this.error.getMessage()));
            this.onError(this, this.error);
            if (listener != null) {
                listener.onError(this, this.error);
            }
        }
    }

    public void initialize(Context context, String taskId, String url, DownloadListener listener) throws MalformedURLException {
        // Constructing a URL only checks its form and throws before any field is set. With id "42"
        // and suffix ".mp4" the files are "42.mp4" and "42.download"; the suffix is joined with no
        // separator.
        new URL(url);
        if (TextUtils.isEmpty(taskId)) {
            taskId = "0";
        }
        this.url = url;
        this.listener = listener;
        this.taskId = taskId;
        String type = getFileSuffix();
        String dir = getDirectory();
        targetFile = new File(dir, taskId + type);
        tempFile = new File(dir, taskId + ".download");
        this.context = AppInfo.getAppContext(context);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void notifyFinished() {
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    /**
     * Returns a fresh event keyed to DownloadTask.class; onProgress fills its fields, while
     * finishTask posts it as created.
     */
    public TaskConfig createEvent(int code) {
        TaskConfig config = new TaskConfig(DownloadTask.class);
        getUrl();
        return config;
    }

    public void execute() {
        // Clears the flags a paused or earlier run left behind. With no network the failure goes
        // through onFinished, so the listener still hears of it.
        startTime = System.currentTimeMillis();
        cancelled = false;
        error = null;
        OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest<>();
        request.url = url;
        request.target = tempFile;
        request.overwrite = false;
        request.readTimeout = 30 * 1000;
        request.taskId = getTaskKey();
        UiLogger.logDebug("DownloadTask", "doInBackground:" + url);
        if (!DeviceUtil.isNetworkConnected(context)) {
            error = new NetworkErrorException("Network blocked.");
            onFinished(request, false, error, false);
            return;
        }
        OkHttpToolkit.download(request, this);
    }

    public void cancel() {
        // The flag is set before the request is cancelled under the same key execute used.
        cancelled = true;
        OkHttpToolkit.cancel(getTaskKey());
    }

    public void cancelAndDelete() {
        cancel();
        // Removes both files, so a later download starts from zero bytes.
        FileUtils2.deleteFileOrDir(tempFile);
        FileUtils2.deleteFileOrDir(targetFile);
    }

    public boolean isResumable() {
        // Consulted by the manager's enqueue and removeTask; an override returning false keeps the
        // task from being queued.
        return true;
    }

    // Key under which the running request can be cancelled.
    public final String getTaskKey() {
        // Id "42" gives "task_DownloadTask42"; the fixed class name means every subclass with the
        // same id shares one key.
        return "task_" + DownloadTask.class.getSimpleName() + taskId;
    }

    public abstract void doDownload() throws Throwable;

    public abstract String getFileSuffix();

    public abstract String getDirectory();

    public long getPercent() {
        return percent;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getSpeed() {
        return speed;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onError(DownloadTask task, Throwable error) {

    }

    @Override
    public void onComplete(DownloadTask task) {

    }
}
