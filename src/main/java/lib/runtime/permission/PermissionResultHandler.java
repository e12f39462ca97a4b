package lib.runtime.permission;

import android.app.Activity;

import app.runtime.permission.PermissionRequest;

/**
 * Hands an activity's permission answer to the PermissionRequest that asked under that code.
 */
public final class PermissionResultHandler {

    public static void handle(Activity activity, int requestCode, int[] grantResults) {
        PermissionRequest request = PermissionRequest.takePending(activity, requestCode);
        if (request != null) {
            request.onRequestResult();
        }
    }
}
