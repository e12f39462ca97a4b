/*
 * Callback that draws a frame from a layer canvas, the original layer list and the current time.
 * onInit and onRelease must be implemented; onSizeChange is optional.
 */
package com.syvitia.video.framework.api.listener.canvas;

import android.content.Context;

import com.syvitia.video.framework.api.layer.FLayer;

import java.util.ArrayList;

public interface FLayerCanvasDrawer {
    public void onInit(Context context);

    public default void onSizeChange(final int width, final int height) {
    }

    public void onDrawFrame(FLayerCanvas canvas, ArrayList<FLayer> originLayer, long currentTimeUs);

    public void onRelease();
}
