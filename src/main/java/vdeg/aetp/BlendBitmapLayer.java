/*
 * Builds the same bitmap-on-canvas layer as the plain bitmap layer, but gives the canvas layer the
 * blend shader from EAlphaBlend, so its output passes through that shader. The drawer reads the
 * bitmap field on each frame, so a setBitmap call takes effect on the next frame drawn.
 */
package vdeg.aetp;

import android.graphics.Bitmap;

import com.syvitia.video.framework.api.layer.FCanvasLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvas;
import com.syvitia.video.premiere.api.function.impl.blend.EAlphaBlend;

public class BlendBitmapLayer implements LayerSource {
    private static final String TAG = "OooOOO0";

    private final FCanvasLayer canvasLayer;

    private Bitmap bitmap;

    /**
     * timelineRange is a length added to startTime, not an end time.
     */
    public BlendBitmapLayer(long startTime, long timelineRange) {
        canvasLayer = new FCanvasLayer(new FCanvasDrawer() {
            @Override
            public void onDrawFrame(FCanvas canvas, long layerStartTime, long layerEndTime, long currentTime) {
                // A null bitmap draws nothing for that frame.
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap);
                }
            }
        });
        // The blend shader and the timeline range are set once here; the class offers no setter to
        // change either later.
        canvasLayer.setBlendShader(new EAlphaBlend().getBlendShader());
        canvasLayer.setTimelineRange(startTime, startTime + timelineRange);
    }

    @Override
    public FLayer getLayer() {
        return canvasLayer;
    }

    public BlendBitmapLayer setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    @Override
    public void draw(FLayerCanvas canvas) {
        canvas.drawLayer(canvasLayer);
    }
}
