package app.media;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Free-space checks before a download or an export writes to storage. Sizes are in KB unless
 * the name says MB.
 */
public final class StorageUtils {

    public static long getFreeKb(String path) {
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        return stat.getAvailableBytes() / 1024;
    }

    public static boolean hasEnoughSpace(String path, long needKb) {
        return getFreeKb(path) > needKb;
    }

    public static boolean hasEnoughSpace(File dir, long needKb) {
        return hasEnoughSpace(dir.getAbsolutePath(), needKb);
    }

    public static boolean checkSpace(String path, long needKb) {
        return hasEnoughSpace(path, needKb);
    }

    /** True when the app's storage has more than needMb megabytes free. */
    public static boolean hasFreeSpace(Context context, int needMb) {
        AppContext.ensureInit(context);
        return getFreeKb(AppContext.getStorageDir().getAbsolutePath()) / 1024 > needMb;
    }
}
