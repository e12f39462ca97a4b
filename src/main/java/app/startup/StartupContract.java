/*
 * Declares the startup steps a presenter offers on top of lifecycle listening, plus a callback
 * that reports success or an error code.
 */
package app.startup;

import app.ui.lifecycle.LifecycleListener;

public interface StartupContract extends LifecycleListener {

    interface StartupCallback {
        void onSuccess();
        void onError(int code);
    }

    void loadInitConfig();
    boolean isLoggedIn();
    void initCore();
}
