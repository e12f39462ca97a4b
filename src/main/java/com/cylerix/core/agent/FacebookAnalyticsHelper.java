/*
 * Lazily created singleton around one Facebook AppEventsLogger. init creates the logger once.
 * onEvent(Context, String) initializes on demand, while onEvent(String) discards events until some
 * earlier init call has run.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

public class FacebookAnalyticsHelper {
    private AppEventsLogger logger;
    /**
     * Shared by all callers and set on the first getInstance call.
     */
    private static FacebookAnalyticsHelper mInstance;

    public static FacebookAnalyticsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookAnalyticsHelper();
        }
        return mInstance;
    }

    public void init(Context context) {
        // The null check makes init idempotent: later calls keep the first logger and the context
        // it was built with.
        if (logger == null) {
            if (StartupFlags.initialized) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            logger = AppEventsLogger.newLogger(context);
        }
    }

    public void onEvent(Context context, String name) {
        init(context);
        UiLogger.logLink("FacebookAnalyticsHelper:" + name);
        logger.logEvent(name);
    }

    public void onEvent(String name) {
        // With no logger the event is thrown away, not queued for later.
        if (logger == null) {
            return;
        }
        UiLogger.logLink("FacebookAnalyticsHelper:" + name);
        logger.logEvent(name);
    }
}
