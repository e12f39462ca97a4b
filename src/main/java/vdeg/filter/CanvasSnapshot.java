package vdeg.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;

/**
 * A canvas drawer's frame at a time, as the bitmap it would hand to the GL canvas (null when it
 * draws nothing then).
 */
public class CanvasSnapshot {

    public static Bitmap take(FCanvasDrawer drawer, long engineRenderTime, long timelineTime, long layerRenderTime) {
        final Bitmap[] frame = new Bitmap[1];
        drawer.onDrawFrame(new FCanvas() {
            @Override
            public Canvas getAndroidCanvas() {
                return frame[0] == null ? null : new Canvas(frame[0]);
            }

            @Override
            public void drawBitmap(Bitmap texture) {
                frame[0] = texture;
            }
        }, engineRenderTime, timelineTime, layerRenderTime);
        return frame[0];
    }
}
