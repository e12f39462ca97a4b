/*
 * Serves a WebView file request by taking the page's ValueCallback, asking for storage permission,
 * opening a media picker through AdManager.showRewardVideo, and turning the picker's result into
 * Uris for that callback. Builder picks one of two callback styles, a single Uri or a Uri array,
 * and setting one clears the other. openChooserOnUiThread moves onto the UI thread, and
 * openChooser reads the accepted MIME types to choose the image and video flags. onActivityResult,
 * for request code 1000, parses the returned paths or clip data. Denial, cancel or an unknown
 * result code all end in resetCallbacks, which hands null to the pending callback so the request
 * completes.
 */
package app.web.upload;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.just.agentweb.AgentWebUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ads.AdManager;
import app.permission.PermissionUtils;

public class FileChooser {
    public static final String TAG = "i";

    /**
     * Set from Builder.multiple: true sends results to uriArrayCallback, false to uriCallback.
     */
    public boolean useArrayCallback = false;
    /**
     * When true, cancellations go to callbackHolder instead of the Uri callbacks.
     */
    public boolean useHandler = false;
    public boolean singleSelect = false;

    public android.webkit.ValueCallback<Uri> uriCallback;
    public android.webkit.ValueCallback<Uri[]> uriArrayCallback;
    public android.app.Activity activity;
    /**
     * Bounds passed with every picker launch; they stay 0 unless setSize is called first.
     */
    public int maxWidth;
    public int maxHeight;
    public WebChromeClient.FileChooserParams fileChooserParams;
    public WeakCallback callbackHolder;

    public FileChooser(Builder builder) {
        this.activity = builder.activity;
        this.uriCallback = builder.uriCallback;
        this.uriArrayCallback = builder.uriArrayCallback;
        useArrayCallback = builder.multiple;
        useHandler = builder.useHandlerFlag;
        fileChooserParams = builder.fileChooserParams;
        if (useHandler) {
            // Wrapped weakly so this chooser does not keep the handler callback alive.
            callbackHolder = WeakCallback.wrap(builder.handlerCallback);
        }

        String acceptType = builder.acceptType;
        Handler.Callback handlerCallback = builder.handlerCallback;
    }

    private void retryOpenChooser() {
        openChooserOnUiThread();
    }

    private void openAlbumPicker(boolean imageFlag, boolean videoFlag) {
        // Launches the picker with request code 1000, the same code onActivityResult filters on.
        AdManager.showRewardVideo(activity, imageFlag, videoFlag, maxWidth,
                maxHeight, false, 1000);
    }

    private void onAlbumDenied() {
        resetCallbacks();
    }

    private void openAllMedia() {
        AdManager.showRewardVideo(activity, true, true, maxWidth,
                maxHeight, false, 1000);
    }

    private void onAllMediaDenied() {
        resetCallbacks();
    }

    public static Builder newBuilder(Activity activity) {
        Builder builder = new Builder();
        builder.activity(activity);
        return builder;
    }

    public static final class Builder {
        public Activity activity;
        public ValueCallback<Uri> uriCallback;
        public ValueCallback<Uri[]> uriArrayCallback;
        public boolean multiple = false;
        public boolean useHandlerFlag = false;
        public String acceptType = "*/*";
        public WebChromeClient.FileChooserParams fileChooserParams;

        public Handler.Callback handlerCallback;

        public Builder() {
        }

        public Builder acceptType(String accept) {
            this.acceptType = accept;
            return this;
        }

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder fileChooserParams(WebChromeClient.FileChooserParams fileChooserParams) {
            this.fileChooserParams = fileChooserParams;
            return this;
        }

        public Builder uriCallback(ValueCallback<Uri> valueCallback) {
            this.uriCallback = valueCallback;
            // Choosing the single-Uri style switches off array mode and handler mode and drops any
            // array callback, so whichever style is set last wins.
            this.multiple = false;
            this.useHandlerFlag = false;
            this.uriArrayCallback = null;
            return this;
        }

        public Builder uriArrayCallback(ValueCallback<Uri[]> uriCallbackArray) {
            this.uriArrayCallback = uriCallbackArray;
            this.multiple = true;
            this.uriCallback = null;
            this.useHandlerFlag = false;
            return this;
        }

        public FileChooser build() {
            return new FileChooser(this);
        }
    }

    /**
     * A null result becomes an empty array, and the callback is then cleared so it fires at most
     * once; with single true nothing is delivered here.
     */
    public final void deliverUriArray(Uri[] uris, boolean single) {
        if (uriArrayCallback == null) {
            return;
        }
        if (!single) {
            uriArrayCallback.onReceiveValue(uris == null ? new Uri[0] : uris);
            uriArrayCallback = null;
        }
    }

    public final void deliverSingleUri(Intent intent) {
        // With no intent the callback receives Uri.EMPTY but is not cleared.
        if (intent == null) {
            if (uriCallback != null) {
                uriCallback.onReceiveValue(Uri.EMPTY);
            }
            return;
        }

        Uri[] uri = parseResultUris(intent);
        Log.i(TAG, "belowLollipopUriCallback  -- >uri:" + uri + "  mUriValueCallback:" + uriCallback);
        // Only the first parsed Uri is passed on; if none parse, the callback stays pending.
        if (uriCallback != null && uri != null && uri.length > 0) {
            uriCallback.onReceiveValue(uri[0]);
            uriCallback = null;
        }
    }

    public void resetCallbacks() {
        // Handler mode reports the cancel as a message with a null path and leaves the Uri
        // callbacks untouched.
        if (useHandler) {
            callbackHolder.notifyMessage(null);
            return;
        }

        // Passing null completes the pending WebView request as a cancel, and clearing the field
        // stops a later call from answering it twice.
        if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }

        if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(null);
            uriArrayCallback = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "request:" + requestCode + "  result:" + resultCode + "  data:" + data);
        // Results for other request codes belong to other callers and are ignored.
        if (1000 != requestCode) {
            return;
        }

        // A missing intent is treated like a cancel, even with RESULT_OK.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            resetCallbacks();
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                // Handler mode returns without answering the request from here.
                if (useHandler) {
                    return;
                } else if (useArrayCallback) {
                    Uri[] uris = singleSelect ?
                            new Uri[]{data.getParcelableExtra("KEY_URI")} : parseResultUris(data);
                    deliverUriArray(uris, singleSelect);
                } else {
                    // With no single-Uri callback there is nothing to answer, so any remaining
                    // array callback is reset instead.
                    if (uriCallback == null) {
                        resetCallbacks();
                        return;
                    }
                    if (singleSelect) {
                        uriCallback.onReceiveValue(data.getParcelableExtra("KEY_URI"));
                    } else {
                        deliverSingleUri(data);
                    }
                }
                break;
            default:
                resetCallbacks();
                break;
        }
    }

    public void openChooserOnUiThread() {
        // Off the UI thread the call is reposted through retryOpenChooser, which re-enters here on
        // the UI thread.
        if (!AgentWebUtils.isUIThread()) {
            AgentWebUtils.runInUiThread(this::retryOpenChooser);
            return;
        }
        openChooser();
    }

    public final void openChooser() {
        if (useArrayCallback) {
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
                boolean image = false;
                boolean video = false;
                for (String typeTmp : fileChooserParams.getAcceptTypes()) {
                    Log.i(TAG, "typeTmp:" + typeTmp);
                    if (TextUtils.isEmpty(typeTmp)) {
                        continue;
                    }
                    if (typeTmp.contains("*/")) {
                        image = true;
                        video = true;
                        continue;
                    }

                    if (typeTmp.contains("image/")) {
                        image = true;
                        continue;
                    }

                    if (typeTmp.contains("video/")) {
                        video = true;
                        continue;
                    }

                }
                final boolean showImage = image;
                final boolean showVideo = video;
                // The flags are copied to finals for the lambda; on denial the pending callback is
                // reset.
                PermissionUtils.requestStoragePermissionWithFallback(this.activity,
                        () -> openAlbumPicker(showImage, showVideo),
                        this::onAlbumDenied);
                return;
            }
        }
        // Single-Uri mode, or a request with no accept types, asks for images and videos together.
        PermissionUtils.requestStoragePermissionWithFallback(this.activity,
                this::openAllMedia,
                this::onAllMediaDenied);
    }

    public final Uri[] parseResultUris(Intent intent) {
        if (intent == null) {
            return null;
        }
        // File paths under album_result take priority over clip data, and each path is turned into
        // a file Uri.
        ArrayList<String> uris = intent.getStringArrayListExtra("album_result");

        if (uris != null && uris.size() > 0) {
            Uri[] paths = new Uri[uris.size()];
            for (int i = 0; i < uris.size(); i++) {
                paths[i] = Uri.fromFile(new File(uris.get(i)));
            }
            return paths;
        }

        Uri[] results = null;
        // Otherwise take the uris from the clip data
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            results = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                results[i] = clipData.getItemAt(i).getUri();
            }
        }
        // Returns null, not an empty array, when neither source has entries.
        return results;
    }

    public void setSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public static class WeakCallback {
        public WeakReference<Handler.Callback> callbackRef = null;

        public WeakCallback(Handler.Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        public static WeakCallback wrap(Handler.Callback callback) {
            return new WeakCallback(callback);
        }

        public void notifyMessage(String path) {
            // If the callback has been collected, nothing is sent.
            if ((callbackRef != null) && (callbackRef.get() != null)) {
                Message message = Message.obtain();
                message.obj = path;
                // Every message sent from here carries this fixed what value for the receiving
                // handler callback.
                message.what = 2077613503;
                callbackRef.get().handleMessage(message);
            }
        }
    }
}
