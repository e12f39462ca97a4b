package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File checks, reads and the copies into the public gallery folders.
 */
public final class MediaFileUtils {

    /** A path is valid when it names an existing, non-empty file. */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && isValidFile(new File(path));
    }

    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /** The whole file as UTF-8 text; null when it cannot be read. */
    public static String readFileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the video into the public Movies folder and returns the copy's path (null on failure). */
    public static String saveVideoToGallery(Context context, String path, String coverPath) {
        return copyToPublic(context, path, Environment.DIRECTORY_MOVIES);
    }

    public static String saveImageToGallery(Context context, String path) {
        return copyToPublic(context, path, Environment.DIRECTORY_PICTURES);
    }

    /**
     * Moves a work's file into dir (the save folder when null): a copy whose path is returned; the
     * same path when it already lies there; null when the copy fails.
     */
    public static String relocate(Context context, String path, String dir) {
        if (!isValidPath(path)) {
            return null;
        }
        File target = new File(dir != null ? dir : PathUtils.getSavePath(), new File(path).getName());
        if (target.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            return path;
        }
        return copy(path, target) ? target.getAbsolutePath() : null;
    }

    public static void scanFile(Context context, String path) {
        if (context != null && !TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    private static String copyToPublic(Context context, String path, String type) {
        if (!isValidPath(path)) {
            return null;
        }
        File target = new File(Environment.getExternalStoragePublicDirectory(type), new File(path).getName());
        if (!target.getAbsolutePath().equals(new File(path).getAbsolutePath()) && !copy(path, target)) {
            return null;
        }
        scanFile(context, target.getAbsolutePath());
        return target.getAbsolutePath();
    }

    static boolean copy(String from, File to) {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
