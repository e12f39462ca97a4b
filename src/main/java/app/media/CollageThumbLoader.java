/*
 * Builds one VirtualVideo timeline from a list of collage items and renders thumbnail bitmaps from
 * it on a single background thread, storing them in ThumbCache. init must run first; generate then
 * tears down the queue and executor, rebuilds the timeline, assigns each item its sample times
 * through computeThumbTimes, and requests thumbs through loadItemThumbs. loadThumb and
 * loadThumbBatch mark each key as loading, in ThumbCache and in pendingKeys, before queueing work,
 * so repeated requests skip it. The worker clears that mark, stores either the bitmap or a
 * not-loading entry, and notifies the OnItemCompleteListener.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.host.Task2;
import app.share.SafeParser;
import app.thumbcache.ThumbCache;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.RunnablePriority;
import com.cylerix.model.ThumbInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CollageThumbLoader {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile CollageThumbLoader instance;
    public VirtualVideo virtualVideo;
    public Context context;
    public boolean building = false;
    public boolean released = false;
    /**
     * One core and one maximum thread, so snapshot calls on virtualVideo run strictly one at a
     * time.
     */
    public int corePoolSize = 1;
    public int maxPoolSize = 1;
    public int keepAliveSeconds = 20;
    /**
     * Shared with the executor as its work queue; generate replaces both together so a new
     * executor never reuses a cleared queue.
     */
    public BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>();
    public ThreadPoolExecutor executor;
    public OnItemCompleteListener listener;
    /**
     * Keys marked loading whose task has not yet delivered; a concurrent set because the worker
     * thread removes keys while callers add them.
     */
    private final Set<String> pendingKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static CollageThumbLoader getInstance() {
        if (instance == null) {
            synchronized (CollageThumbLoader.class) {
                if (instance == null) {
                    instance = new CollageThumbLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Must precede generate, which returns early while context is null; only the application
     * context is kept so the singleton holds no Activity.
     */
    public void init(Context context) {
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (taskQueue == null) {
            taskQueue = new PriorityBlockingQueue<>();
        }

        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }

        this.context = context.getApplicationContext();
    }

    /**
     * Afterwards loadThumb and loadThumbBatch return early because executor is null, until
     * generate builds a new one.
     */
    public void release() {
        if (virtualVideo != null) {
            virtualVideo.pausePlayback();
            virtualVideo = null;
        }
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void setItemCompleteListener(CollageThumbLoader.OnItemCompleteListener listener) {
        this.listener = listener;
    }

    public void generate(Context context, List<CollageInfo> list, int showIndex) {

        if (this.context == null) {
            return;
        }

        if (list == null || list.size() <= 0) {
            return;
        }

        // While true, loadThumb and loadThumbBatch drop requests, so nothing is queued against the
        // half-rebuilt timeline.
        building = true;

        if (virtualVideo != null) {
            virtualVideo.pausePlayback();
        } else {
            virtualVideo = new VirtualVideo();
        }

        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }

        if (executor != null) {
            executor.shutdownNow();
            try {
                // Waits for any snapshot already running to finish before virtualVideo is reset
                // below.
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that awaitTermination cleared, so callers can still
                // see it.
                Thread.currentThread().interrupt();
            }
            executor = null;
        }

        // Keys whose tasks never ran are no longer loading, so later requests queue them again.
        for (String key : pendingKeys) {
            final ThumbInfo info = new ThumbInfo(null);
            info.setIsloading(false);
            ThumbCache.getInstance().putInfo(key, info);
        }
        pendingKeys.clear();

        taskQueue = new PriorityBlockingQueue<>();
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue,
                new ThreadPoolExecutor.DiscardOldestPolicy());

        if (virtualVideo != null) {
            virtualVideo.reset();
            int time = 0;
            for (int i = 0; i < list.size(); i++) {
                Scene scene = new Scene();

                try {
                    CollageInfo collageInfo = list.get(i);
                    if (collageInfo != null) {
                        // time is the item's start on the shared timeline in milliseconds; items
                        // of 2.5 s and 4 s get 0 and 2500, leaving time at 6500.
                        collageInfo.setThumbTime(time);

                        MediaObject mediaObject = new MediaObject(collageInfo.getMediaObject().getMediaPath(), collageInfo.getMediaObject().getMediaType());
                        scene.replaceMediaObject(mediaObject);
                        virtualVideo.addScene(scene);
                        time = (int) (time + mediaObject.getIntrinsicDuration() * 1000.0F);

                        computeThumbTimes(collageInfo, mediaObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            virtualVideo.buildSnapshot();
        }

        building = false;

        // A valid showIndex loads only that item's thumbs; any other value loads every item.
        if (showIndex >= 0 && showIndex < list.size()) {
            CollageInfo collageInfo = list.get(showIndex);
            loadItemThumbs(collageInfo);
        } else {
            for (int i = 0; i < list.size(); i++) {
                CollageInfo collageInfo = list.get(i);
                loadItemThumbs(collageInfo);
            }
        }
    }

    /**
     * With a nonzero itemSize the ratio is 1, so step is secondsToMillis(1.0). Sample points sit
     * at step/2 plus whole steps; a still image gets just the first one. With step 1000 and t
     * 3500, n is 3, giving 500, 1500 and 2500.
     */
    public final void computeThumbTimes(CollageInfo info, MediaObject object) {
        ArrayList<Integer> itemThumbTimeList = new ArrayList<>();
        float timelineStep = 1f * ScreenConfig.itemSize / ScreenConfig.itemSize;
        int step = (int) (EditorUtils.secondsToMillis(1.0F) * timelineStep);
        int start = step / 2;
        if (EditorUtils.isStaticImage(object)) {
            itemThumbTimeList.add(start);
        } else {
            int t = EditorUtils.secondsToMillis(object.getIntrinsicDuration());
            int n = t / step;
            for (int j = 0; j < n; j++) {
                itemThumbTimeList.add(j * step + start);
            }
            // 尾巴
            int rem = t % step;
            // A partial last step gets a point midway into it; in the example rem is 500, so 3500
            // - 250 = 3250 is added.
            if (rem > 0) {
                itemThumbTimeList.add(t - (int) (rem * 0.5));
            }
        }
        info.setTime(itemThumbTimeList);
    }

    public void loadItemThumbs(CollageInfo item) {
        if (item == null) {
            return;
        }
        ArrayList<Integer> collageThumbTimeList = item.getTime();
        // A still image needs only its first sample time.
        if (EditorUtils.isStaticImage(item.getMediaObject())) {
            if (collageThumbTimeList.size() > 0) {
                loadThumb(item.getThumbTime(collageThumbTimeList.get(0)), item.getKey(collageThumbTimeList.get(0)));
            }
        } else {
            // Keeps sample times within two seconds either side of the trimmed range; trimStart 5
            // and trimEnd 8 keep times from 3000 to 10000 ms.
            int startTime = EditorUtils.secondsToMillis(item.getMediaObject().getTrimStart() - 2);
            int endTime = EditorUtils.secondsToMillis(item.getMediaObject().getTrimEnd() + 2);
            ArrayList<Integer> thumbs = new ArrayList<>();
            for (int j = 0; j < collageThumbTimeList.size(); j++) {
                int time = collageThumbTimeList.get(j);
                if (time >= startTime && time <= endTime) {
                    thumbs.add(time);
                    // Every tenth kept time sends a batch of ten; a copy is passed because thumbs
                    // is cleared right after.
                    if (thumbs.size() % 10 == 0) {
                        loadThumbBatch(new ArrayList<>(thumbs), item);
                        thumbs.clear();
                    }
                }
            }
            // Sends the remainder, which may be empty; loadThumbBatch returns at once on an empty
            // list.
            loadThumbBatch(new ArrayList<>(thumbs), item);
        }
    }

    public void loadThumb(final int time, final String key) {
        if (this.context == null) {
            return;
        }
        if (building) {
            return;
        }
        if (executor == null) {
            return;
        }

        ThumbInfo item = ThumbCache.getInstance().getInfo(key);
        // Skips a key whose cached info already holds a live bitmap or is still loading, so one
        // key is never queued twice.
        if (item != null && (item.getBmp() != null && !item.getBmp().isRecycled() || item.isIsloading())) {
            return;
        }
        Bitmap bmp = ThumbCache.getInstance().get(key);
        // The bitmap is already cached, so the listener is told at once and nothing is rendered.
        if (bmp != null && !bmp.isRecycled()) {
            if (listener != null) {
                listener.onItemComplete();
            }
            return;
        }

        // Marks the key as loading before queueing, so requests arriving before the task runs are
        // skipped.
        final ThumbInfo info = new ThumbInfo(null);
        info.setIsloading(true);
        ThumbCache.getInstance().putInfo(key, info);
        pendingKeys.add(key);
        executor.execute(new RunnablePriority(2, time, new Task2() {
            @Override
            public void run() {
                if (virtualVideo != null && context != null) {
                    Bitmap bmp = virtualVideo.getSnapshotAt(context, time, ScreenConfig.itemSize, ScreenConfig.thumbHeight, released);
                    pendingKeys.remove(key);
                    if (bmp != null) {
                        ThumbCache.getInstance().put(key, bmp);

                        if (listener != null) {
                            listener.onItemComplete();
                        }
                    } else {
                        // A null snapshot resets the key to not loading, so a later request can
                        // try again.
                        final ThumbInfo info = new ThumbInfo(null);
                        info.setIsloading(false);
                        ThumbCache.getInstance().putInfo(key, info);
                    }
                }
            }
        }));
    }

    public void loadThumbBatch(final List<Integer> times, CollageInfo collageInfo) {
        if (this.context == null) {
            return;
        }
        if (building) {
            return;
        }
        if (executor == null) {
            return;
        }
        if (times == null || times.size() == 0) {
            return;
        }

        ArrayList<Long> thumbTimes = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        for (Integer time : times) {
            String key = collageInfo.getKey(time);
            ThumbInfo item = ThumbCache.getInstance().getInfo(key);
            // Same skip rules as loadThumb; skipped times are neither rendered nor marked.
            if (item != null && (item.getBmp() != null && !item.getBmp().isRecycled() || item.isIsloading())) {
                continue;
            }
            Bitmap bmp = ThumbCache.getInstance().get(key);
            if (bmp != null && !bmp.isRecycled()) {
                continue;
            }

            thumbTimes.add(SafeParser.toLong(collageInfo.getThumbTime(time)));
            keys.add(key);
            pendingKeys.add(key);

            final ThumbInfo info = new ThumbInfo(null);
            info.setIsloading(true);
            ThumbCache.getInstance().putInfo(key, info);
        }

        // One task renders the whole batch, ordered by its first converted time.
        if (thumbTimes.size() > 0) {
            executor.execute(new RunnablePriority(2,
                    SafeParser.toInt(thumbTimes.get(0)),
                    () -> CollageThumbLoader.this.renderThumbs(thumbTimes, keys)));
        } else {
            // Nothing needed rendering, so the listener fires at once to let the UI refresh from
            // cache.
            if (listener != null) {
                listener.onItemComplete();
            }
        }
    }

    private void renderThumbs(ArrayList<Long> thumbTimes, ArrayList<String> keys) {
        if (virtualVideo != null && context != null) {
            Bitmap[] bmps = virtualVideo.getSnapshots(context, thumbTimes, ScreenConfig.itemSize, ScreenConfig.thumbHeight);

            for (int i = 0; i < thumbTimes.size(); i++) {
                Bitmap bitmap = null;

                // Results are matched to keys by index; a null or short array leaves the remaining
                // keys reset to not loading.
                if (bmps != null && bmps.length > i) {
                    bitmap = bmps[i];
                }
                String key = keys.get(i);
                pendingKeys.remove(key);
                if (bitmap != null) {
                    ThumbCache.getInstance().put(key, bitmap);
                } else {
                    final ThumbInfo info = new ThumbInfo(null);
                    info.setIsloading(false);
                    ThumbCache.getInstance().putInfo(key, info);
                }
            }

            // Fires once per batch, not once per bitmap.
            if (listener != null) {
                listener.onItemComplete();
            }
        }
    }

    /**
     * Called on the worker thread after a task finishes, and on the caller's thread when the
     * thumbs were already available.
     */
    public interface OnItemCompleteListener {
        void onItemComplete();
    }
}
