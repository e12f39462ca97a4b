package app.edit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cylerix.core.models.media.Scene;

import java.io.File;
import java.util.List;

import app.media.PathUtils;
import app.media.SceneVideoManager;
import app.thumbcache.ThumbCache;

/**
 * Gets the timeline thumbnails of a scene list ready: the shared thumbnail cache (memory and disk)
 * is opened once and the scenes go to the thumbnail video (SceneVideoManager), then the caller's
 * step runs on the main thread once that video is rebuilt. release closes the cache when the editor
 * ends.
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
        // Scenes that the video already holds are not rebuilt: onReady then runs at once.
        List<Scene> held = SceneVideoManager.getInstance().scenes;
        SceneVideoManager.getInstance().addScenesAsync(context, scenes, onReady);
        if (onReady != null && SceneVideoManager.getInstance().scenes == held) {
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
