/*
 * Buffers timestamped log lines and appends them, on one background thread, to daily text files
 * under logDir, starting a new part once a file reaches 1 MiB. log and appendLine queue a line and
 * call flush, which moves the queue into a task; each task writes its batch and then prunes the
 * directory. Nothing is written until setLogDir receives a non-empty path.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsAgent;
import app.editor.log.FileUtils2;
import app.editor.log.StartupFlags;

public class LocalLog {
    public static final long retentionMillis = TimeUnit.DAYS.toMillis(30);
    public static String logDir;
    public static boolean enabled = false;
    /**
     * Shared between callers and guarded by synchronizing on itself; flush empties it into each
     * write task.
     */
    public final ArrayList<String> pendingLines = new ArrayList();
    /**
     * A single worker thread runs batches in submission order, so lines reach the file in the
     * order they were flushed.
     */
    public final ExecutorService writer = Executors.newSingleThreadExecutor();
    
    public static class SingletonHolder{
        public static final LocalLog INSTANCE = new LocalLog();
        
        public static LocalLog getInstance(){
            return INSTANCE;
        }
    }
    
    public static LocalLog getInstance(){
        return SingletonHolder.getInstance();
    }
    
    /**
     * SimpleDateFormat is not thread-safe, so each calling thread gets its own instance for line
     * timestamps.
     */
    public final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
    };
    
    public static void cleanOldFiles() {
        try {
            File dir = new File(logDir);
            if (!dir.isDirectory()) {
                return;
            }
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            // Sorts newest first; null entries go to the end.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    if (lhs == null) {
                        return 1;
                    }
                    if (rhs == null) {
                        return -1;
                    }
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                }
            });
            
            //文件最大保存30天
            long retentionDate = System.currentTimeMillis();
            int count = 0;
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                // Deletes every file past the ten newest, plus any file at least 30 days old. For
                // example, with 12 files, the 11th and 12th newest are removed regardless of age.
                if (count++ >= 10 || retentionDate - file.lastModified() >= retentionMillis) {
                    file.delete();
                }
            }
        } catch (Throwable ignored) {
        }
    }
    
   //获取日志文件，每段不超过1M,超过1M会创建新的文件
    public static File getLogFile(int part) {
        String date = todayDate();
        String name = part == 0 ? date + ".txt" : date + "_" + part + ".txt";
        File file = new File(logDir, name);
        // Recurses to the next part while a file has reached 1 MiB: if the date's .txt and _1.txt
        // are both full, _2.txt is returned. The size check happens before the append, so a part
        // can end slightly over 1 MiB.
        return FileUtils2.getFileSize(file) >= 1 * 1024 * 1024 ? getLogFile(part+1) : file;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void setLogDir(String pathName) {
        logDir = pathName;
        // A null or empty path disables writing, without removing earlier files.
        enabled =  !TextUtils.isEmpty(pathName);
    }
    
    public static String todayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Dates follow the time zone reported by AnalyticsAgent, so daily rollover follows that
        // zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone(AnalyticsAgent.getInstance().getTimeZone()));
        return dateFormat.format(System.currentTimeMillis());
    }
    
    public static void writeToFile(String content) {
        if (isEnabled()) {
            try {
                FileUtils2.appendStringToFile(getLogFile(0), content);
            } catch (Throwable ignored) {
            }
        }
    }
    
    public void log(String content){
        if(TextUtils.isEmpty(content)) return;
        // Logcat output is skipped until StartupFlags.initialized is true, but the line is still
        // queued for the file.
        if(StartupFlags.initialized) Log.i("LocalLog", content);
        appendLine(content);
    }

    public final void appendLine(String line) {
        synchronized (pendingLines) {
            String record = dateFormat.get().format(System.currentTimeMillis()) + "  " + line;
            pendingLines.add(record);
        }
        this.flush();
    }

    public final void flush() {
        List<String> lines = null;
        synchronized (pendingLines) {
            int size = pendingLines.size();
            if (size > 0) {
                // Copies and clears the queue under the lock, so callers can keep appending while
                // the write runs; the task owns the copy.
                lines = new ArrayList<>(pendingLines);
                pendingLines.clear();
            }
        }
        if (lines != null && lines.size() > 0) {
            final List<String> finalLines = lines;
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Starts with a newline, so each batch begins on a fresh line in the file.
                        StringBuilder stringBuilder = new StringBuilder("\n");
                        for (String record : finalLines) {
                            stringBuilder.append(record).append("\n");
                        }
                        finalLines.clear();
                        writeToFile(stringBuilder.toString());
                        cleanOldFiles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
