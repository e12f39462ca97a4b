/*
 * Each scan call walks external storage recursively on a new thread and gathers font paths into a
 * set. It stores the set as JSON in ConfigMng, together with a finished flag and a timestamp, then
 * posts the listener call to the main looper. The attached activity only controls delivery: if it
 * is finishing, the result is still saved but the listener is not called.
 */
package app.core.media;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

/**
 * Looks through the shared storage for font files (.ttf/.otf) on a worker thread and hands the
 * paths to the listener on the main thread. The result, the finished flag and the scan time are
 * kept under key_scan_result_/key_scan_finish_/key_scan_time_, which TextInputActivity reads.
 */
public class SdkInfo {

    public interface ScanListener {
        void onScanned(HashSet<String> paths);
    }

    private static final SdkInfo INSTANCE = new SdkInfo();
    /**
     * Set by attach. While it is null there is no activity check, so the listener is always
     * called.
     */
    private Activity activity;

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void scan(final ScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashSet<String> paths = new HashSet<>();
                collect(Environment.getExternalStorageDirectory(), paths, 0);
                ConfigMng config = ConfigMng.getInstance();
                config.putString2("key_scan_result_", new Gson().toJson(paths));
                config.putBoolean2("key_scan_finish_", true);
                config.putString2("key_scan_time_", String.valueOf(System.currentTimeMillis()));
                config.apply();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || !activity.isFinishing()) {
                            listener.onScanned(paths);
                        }
                    }
                });
            }
        }).start();
    }

    private static void collect(File dir, HashSet<String> paths, int depth) {
        // The storage root is depth 0, so folders down to eight levels below it are read; at depth
        // 9 collect returns. A null dir, or a listFiles that returns null, also ends that branch.
        File[] files = dir == null || depth > 8 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Names are lower-cased with Locale.ROOT, so ".TTF" matches too and the result does
            // not depend on the device locale.
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                // Folders whose names start with a dot are not entered.
                if (!name.startsWith(".")) {
                    collect(file, paths, depth + 1);
                }
            } else if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                // The HashSet keeps each path once.
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
