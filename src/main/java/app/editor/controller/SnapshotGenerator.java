/*
 * Renders a still frame of one media object off the main thread and hands it back through a
 * callback. requestSnapshot reads the trim range, then runs captureBitmap on a heavy-work pool.
 * captureBitmap builds a one-scene VirtualVideo from a copy of the object and searches for a frame
 * near the current play position. It posts the result as message 12 to the handler, which calls
 * the callback with the stored target index.
 */
package app.editor.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;

import app.editor.host.SnapshotHost;
import app.editor.log.UiLogger;

public class SnapshotGenerator {
    public BitmapCallback callback;
    public Context context;
    public SnapshotHost editor;
    public int targetIndex;
    /**
     * Created with the looper of the thread that constructs this object, so the callback runs on
     * that thread. A negative target index is reported as -1, and the bitmap is null when no frame
     * was found.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 12) {
                if(callback != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if(targetIndex >= 0){
                        callback.onBitmapReady(bitmap, targetIndex);
                    } else {
                        callback.onBitmapReady(bitmap, -1);
                    }
                }
            }
            return false;
        }
    });

    public SnapshotGenerator(Context context, SnapshotHost editor) {
        this.context = context;
        this.editor = editor;
    }

    public void requestSnapshot(final MediaObject object) {
        if(object == null){
            return;
        }
        // Read on the calling thread before the hand-off, so the worker uses the trim range in
        // effect at request time. Its first entry is subtracted from every search time.
        final int[] indexes =editor.getTrimRange();
        ThreadPoolUtils.executeHeavy(new Runnable() {
            @Override
            public void run() {
                captureBitmap(object, indexes);
            }
        });
    }

    /**
     * Synchronized, so concurrent requests capture one at a time. Works on a copy, so the caller's
     * object keeps its show rect and time range.
     */
    public final synchronized void captureBitmap(MediaObject mediaObject, int[] indexes) {
        MediaObject m = mediaObject.copy();
        RectF scale = m.getShowRectCopy();
        // The show rect is a fraction of the video layout, and a missing or empty one means the
        // whole layout. For example, a 0.5 by 0.5 rect on a 1080 by 1920 layout gives a 540 by 960
        // bitmap.
        if(scale == null || scale.isEmpty()){
            scale = new RectF(0, 0, 1f, 1f );
        }
        FrameLayout container = editor.getVideoLayout();
        int w = (int) (scale.width() * container.getWidth());
        int h = (int) (scale.height() * container.getHeight());
        // Before the layout is measured its size is zero, so nothing is captured and the callback
        // is not called.
        if(w <= 0 || h <= 0){
            return;
        }
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = new Scene();
        m.setTimeRange(0, m.getDuration());
        Bitmap bitmap = null;
        // The rect has already been applied to the bitmap size, so it is cleared on the copy
        // before the scene is built.
        m.setShowRect(null);
        scene.replaceMediaObject(m);
        virtualVideo.addScene(scene);
        virtualVideo.buildSnapshot();

        int startTime = editor.getPositionMs(true);
        UiLogger.logLink("snapshot "+ startTime);
        // Times below 100 ms start at 100. Start times under one second step forward by 100 ms and
        // later ones step back. A start of 500 tries 500, 600, … 2400, and a start of 3000 tries
        // 3000, 2900, … 1100, twenty attempts either way.
        int time = Math.max(startTime, 100);
        int dt = 100;
        if(time < 1000){
            dt = 100;
        } else {
            dt = -dt;
        }

        long t;
        // 从起始时间向前或向后最多查找2000ms
        while (Math.abs(startTime - time) < 2000){
            // The time is clamped to the last millisecond of the editor's duration, shifted by the
            // trim start and floored at zero. For example, time 3000, duration 5000 and trim start
            // 1000 give 2000.
            t = Math.max(0L, Math.min(time, editor.getDuration() - 1) - indexes[0]);
            bitmap = virtualVideo.getSnapshotAt(context, t, w, h, false);
            if (bitmap != null) {
                UiLogger.logLink("snapshot 取到bmp time:"+time);
                break;
            } else {
                UiLogger.logLink("snapshot 取不到bmp time:"+time);
            }
            time += dt;
        }

        // The result, null included, is posted so the callback runs on the handler's thread rather
        // than on the worker.
        Message msg = Message.obtain();
        msg.what = 12;
        msg.obj = bitmap;
        handler.sendMessage(msg);

        virtualVideo.pausePlayback();
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    public void setTargetIndex(int index) {
        targetIndex = index;
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap, int index);
    }

}
