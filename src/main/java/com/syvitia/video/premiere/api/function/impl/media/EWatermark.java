/*
 * Watermark function: the watermark object given at construction supplies the id and is what
 * getWatermarkObject returns, while a drawer built from it does the drawing. setWatermarkObject
 * passes a new watermark to that existing drawer.
 */
package com.syvitia.video.premiere.api.function.impl.media;

import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.function.ICanvasFunction;
import com.syvitia.video.premiere.api.model.EWatermarkObject;

import vdeg.filter.WatermarkDrawer;

public class EWatermark implements ICanvasFunction {
    private WatermarkDrawer canvasDrawer;
    private EWatermarkObject watermarkObject;

    public EWatermark(EWatermarkObject watermarkObject) {
        this.watermarkObject = watermarkObject;
        canvasDrawer = new WatermarkDrawer(watermarkObject);
    }

    @Override
    public FCanvasDrawer getCanvasDrawer() {
        return canvasDrawer;
    }

    @Override
    public int getFunctionId() {
        return watermarkObject.getId();
    }

    public EWatermarkObject getWatermarkObject() {
        return watermarkObject;
    }

    /**
     * Reuses the drawer created in the constructor rather than building another one.
     */
    public void setWatermarkObject(EWatermarkObject watermark) {
        canvasDrawer.setWatermark(watermark);
    }
}
