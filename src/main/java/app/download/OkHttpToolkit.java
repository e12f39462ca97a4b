package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File downloads over OkHttp on a small thread pool. A request resumes a partial target file
 * unless overwrite is set; listeners are called on the download thread.
 */
public final class OkHttpToolkit {

    /** One download: url to target, keyed by taskId for cancel; size is a caller's tag. */
    public static class DownloadRequest<T> {
        public String url;
        public File target;
        public String taskId;
        public long size;
        public boolean overwrite = true;
        public int readTimeout = 15 * 1000;
        public T data;
    }

    public interface DownloadListener<T> {
        /**
         * Called once the server answered: contentLength is what it will send, resumeSize what the
         * target already holds. False stops the download without a further callback.
         */
        boolean shouldResume(DownloadRequest<T> request, long contentLength, long resumeSize);

        /** total is the whole file size, resumeSize the bytes held at the start, done the bytes held now. */
        void onProgress(DownloadRequest<T> request, long total, long resumeSize, long done);

        void onFinished(DownloadRequest<T> request, boolean success, Throwable error, boolean cancelled);
    }

    public abstract static class SimpleDownloadListener<T> implements DownloadListener<T> {
        @Override
        public boolean shouldResume(DownloadRequest<T> request, long contentLength, long resumeSize) {
            return true;
        }

        @Override
        public void onProgress(DownloadRequest<T> request, long total, long resumeSize, long done) {
        }
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    private static final Map<String, Call> calls = new ConcurrentHashMap<>();
    /** Tasks still waiting in the pool; TRUE once cancel was asked for before they started. */
    private static final Map<String, Boolean> queued = new ConcurrentHashMap<>();

    public static <T> void download(DownloadRequest<T> request, DownloadListener<T> listener) {
        if (request.taskId != null) {
            queued.put(request.taskId, Boolean.FALSE);
        }
        pool.execute(() -> run(request, listener));
    }

    /** Stops the download of that taskId; its listener gets onFinished with cancelled set. */
    public static void cancel(String taskId) {
        if (taskId != null) {
            queued.replace(taskId, Boolean.FALSE, Boolean.TRUE);
        }
        Call call = taskId == null ? null : calls.get(taskId);
        if (call != null) {
            call.cancel();
        }
    }

    private static <T> void run(DownloadRequest<T> request, DownloadListener<T> listener) {
        File target = request.target;
        long resume = !request.overwrite && target.exists() ? target.length() : 0;
        Request.Builder builder = new Request.Builder().url(request.url);
        if (resume > 0) {
            builder.header("Range", "bytes=" + resume + "-");
        }
        Call call = client.newBuilder().readTimeout(request.readTimeout, TimeUnit.MILLISECONDS).build()
                .newCall(builder.build());
        String key = request.taskId != null ? request.taskId : request.url;
        calls.put(key, call);
        if (Boolean.TRUE.equals(queued.remove(key))) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url);
            }
            if (response.code() != 206) {
                resume = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            if (!listener.shouldResume(request, length, resume)) {
                return;
            }
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            long total = length < 0 ? -1 : length + resume;
            long done = resume;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target, resume > 0)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    listener.onProgress(request, total < 0 ? done : total, resume, done);
                }
            }
            listener.onFinished(request, true, null, false);
        } catch (IOException e) {
            listener.onFinished(request, false, e, call.isCanceled());
        } finally {
            calls.remove(key);
        }
    }
}
