package app.media;

import android.content.Context;

import java.io.File;

/**
 * The file checks under the name some callers use; MediaFileUtils does the work.
 */
public final class FileCheckUtils {

    public static boolean isValidPath(String path) {
        return MediaFileUtils.isValidPath(path);
    }

    public static boolean isValidFile(File file) {
        return MediaFileUtils.isValidFile(file);
    }

    public static boolean exists(String path) {
        return MediaFileUtils.exists(path);
    }

    public static String saveImageToGallery(Context context, String path) {
        return MediaFileUtils.saveImageToGallery(context, path);
    }
}
