/*
 * Logging contract with info, error and warning levels, each taking a tag and a message.
 */
package vdeg.framework;

public interface Logger {
    void logInfo(String tag, String msg);         // info
    void logError(String tag, String msg, Throwable tr); // error
    void logWarning(String tag, String msg);      // warning
}
