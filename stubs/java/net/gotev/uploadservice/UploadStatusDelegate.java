// Stand-in for Android Upload Service 3.x (net.gotev.uploadservice; 3.3 is served but needs the pre-AndroidX support library, and uploadservice-okhttp is not served):
// told of an upload's progress and end, on the main thread.
package net.gotev.uploadservice;

import android.content.Context;

public interface UploadStatusDelegate {
    void onProgress(Context context, UploadInfo uploadInfo);

    void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

    void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(Context context, UploadInfo uploadInfo);
}
