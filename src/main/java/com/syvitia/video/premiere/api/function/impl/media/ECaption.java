/*
 * Caption function that keeps the caption object it was built with and draws it through a caption
 * canvas drawer created from that object. The id is read from the caption object's public id field
 * on each call, and the getter returns that same stored object.
 */
package com.syvitia.video.premiere.api.function.impl.media;

import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.function.ICanvasFunction;
import com.syvitia.video.premiere.api.model.caption.ECaptionObject;

import vdeg.filter.CaptionCanvasDrawer;

public class ECaption implements ICanvasFunction {
    private final CaptionCanvasDrawer canvasDrawer;
    private final ECaptionObject captionObject;

    public ECaption(ECaptionObject captionObject) {
        this.captionObject = captionObject;
        canvasDrawer = new CaptionCanvasDrawer(captionObject);
    }

    @Override
    public FCanvasDrawer getCanvasDrawer() {
        return canvasDrawer;
    }

    public ECaptionObject getECaptionObject() {
        return captionObject;
    }

    @Override
    public int getFunctionId() {
        return captionObject.id;
    }

    /**
     * Hands the new object to the existing drawer instead of creating a new drawer.
     */
    public void setCaptionObject(ECaptionObject object) {
        canvasDrawer.setCaptionObject(object);
    }
}
