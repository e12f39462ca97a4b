/*
 * Sticker function: the sticker object given at construction supplies the id and is what
 * getLiteObject returns, while a drawer built from it does the drawing. setLiteObject passes a new
 * sticker to that existing drawer.
 */
package com.syvitia.video.premiere.api.function.impl.media;

import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.function.ICanvasFunction;
import com.syvitia.video.premiere.api.model.EStickerObject;

import vdeg.filter.StickerDrawer;

public class ESticker implements ICanvasFunction {
    private StickerDrawer canvasDrawer;
    private EStickerObject stickerObject;

    public ESticker(EStickerObject sticker) {
        this.stickerObject = sticker;
        canvasDrawer = new StickerDrawer(sticker);
    }

    @Override
    public FCanvasDrawer getCanvasDrawer() {
        return canvasDrawer;
    }

    @Override
    public int getFunctionId() {
        return stickerObject.getId();
    }

    public EStickerObject getLiteObject() {
        return stickerObject;
    }

    /**
     * Reuses the drawer created in the constructor rather than building another one.
     */
    public void setLiteObject(EStickerObject sticker) {
        canvasDrawer.setSticker(sticker);
    }
}
