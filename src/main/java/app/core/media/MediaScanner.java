package app.core.media;

import android.content.Context;

import java.io.File;

import app.media.MediaFileUtils;
import app.media.PathUtils;

/**
 * Hands the works in the app's save folder to the system media scanner, so the gallery and the
 * media pickers list them.
 */
public final class MediaScanner {
    private static final MediaScanner INSTANCE = new MediaScanner();

    public static MediaScanner getInstance() {
        return INSTANCE;
    }

    public void scan(Context context) {
        File[] files = new File(PathUtils.getSavePath()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                MediaFileUtils.scanFile(context.getApplicationContext(), file.getAbsolutePath());
            }
        }
    }
}
