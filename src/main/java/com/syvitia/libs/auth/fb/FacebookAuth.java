/*
 * Holds Facebook SDK login objects and, when the observed lifecycle reaches ON_DESTROY, stops
 * profile tracking, unregisters the button's callback and drops the references.
 */
package com.syvitia.libs.auth.fb;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.CallbackManager;
import com.facebook.ProfileTracker;
import com.facebook.login.widget.LoginButton;

@Deprecated
public class FacebookAuth implements LifecycleObserver {

    public ProfileTracker profileTracker;

    public CallbackManager callbackManager;
    public LoginButton loginButton;

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (profileTracker != null) {
            profileTracker.stopTracking();
            profileTracker = null;
        }
        // callbackManager is cleared only inside this branch, because unregistering it needs the
        // button.
        if (loginButton != null) {
            if (callbackManager != null) {
                loginButton.unregisterCallback(callbackManager);
                callbackManager = null;
            }
            loginButton.invalidate();
            loginButton = null;
        }
    }
}
