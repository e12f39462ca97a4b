/*
 * Buffers timestamped log lines in memory, echoes each to Android Log, and appends them in batches
 * to a file on one background thread. Callers supply a Context through setContext and the folder
 * and file paths through setLogPaths. Each add takes the logBuffer lock, then calls flushBuffer,
 * which runs at most once every 5 seconds. A flush hands the whole buffer to the executor, which
 * appends it to logFilePath, rotates the file past 1 MB, and now and then deletes old files in
 * logDir. The cleanup start time is kept in SharedPreferences, so it survives restarts only when a
 * Context has been set.
 */
package app.editor.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UiLogger {
    public static Context context;

    public static String logDir;
    public static String logFilePath;

    public static long startTime = 0;

    /**
     * The buffer is shared by all threads. Every read and write is done inside synchronized
     * (logBuffer).
     */
    public static final ArrayList<String> logBuffer = new ArrayList<>();
    public static long lastFlushTime = 0;
    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance instead of
     * sharing one.
     */
    public static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }

    };

    /**
     * There is a single worker thread, so file writes and cleanups run one at a time in the order
     * they were submitted.
     */
    public final static ExecutorService executor = Executors
            .newSingleThreadScheduledExecutor();

    public static void logLink(String logText) {
        if (TextUtils.isEmpty(logText)) {
            return;
        }
        // logLink, logDebug and logInfo record only after StartupFlags.initialized is set. The
        // error variants record at any time.
        if (StartupFlags.initialized) {
            Log.d("link", logText);
            addToBuffer(logText);
        }
    }

    public static void logDebug(String logTag, String logText) {
        if (TextUtils.isEmpty(logText)) {
            return;
        }

        if (StartupFlags.initialized) {
            Log.d(logTag, logText);

            addToBuffer(logText);
        }
    }

    public static void logInfo(String logTag, String logText) {
        if (TextUtils.isEmpty(logText)) {
            return;
        }

        if (StartupFlags.initialized) {
            Log.i(logTag, logText);
            addToBuffer(logText);
        }
    }

    public static void logError(String logText) {
        if (TextUtils.isEmpty(logText)) {
            return;
        }

        Log.e("link", logText);
        addToBuffer(logText);
    }


    public static long readStartTime(String key) {
        if (context == null) {
            return 0;
        }
        // The key names both the preferences file and the entry in it. Without a Context, 0 is
        // returned, which makes the caller treat it as a first start.
        SharedPreferences perferences = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);

        return perferences.getLong(key, 0);
    }

    public static void saveStartTime(String key, long time) {
        if (context == null) {
            return;
        }
        SharedPreferences perferences = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = perferences.edit();
        edit.putLong(key, time);

        // commit writes synchronously on the calling thread, which here is normally the executor
        // thread.
        edit.commit();
    }

    public static void removeExpiredLogs() {

        if (startTime == 0) {
            // A stored time of 0, or no stored time, means no cleanup baseline exists yet. The
            // current time becomes the baseline and no cleanup happens on this call.
            startTime = readStartTime("uilog_start_time");
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                saveStartTime("uilog_start_time", startTime);
            }
        }

        // 86,400 s × 6 × 1000 = 518,400,000 ms. Before that much time has passed since startTime,
        // the method returns without touching the disk.
        if (System.currentTimeMillis() - startTime < 86400L * 6 * 1000) {// 超过6天才触发清理
            return;
        }

        try {

            // A null logDir makes the File constructor throw. The catch below absorbs this, and
            // startTime is not reset.
            File folder = new File(logDir);

            if (!folder.isDirectory()) {
                return;
            }

            File[] childFiles = folder.listFiles();

            if (childFiles == null || childFiles.length == 0) {
                return;
            }

            // Files last modified more than 3 days ago (259,200,000 ms) are deleted, including the
            // current log file if it has not been written in that time.
            long expiredTime = System.currentTimeMillis() - 3 * 86400L * 1000;

            for (File file : childFiles) {

                if (file == null) {
                    continue;
                }

                if (file.lastModified() < expiredTime) {
                    file.delete();
                }
            }

            // The baseline moves to now, so the next cleanup waits another 6 days.
            startTime = System.currentTimeMillis();
            saveStartTime("uilog_start_time", startTime);
        } catch (Throwable e) {

        }
    }

    public static void logErrorNow(String logText) {
        if (TextUtils.isEmpty(logText)) {
            return;
        }

        Log.e("link", logText);

        // Resetting the flush time lets the flushBuffer call inside addToBuffer pass the 5-second
        // check and write at once.
        lastFlushTime = 0;

        addToBuffer(logText);
    }

    public static void logErrorWithTag(String logTag, String logText) {
        if (TextUtils.isEmpty(logText)) {
            return;
        }
        Log.e(logTag, logText);

        addToBuffer(logTag + " : " + logText);
    }

    public static void addToBuffer(String content) {

        synchronized (logBuffer) {
            String time = dateFormat.get().format(System.currentTimeMillis());
            String output = time + "  " + content;
            logBuffer.add(output);
        }

        flushBuffer();
    }

    public static void flushBuffer() {
        // Lines added within 5 seconds of the last flush stay in logBuffer until a later add
        // passes this check.
        if (System.currentTimeMillis() - lastFlushTime < 5 * 1000) {
            return;
        }
        lastFlushTime = System.currentTimeMillis();

        ArrayList<String> lines;

        synchronized (logBuffer) {
            if (logBuffer.size() > 0) {
                // The lines are copied and cleared under the lock, so the writer thread works on a
                // private list while other threads keep adding.
                lines = new ArrayList<>(logBuffer);
                logBuffer.clear();
            } else {
                return;
            }
        }

        if (lines.size() > 0) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Each batch starts with a newline and puts one line per entry. For
                        // example, two entries give "\n<t1>  a\n<t2>  b\n".
                        StringBuilder builder = new StringBuilder("\n");
                        for (String line : lines) {
                            builder.append(line);
                            builder.append("\n");
                        }
                        lines.clear();
                        writeLog(builder.toString());

                        // Cleanup runs after every written batch, but it does real work only once
                        // the 6-day window has passed.
                        cleanOldLogs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public static void setContext(Context context) {
        UiLogger.context = context;

    }

    public static void setLogPaths(String dirPath, String filePath) {
        logDir = dirPath;
        logFilePath = filePath;
    }

    public static void writeLog(String log) {

        writeToFile(log);
    }

    public static void cleanOldLogs() {
        removeExpiredLogs();
    }

    public static void writeToFile(String log) {

        if (TextUtils.isEmpty(logFilePath)) {
            return;
        }

        try {

            File logFile = new File(logFilePath);

            long fileSize = FileUtils2.getFileSize(logFile);

            // 1024 × 1024 = 1,048,576 bytes. The full file is renamed to logDir/<millis>.txt, and
            // this batch starts a new file at logFilePath.
            if (fileSize >= 1024 * 1024) { // 超过1M的话
                // 需要新建文件
                File renamedFile = new File(logDir, System.currentTimeMillis()
                        + ".txt");

                // The result of renameTo is not checked. If the rename fails, the batch is
                // appended to the old file anyway.
                logFile.renameTo(renamedFile);
                // After the rename, appendStringToFile creates a new file at logFilePath, along
                // with its parent folders, before writing.
                FileUtils2.appendStringToFile(logFile, log);
            } else {

                FileUtils2.appendStringToFile(logFile, log);
            }
        } catch (Throwable e) {
        }

    }
}
