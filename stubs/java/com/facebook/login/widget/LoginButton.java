// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// a sign-in button; Facebook sign-in is not available here, so it signs nobody in.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;

public class LoginButton extends Button {
    public static final int REQUEST_CODE = 64206;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterCallback(REQUEST_CODE);
    }
}
