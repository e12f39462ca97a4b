/*
 * Renders a bitmap through a list of shader filters off screen and returns the filtered copy. A
 * canvas layer whose draw callback paints the source bitmap gets the shaders attached, a layer
 * renderer wraps that layer, and a pixel buffer renderer sized to the bitmap draws one frame. The
 * result is read from the layer renderer, and then the layer and the buffer are released.
 */
package com.syvitia.video.framework.api.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvitia.video.framework.api.layer.FCanvasLayer;
import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.shader.FCommonShader;

import java.util.ArrayList;

import vdeg.framework.LayerRenderer;
import vdeg.framework.PixelBufferRenderer;

/**
 * 图片过滤器工具类
 */
public class ImageFilterUtil {

    private static void drawBitmapInternal(Bitmap source, FCanvas canvas, long startUsUnSpeed, long endUsUnSpeed, long offsetUsUnSpeed) {
        canvas.drawBitmap(source);
    }

    public static void drawBitmapToCanvas(Bitmap source, FCanvas canvas, long startUsUnSpeed, long endUsUnSpeed, long offsetUsUnSpeed) {
        drawBitmapInternal(source, canvas, startUsUnSpeed, endUsUnSpeed, offsetUsUnSpeed);
    }

    /**
     * 使用多个滤镜处理图片
     */
    public static Bitmap getBitmapForMultipleFilters(Bitmap bitmap, ArrayList<FCommonShader> filters, Context context) {
        // The lambda captures the source bitmap, so each time the layer draws it repaints that
        // same bitmap whatever time arguments it receives.
        FCanvasLayer filterLayer = new FCanvasLayer((canvas, startUsUnSpeed, endUsUnSpeed, offsetUsUnSpeed) ->
                drawBitmapToCanvas(bitmap, canvas, startUsUnSpeed, endUsUnSpeed, offsetUsUnSpeed));
        filterLayer.addShaders(filters);
        LayerRenderer layerRenderer = new LayerRenderer(filterLayer, context);
        // The off-screen surface takes the source's width and height, so a null bitmap throws here
        // before anything is rendered.
        PixelBufferRenderer pixelBufferRenderer = new PixelBufferRenderer(bitmap.getWidth(), bitmap.getHeight());
        pixelBufferRenderer.setRenderer(layerRenderer);
        pixelBufferRenderer.drawFrame();
        // The bitmap is fetched before the release calls below, while the renderer and layer still
        // exist.
        Bitmap filterBitmap = layerRenderer.getBitmap();
        // 释放资源
        filterLayer.release();
        pixelBufferRenderer.release();
        return filterBitmap;
    }
}
