/*
 * drawContent concatenates the layer matrix onto the canvas, sets the paint alpha and lets the
 * layer's effect animation draw it through draw or drawBitmapMesh. It falls back to draw when
 * there is no effect or the effect returns false. save and restore keep the matrix off sibling
 * layers.
 */
package com.cylerix.lottie.model.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cylerix.lottie.LottieImageAsset;
import com.cylerix.lottie.model.content.AEEffect;

/**
 * A layer showing an image asset at the asset's size. Its effects, if any, draw it through AEEffect.
 */
public class ImageLayer extends BaseLayer implements AEEffect {
    private final LottieImageAsset asset;

    ImageLayer(Layer layerModel, CompositionLayer parentComposition, LottieImageAsset asset) {
        super(layerModel, parentComposition);
        this.asset = asset;
    }

    public int getLayerWidth() {
        return layerModel.width;
    }

    public int getLayerHeight() {
        return layerModel.height;
    }

    @Override
    int drawContent(Canvas canvas, Matrix matrix, float frame, float alpha) {
        // No asset, or a bitmap that failed to decode, draws nothing and counts 0.
        if (asset == null || asset.getBitmap() == null) {
            return 0;
        }
        canvas.save();
        canvas.concat(matrix);
        // alpha is already within 0..1; 0.5 gives 127 after truncation.
        paint.setAlpha((int) (alpha * 255));
        if (getEffectAnimation() == null || !getEffectAnimation().drawLayer(canvas, this, paint)) {
            draw(canvas, paint);
        }
        canvas.restore();
        return 1;
    }

    @Override
    public boolean draw(Canvas canvas, Paint paint) {
        Bitmap bitmap = asset.getBitmap();
        // The bitmap is scaled into the layer's width and height, not drawn at its own pixel size.
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, layerModel.width, layerModel.height), paint);
        return true;
    }

    @Override
    public boolean drawBitmapMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
        canvas.drawBitmapMesh(asset.getBitmap(), meshWidth, meshHeight, verts, 0, null, 0, paint);
        return true;
    }
}
