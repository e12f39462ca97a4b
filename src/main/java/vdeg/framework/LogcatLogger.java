/*
 * Forwards logger calls to the Android log, using warning level for both info and warning
 * messages.
 */
package vdeg.framework;

import android.util.Log;

public class LogcatLogger implements Logger {
    @Override
    public void logInfo(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void logError(String tag, String msg, Throwable t) {
        // Log.e appends the throwable's stack trace to the entry.
        Log.e(tag, msg, t);
    }

    @Override
    public void logWarning(String tag, String msg) {
        // Warnings are written at warning level.
        Log.w(tag, msg);
    }
}
