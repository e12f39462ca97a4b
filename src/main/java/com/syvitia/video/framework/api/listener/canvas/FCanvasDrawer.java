/*
 * Callback for drawing one frame on an FCanvas at three times: engine, timeline and layer. Only
 * onDrawFrame must be implemented; every other hook defaults to doing nothing.
 */
package com.syvitia.video.framework.api.listener.canvas;

import android.content.Context;
import android.graphics.Bitmap;

public interface FCanvasDrawer {

    default void onInit(Context context) {
    }

    default void onSizeChange(final int width, final int height) {
    }

    void onDrawFrame(FCanvas canvas, long engineRenderTime, long timelineTime, long layerRenderTime);

    default void onRelease() {
    }

    /**
     * By default it delegates to CanvasSnapshot.take, passing this drawer and the three times.
     */
    default Bitmap getSnapshot(long engineRenderTime, long timelineTime, long layerRenderTime) {
        return vdeg.filter.CanvasSnapshot.take(this, engineRenderTime, timelineTime, layerRenderTime);
    }
}
