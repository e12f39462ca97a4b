/*
 * Image function whose drawer pulls each bitmap from a caller-supplied listener; its function id
 * is always 0.
 */
package com.syvitia.video.premiere.api.function.impl.media;

import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.function.ICanvasFunction;

import vdeg.filter.BitmapCanvasDrawer;

public class EImage implements ICanvasFunction {
    private final BitmapCanvasDrawer drawer;

    public EImage(EImageDrawListener listener) {
        drawer = new BitmapCanvasDrawer();
        // The listener is held only inside this method reference; a null listener throws
        // NullPointerException right here.
        drawer.setFrameSource(listener::onDrawFrame);
    }

    @Override
    public FCanvasDrawer getCanvasDrawer() {
        return drawer;
    }

    @Override
    public int getFunctionId() {
        return 0;
    }
}
