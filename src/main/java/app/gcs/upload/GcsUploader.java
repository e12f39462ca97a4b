/*
 * Uploads a local file through the gotev UploadService after getting an upload token from the
 * server. upload decides between two background paths based on the cached token and its expiry.
 * fetchToken requests with apply_token "1" and caches the token; uploadFileWithToken requests with
 * apply_token "0" and leaves the cache untouched. Both paths end in handleTokenData.
 * handleTokenData either reports the URL of a file the server already has, or starts a PUT upload
 * authorised with the cached token. After a completed upload, reportUploaded posts the result to
 * /file/success. The delegates map tracks running uploads by ID, and entries are removed on error,
 * on cancel, or once the report has been sent.
 */
package app.gcs.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.common.gcs.model.TokenResponse;
import com.syvitia.common.gcs.model.TokenResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.editor.log.AppInfo;
import app.editor.log.UiLogger;
import app.http.HttpUtils;

import bolts.Task;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

/**
 * GCS上传文件的工具类
 */
public class GcsUploader {
    /**
     * Prefix for the /file/token and /file/success endpoints.
     */
    public String baseUrl;
    public Context context;
    public UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
    /**
     * Synchronized because it is written from the thread that starts an upload, from upload
     * callbacks, and from the background report task.
     */
    public Map<String, UploadStatusDelegate> delegates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Null until set. When it is null, SignedParams adds no extra params, applies no exclusions
     * beyond "content", and buildRequest adds no extra headers.
     */
    public GcsRequests.ParamProvider paramProvider;

    public GcsUploader(final Context context,
                       final String baseUrl) {
        this.context = AppInfo.getAppContext(context);
        this.baseUrl = baseUrl;
        // This is a static on UploadService, so it changes the namespace for every user of the
        // service in the process.
        UploadService.NAMESPACE = "com.example.common.gcs";
    }

    public void resetParamProvider() {
        // The default provider adds nothing, but it excludes apply_token, file_key and name from
        // the signature.
        setParamProvider(new DefaultParamProvider());
    }

    public void setParamProvider(GcsRequests.ParamProvider paramProvider) {
        this.paramProvider = paramProvider;
    }

    public interface UploadCallback {
        void onUploadStarted(String tagId);

        void onUploadProgress(String tagId, long uploadedBytes, long totalBytes);

        void onUploadFailed(String tagId, String errorMessage);

        void uploadSuccess(String tagId, String fileUrl);
    }

    /**
     * 上传文件到GCS
     *
     * @param localFilePath 要上传的文件本地路径
     * @param key           签名密钥，用于申请上传Token
     * @param callback      上传结果回调
     */
    public void upload(
            final String key,
            final String localFilePath,
            UploadCallback callback) {
        // tokenExpiry is compared directly with currentTimeMillis, so the server's expire value is
        // treated here as epoch milliseconds. A missing or expired token takes the fetching path.
        if (token == null || System.currentTimeMillis() > tokenExpiry) {
            fetchTokenAndUpload(key, localFilePath, callback);
        } else {
            uploadWithCachedToken(key, localFilePath, callback);
        }
    }

    public final void uploadWithCachedToken(final String key, final String localFilePath, UploadCallback callback) {
        // Runs on a bolts background thread. The returned Task is discarded, so an exception
        // thrown inside is only recorded on that task.
        Task.callInBackground(() -> uploadFileWithToken(localFilePath, key, callback));
    }

    public final void fetchTokenAndUpload(final String key, final String localFilePath, UploadCallback callback) {
        // continueWith runs whether fetchToken returned normally or threw.
        Task.callInBackground(() -> fetchToken(localFilePath, key))
                .continueWith(task -> onTokenFetched(callback, key, localFilePath, task));
    }

    private Object onTokenFetched(UploadCallback callback, String key, String localFilePath, Task task) throws Exception {
        // A faulted task and a null return both give null here, and both are reported as "Server
        // error".
        TokenResponse tokenResponse = (TokenResponse) task.getResult();
        if (tokenResponse == null) {
            if (callback != null) {
                callback.onUploadFailed("", "Server error");
            }
            return null;
        }
        handleTokenData(key, localFilePath, callback, tokenResponse.getData());
        return null;
    }

    /**
     * Only fetchToken writes these two fields. handleTokenData reads token for the Authorization
     * header even on the uploadFileWithToken path, which does not refresh it.
     */
    public String token;
    public long tokenExpiry;

    /**
     * If the file does not exist, the callback is never called and the method simply returns null.
     * Otherwise the SHA-256 hex of the content is sent as file_key.
     */
    private TokenResponse uploadFileWithToken(String localFilePath, String key, final UploadCallback callback) throws Exception {
        File file = new File(localFilePath);
        if (file.exists()) {
            String fileName = file.getName();
            String sha256Hex = GcsRequests.sha256Hex(new FileInputStream(file));
            long size = file.length();
            TokenResponse tokenResponse = GcsRequests.requestNewToken(context, baseUrl, sha256Hex, fileName, size, key, paramProvider);
            if (tokenResponse != null && tokenResponse.getCode() == 0) {
                handleTokenData(key, localFilePath, callback, tokenResponse.getData());
            } else if (callback != null) {
                callback.onUploadFailed("", "Server error");
            }
        }
        return null;
    }

    /**
     * The token check is repeated because the cache may have changed since upload() ran. If the
     * token is valid by then, or the file is missing, the request fails, or the code is not 0, the
     * method returns null. onTokenFetched then reports "Server error".
     */
    private TokenResponse fetchToken(String localFilePath, String key) throws Exception {
        if (token == null || System.currentTimeMillis() > tokenExpiry) {
            File file = new File(localFilePath);
            if (file.exists()) {
                String fileName = file.getName();
                String sha256Hex = GcsRequests.sha256Hex(new FileInputStream(file));
                long size = file.length();

                TokenResponse tokenResponse = GcsRequests.requestExistingToken(context, baseUrl, sha256Hex, fileName, size, key, paramProvider);
                if (tokenResponse == null) {
                    UiLogger.logDebug("UploadToGCS", "gcs get Token error");
                } else if (tokenResponse.getCode() == 0) {
                    TokenResponseData data = tokenResponse.getData();
                    // Both fields are updated only on code 0, so a failed reply leaves the
                    // previous cache in place.
                    tokenExpiry = data.getExpire();
                    token = data.getToken();
                    return tokenResponse;
                }
            }
        }
        return null;
    }

    public final void handleTokenData(final String key, final String localFilePath, final UploadCallback callback, final TokenResponseData data) {
        if (data.getExist() == 1) {
            if (callback != null) {
                final String domain = data.getDomain();
                final String path = data.getPath();
                if (path == null || domain == null) {
                    callback.onUploadFailed("", "server error");
                    return;
                }
                if (path.contains(domain)) {
                    callback.uploadSuccess("", path);
                    return;
                }
                callback.uploadSuccess("", joinPath(domain, path));
            }
            return;
        }
        // The same URL is the PUT target and the value later passed to uploadSuccess.
        final String url = joinPath(data.getDomain(), data.getPath());
        OkHttpClient client = HttpUtils.getClient();
        // Replaces the static HTTP stack of UploadService for every upload, using the shared
        // OkHttp client.
        UploadService.HTTP_STACK = new OkHttpStack(client);
        try {
            final UploadStatusDelegate uploadStatusDelegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    if (callback != null) {
                        callback.onUploadProgress(uploadInfo.getUploadId(), uploadInfo.getUploadedBytes(), uploadInfo.getTotalBytes());
                    }
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, final ServerResponse serverResponse, Exception exception) {
                    if (callback != null) {
                        callback.onUploadFailed(uploadInfo.getUploadId(), "Upload Failed");
                    }
                    delegates.remove(uploadInfo.getUploadId());
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, final ServerResponse serverResponse) {
                    if (callback != null) {
                        callback.uploadSuccess(uploadInfo.getUploadId(), url);
                    }
                    // The report runs off the callback thread. It hashes the file again and sends
                    // data.getPath(). The delegate is removed only after the report, so the count
                    // logged below still includes this upload.
                    Task.callInBackground(() -> reportUploaded(localFilePath, context, data, key, uploadInfo));

                    UiLogger.logDebug("UploadToGCS", "left:" + delegates.size());
                }

                private Object reportUploaded(String localFilePath, Context context, TokenResponseData data, String key, UploadInfo uploadInfo) throws Exception {
                    String sha256Hex = GcsRequests.sha256Hex(new FileInputStream(localFilePath));
                    long size = new File(localFilePath).length();
                    GcsRequests.reportUploadedFile(context, baseUrl, sha256Hex, data.getPath(), size, key, paramProvider);
                    delegates.remove(uploadInfo.getUploadId());
                    return null;
                }

                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {
                    if (callback != null) {
                        callback.onUploadFailed(uploadInfo.getUploadId(), "Upload Cancelled");
                    }
                    delegates.remove(uploadInfo.getUploadId());
                }
            };
            // The raw file is sent as the PUT body, with the cached token as a bearer credential.
            BinaryUploadRequest binaryUploadRequest
                    = new BinaryUploadRequest(context, url)
                    .setMethod("PUT")
                    .addHeader("Authorization", "Bearer " + token)
                    .setFileToUpload(localFilePath)
                    .setNotificationConfig(notificationConfig)
                    .setDelegate(uploadStatusDelegate);

            final String uploadID = binaryUploadRequest.startUpload();

            // The map is keyed by the ID that startUpload returns, which is the same uploadId the
            // delegate callbacks use for removal.
            delegates.put(uploadID, uploadStatusDelegate);
            if (callback != null) {
                callback.onUploadStarted(uploadID);
            }
        } catch (Exception ex) {
            Log.e("UploadToGCS", ex.getMessage(), ex);
            if (callback != null) {
                callback.onUploadFailed("", "Upload Failed");
            }

        }
    }

    public static String joinPath(String domain, String path) {
        // An empty domain or path returns domain unchanged, including null.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(path)) {
            return domain;
        }
        String finalUrl;
        //防止domain和path中间少了/
        if (domain.charAt(domain.length() - 1) == '/' || path.charAt(0) == '/') {
            finalUrl = domain + path;
        } else {
            finalUrl = domain + "/" + path;
        }
        return finalUrl;
    }

    /**
     * getParams returns getHeaders, which is null, so this provider contributes no params and no
     * headers.
     */
    public static class DefaultParamProvider implements GcsRequests.ParamProvider {
        @Override
        public Map<String, String> getParams() {
            return getHeaders();
        }

        @Override
        public Map<String, String> getHeaders() {
            return null;
        }

        @Override
        public boolean isSignExcluded(String key) {
            return "apply_token".equals(key)
                    || "file_key".equals(key)
                    || "name".equals(key);
        }
    }
}
