/*
 * GIF function that draws a media object through a frame drawer built from it. setMediaObject
 * replaces both the stored object and the drawer's media, so getFunctionId and isPIP always answer
 * for the latest object.
 */
package com.syvitia.video.premiere.api.function.impl.media;

import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.function.ICanvasFunction;
import com.syvitia.video.premiere.api.model.EMediaObject;

import vdeg.filter.GifFrameDrawer;

public class EGif implements ICanvasFunction {
    private final GifFrameDrawer canvasDrawer;
    private EMediaObject mediaObject;

    public EGif(EMediaObject object) {
        mediaObject = object;
        canvasDrawer = new GifFrameDrawer(object);
    }

    @Override
    public FCanvasDrawer getCanvasDrawer() {
        return canvasDrawer;
    }

    @Override
    public int getFunctionId() {
        return mediaObject.getId();
    }

    public boolean isPIP() {
        return mediaObject.isPIP();
    }

    /**
     * Field and drawer change together so id and PIP queries describe the drawer's current media.
     */
    public void setMediaObject(EMediaObject object) {
        mediaObject = object;
        canvasDrawer.setMedia(object);
    }
}
