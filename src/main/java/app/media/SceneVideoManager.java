/*
 * Keeps one process-wide VirtualVideo built from a list of scenes so that thumbnails can be taken
 * from it. addScenesAsync stores a copy of the scene list, marks the manager busy, and rebuilds
 * the video on a background thread from fresh media objects. It then runs an optional callback in
 * onPostExecute. getSnapshot and getSnapshots return null while there is no video or while a
 * rebuild is in progress. release pauses and drops the video, and the next rebuild creates a new
 * one.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.log.UiLogger;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;

import java.util.ArrayList;
import java.util.List;

public class SceneVideoManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile SceneVideoManager instance = null;
    public VirtualVideo virtualVideo = null;
    public ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * True from the start of a rebuild until the background work finishes. It is a plain field
     * that the pool thread writes and the snapshot methods read.
     */
    public boolean busy = false;

    public SceneVideoManager() {
        createVideo();
    }

    public static SceneVideoManager getInstance() {
        if (instance == null) {
            synchronized (SceneVideoManager.class) {
                if (instance == null) {
                    instance = new SceneVideoManager();
                }
            }
        }
        return instance;
    }

    public void addScenes(Context context, List<Scene> clips) {
        addScenesAsync(context, clips, null);
    }

    /**
     * Null or empty input, and a list that matches the current one, return at once; in those cases
     * the callback is never run.
     */
    public synchronized void addScenesAsync(Context context, List<Scene> clips, Runnable callback) {
        if (clips == null || clips.size() == 0) {
            return;
        }
        // Skip rebuilding when the scenes hold the same media objects
        if (clips.size() == scenes.size()) {
            boolean same = true;
            for (int i = 0; i < clips.size(); i++) {
                // The check compares by reference and by position. Three clips whose first media
                // objects are the same instances, in the same order, as the stored scenes skip the
                // rebuild, while copies that only look equal do not.
                if (clips.get(i).firstMediaObject() != scenes.get(i).firstMediaObject()) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return;
            }
        }
        busy = true;
        // The list is copied so that later changes to the caller's list do not alter what the
        // background task reads.
        scenes = new ArrayList<>(clips);
        UiLogger.logDebug("VirtualVideo", "ThumbNailDownUtils addScene");

        ThreadPoolUtils.executeBackground(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void doInBackground() {
                // Recreates the video if release dropped it in the meantime.
                initVideo(SceneVideoManager.this);
                if (getVideo(SceneVideoManager.this) == null) {
                    busy = false;
                    return;
                }

                if (getScenes(SceneVideoManager.this)  == null) {
                    busy = false;
                    return;
                }

                // The video is cleared, and then the scenes are added back one by one.
                getVideo(SceneVideoManager.this).reset();
                int size = getScenes(SceneVideoManager.this) .size();
                for (int i = 0; i < size; i++) {
                    Scene scene = new Scene();
                    try {
                        if (getScenes(SceneVideoManager.this)  == null) {
                            return;
                        }
                        MediaObject mediaObject = ((Scene) getScenes(SceneVideoManager.this) .get(i)).firstMediaObject();
                        if (mediaObject != null) {
                            // Each scene gets a new MediaObject that carries only the path and
                            // type of the source scene's first media object. Scenes without one
                            // are left out, and an exception on one scene is printed while the
                            // loop moves on.
                            scene.replaceMediaObject(new MediaObject(mediaObject.getMediaPath(), mediaObject.getMediaType()));
                            if (getVideo(SceneVideoManager.this) == null) {
                                break;
                            }
                            getVideo(SceneVideoManager.this).addScene(scene);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                VirtualVideo video = getVideo(SceneVideoManager.this);
                if (video != null) {
                    // Snapshots are prepared only after every scene is in place, and busy is
                    // cleared after that, so the snapshot methods cannot read a half-built video.
                    video.buildSnapshot();
                }
                busy = false;
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                UiLogger.logError("ThumbNailDownUtils addScene end");
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public Bitmap getSnapshot(Context context, int time, int width, int height, boolean fast) {
        if (context == null) {
            return null;
        }
        if (virtualVideo == null || busy) {
            return null;
        }
        UiLogger.logError("getSnapshot time: " + time);
        Bitmap bitmap = virtualVideo.getSnapshotAt(context, time, width, height, fast);
        if (bitmap == null) {
            UiLogger.logError("getSnapshot fail: " + time);
        }
        return bitmap;
    }

    public Bitmap[] getSnapshots(Context context, ArrayList<Long> times, int width, int height) {
        if (context == null) {
            return null;
        }
        if (virtualVideo == null || busy) {
            return null;
        }
        UiLogger.logError("getSnapshot time: " + times);
        Bitmap[] bitmaps = virtualVideo.getSnapshots(context, times, width, height);
        if (bitmaps == null) {
            UiLogger.logError("getSnapshot fail: " + times);
        }
        return bitmaps;
    }

    public final void createVideo() {
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
    }

    /**
     * Stops playback and drops the reference; the snapshot methods return null until a later
     * rebuild creates a new video.
     */
    public void release() {
        if (virtualVideo != null) {
            virtualVideo.pausePlayback();
            virtualVideo = null;
        }
    }

    public static void initVideo(SceneVideoManager sceneVideoManager) {
        sceneVideoManager.createVideo();
    }

    public static VirtualVideo getVideo(SceneVideoManager sceneVideoManager) {
        return sceneVideoManager.virtualVideo;
    }

    public static ArrayList getScenes(SceneVideoManager sceneVideoManager) {
        return sceneVideoManager.scenes;
    }

    /**
     * Assigns the flag and returns the value just stored.
     */
    public static boolean setBusy(SceneVideoManager sceneVideoManager,boolean busy) {
        return sceneVideoManager.busy = busy;
    }
}
