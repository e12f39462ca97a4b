// Stand-in for the Facebook SDK (com.facebook.android:facebook-core is not served): the SDK
// settings that the app changes.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;

/**
 * Unlike the real SDK, sdkInitialize loads no app configuration; it only keeps the application
 * context.
 */
public class FacebookSdk {
    private static final EnumSet<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static boolean debugEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }
}
