// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// a dialog that is started for a result and reports it to the registered callback.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    protected final Activity activity;
    private final int requestCode;
    protected FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(resultFrom(data));
            } else {
                callback.onCancel();
            }
        });
    }

    /** The intent that shows the content, or null when it cannot be shown here. */
    protected abstract Intent createIntent(CONTENT content);

    protected abstract RESULT resultFrom(Intent data);

    public boolean canShow(CONTENT content) {
        Intent intent = createIntent(content);
        return intent != null && intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public void show(CONTENT content) {
        if (!canShow(content)) {
            if (callback != null) {
                callback.onError(new FacebookException("Facebook is not installed"));
            }
            return;
        }
        activity.startActivityForResult(createIntent(content), requestCode);
    }
}
