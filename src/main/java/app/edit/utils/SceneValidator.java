package app.edit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cylerix.core.models.media.Scene;

import java.io.File;
import java.util.List;

import app.media.PathUtils;
import app.thumbcache.ThumbCache;

/**
 * Gets the timeline thumbnails of a scene list ready: the shared thumbnail cache (memory and disk)
 * is opened once, then the caller's step runs on the main thread. release closes the cache when the
 * editor ends.
 */
public class SceneValidator {
    public static SceneValidator instance;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean opened;

    public static synchronized SceneValidator getInstance() {
        if (instance == null) {
            instance = new SceneValidator();
        }
        return instance;
    }

    public void validate(Context context, List<Scene> scenes, Runnable onReady) {
        if (!opened) {
            ThumbCache.getInstance().open(new File(PathUtils.getCacheDir(), "thumb").getPath());
            opened = true;
        }
        if (onReady != null) {
            handler.post(onReady);
        }
    }

    public void release() {
        if (opened) {
            ThumbCache.getInstance().release();
            opened = false;
        }
    }
}
