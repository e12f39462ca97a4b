/*
 * Supplies a bitmap to a canvas for each video frame. The bitmap comes from an optional
 * BitmapFrameSource, or otherwise from a transparent bitmap the size of the surface. onSizeChange
 * must run before the first frame that needs that fallback, because fallbackBitmap is created
 * there.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;

public class BitmapCanvasDrawer implements FCanvasDrawer {

    private static final String TAG = "o00O0O";

    /**
     * This is null until onSizeChange and is replaced on every size change.
     */
    private Bitmap fallbackBitmap;
    /**
     * This is optional and can be set or swapped at any time, including to null.
     */
    private BitmapFrameSource frameSource;

    public void setFrameSource(BitmapFrameSource frameSource) {
        this.frameSource = frameSource;
    }

    @Override
    public void onInit(Context context) {
    }

    @Override
    public void onSizeChange(int width, int height) {
        // eraseColor(0) fills every ARGB pixel with fully transparent black.
        fallbackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        fallbackBitmap.eraseColor(0);
    }

    @Override
    public void onDrawFrame(FCanvas canvas, long currentTimeUs, long startTimeUs, long endTimeUs) {
        long time = System.currentTimeMillis();

        Bitmap bitmap;
        // The fallback is used when no source is set or when the source returns null for this
        // time.
        if (frameSource != null) {
            bitmap = frameSource.onDrawFrame(currentTimeUs);
            // Timing message is built but never logged
            String logMsg = (System.currentTimeMillis() - time) + " bitmap time cost";
            if (bitmap == null) {
                bitmap = fallbackBitmap;
            }
        } else {
            bitmap = fallbackBitmap;
        }
        // Only the chosen bitmap is drawn.
        canvas.drawBitmap(bitmap);
        String logMsg = (System.currentTimeMillis() - time) + " time cost";
    }

    @Override
    public void onRelease() {
    }
}
