/*
 * Wraps a bitmap in a canvas layer that is active from startTime for timelineRange and draws
 * whatever bitmap is current on each frame. setBitmap can swap it at any time, and draw hands the
 * layer to a layer canvas.
 */
package vdeg.aetp;

import android.graphics.Bitmap;

import com.syvitia.video.framework.api.layer.FCanvasLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvas;

public class BitmapLayer implements LayerSource {

    private final FCanvasLayer canvasLayer;

    private Bitmap bitmap;

    /**
     * timelineRange is a duration, not an end time: startTime 1000 with range 500 gives the span
     * 1000..1500.
     */
    public BitmapLayer(long startTime, long timelineRange) {
        canvasLayer = new FCanvasLayer(new FCanvasDrawer() {
            @Override
            public void onDrawFrame(FCanvas canvas, long layerStartTime, long layerEndTime, long currentTime) {
                // Frames drawn before setBitmap, or after it was given null, leave the canvas
                // untouched.
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap);
                }
            }
        });
        canvasLayer.setTimelineRange(startTime, startTime + timelineRange);
    }

    @Override
    public FLayer getLayer() {
        return canvasLayer;
    }

    public BitmapLayer setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    @Override
    public void draw(FLayerCanvas canvas) {
        canvas.drawLayer(canvasLayer);
    }
}
