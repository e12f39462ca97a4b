// Stand-in for Android Upload Service 3.x (net.gotev.uploadservice; 3.3 is served but needs the pre-AndroidX support library, and uploadservice-okhttp is not served):
// sends one file as the request body to a URL on a background thread, reporting progress and
// the outcome to the delegate on the main thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class BinaryUploadRequest {
    private final Context context;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String method = "POST";
    private File file;
    private UploadStatusDelegate delegate;

    public BinaryUploadRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public BinaryUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public BinaryUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BinaryUploadRequest setFileToUpload(String path) throws FileNotFoundException {
        File f = new File(path);
        if (!f.isFile()) {
            throw new FileNotFoundException(path);
        }
        file = f;
        return this;
    }

    public BinaryUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        // The config is ignored and no notification is shown, unlike the library, which shows the
        // upload's progress in a notification built from it.
        return this;
    }

    public BinaryUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /** Starts the upload and returns its id. */
    public String startUpload() {
        final String id = UUID.randomUUID().toString();
        final long total = file.length();
        // With no stack set, this stub uses a new OkHttpClient, while the library's default stack
        // is built on HttpURLConnection.
        OkHttpClient client = UploadService.HTTP_STACK != null ? UploadService.HTTP_STACK.getClient() : new OkHttpClient();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        final UploadInfo info = new UploadInfo(id, sent, total);
                        post(() -> delegate.onProgress(context, info));
                    }
                }
            }
        };
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        // The upload runs on a plain thread of this process instead of the library's
        // UploadService, and no code here ever calls onCancelled.
        new Thread(() -> {
            try (Response response = client.newCall(request.build()).execute()) {
                ServerResponse answer = new ServerResponse(response.code(), response.body() == null ? "" : response.body().string());
                UploadInfo info = new UploadInfo(id, total, total);
                if (response.isSuccessful()) {
                    post(() -> delegate.onCompleted(context, info, answer));
                } else {
                    post(() -> delegate.onError(context, info, answer, null));
                }
            } catch (IOException e) {
                post(() -> delegate.onError(context, new UploadInfo(id, 0, total), null, e));
            }
        }, "upload-" + id).start();
        return id;
    }

    private void post(Runnable runnable) {
        if (delegate != null) {
            main.post(runnable);
        }
    }
}
