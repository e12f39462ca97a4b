package com.cylerix.lottie.model.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.cylerix.lottie.animation.keyframe.effect.EffectKeyframeAnimation;
import com.cylerix.lottie.model.AnimData;

/**
 * A drawn layer of the composition. Before drawing it reports its frame state to the OnAnimCallback
 * (if any), which may also take over its masks and keep it from drawing itself.
 */
public abstract class BaseLayer {
    /**
     * Lets the owner of a layer follow and replace its drawing: getMasksCanvas gives the canvas the
     * masks go into (null for none), onAnim gets the frame state, onEndMasks follows the masks, and
     * disableDraw true keeps the layer from drawing its own content.
     */
    public interface OnAnimCallback {
        boolean disableDraw(BaseLayer layer);

        void onAnim(BaseLayer layer, AnimData animData);

        Canvas getMasksCanvas();

        void onEndMasks(Canvas canvas, boolean hasAlpha);
    }

    final Layer layerModel;
    final CompositionLayer parentComposition;
    BaseLayer parent;
    BaseLayer matteLayer;
    private OnAnimCallback onAnimCallback;
    private EffectKeyframeAnimation effectAnimation;
    final Matrix matrix = new Matrix();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    BaseLayer(Layer layerModel, CompositionLayer parentComposition) {
        this.layerModel = layerModel;
        this.parentComposition = parentComposition;
        if (layerModel.effect != null) {
            effectAnimation = new EffectKeyframeAnimation(layerModel.effect);
        }
    }

    public String getName() {
        return layerModel.name;
    }

    public int getLayerId() {
        return layerModel.layerId;
    }

    public Layer getLayerModel() {
        return layerModel;
    }

    public void setOnAnimCallback(OnAnimCallback onAnimCallback) {
        this.onAnimCallback = onAnimCallback;
    }

    public boolean hasMasksOnThisLayer() {
        return !layerModel.masks.isEmpty();
    }

    public boolean hasMatteOnThisLayer() {
        return layerModel.matteType > 0 && matteLayer != null;
    }

    public EffectKeyframeAnimation getEffectAnimation() {
        return effectAnimation;
    }

    /**
     * Bounds of the layer's masks in its own coordinates; the layer's own rect when it has none.
     */
    public RectF computeMasksBound() {
        RectF bounds = new RectF();
        RectF rect = new RectF();
        for (Path path : layerModel.masks) {
            path.computeBounds(rect, true);
            bounds.union(rect);
        }
        if (bounds.isEmpty()) {
            bounds.set(0, 0, layerModel.width, layerModel.height);
        }
        return bounds;
    }

    /**
     * Parent matrices come first, so a child follows its parent layer's transform.
     */
    Matrix matrixAt(float frame, Matrix parentMatrix) {
        Matrix result = new Matrix();
        layerModel.computeMatrix(frame, result);
        for (BaseLayer p = parent; p != null; p = p.parent) {
            Matrix pm = new Matrix();
            p.layerModel.computeMatrix(frame, pm);
            result.postConcat(pm);
        }
        result.postConcat(parentMatrix);
        return result;
    }

    /**
     * Draws the layer at the given frame of its containing composition; returns how many layers
     * drew their own content.
     */
    public int draw(Canvas canvas, Matrix parentMatrix, float frame, float alpha) {
        if (layerModel.matteSource || frame < layerModel.inFrame || frame >= layerModel.outFrame) {
            return 0;
        }
        Matrix m = matrixAt(frame, parentMatrix);
        float layerAlpha = alpha * layerModel.opacityAt(frame);
        if (effectAnimation != null) {
            effectAnimation.setProgress(frame);
        }
        if (onAnimCallback == null) {
            return drawContent(canvas, m, frame, layerAlpha);
        }
        Canvas masksCanvas = onAnimCallback.getMasksCanvas();
        RectF outLine = new RectF(0, 0, layerModel.width, layerModel.height);
        m.mapRect(outLine);
        onAnimCallback.onAnim(this, new AnimData(m, outLine, layerAlpha));
        boolean hasAlpha = false;
        if (masksCanvas != null && (hasMasksOnThisLayer() || hasMatteOnThisLayer())) {
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (Path path : layerModel.masks) {
                Path mapped = new Path(path);
                mapped.transform(m);
                masksCanvas.drawPath(mapped, maskPaint);
            }
            if (hasMatteOnThisLayer()) {
                matteLayer.drawContent(masksCanvas, matteLayer.matrixAt(frame, parentMatrix), frame, 1f);
            }
            hasAlpha = true;
        }
        onAnimCallback.onEndMasks(masksCanvas, hasAlpha);
        if (onAnimCallback.disableDraw(this)) {
            return 0;
        }
        return drawContent(canvas, m, frame, layerAlpha);
    }

    abstract int drawContent(Canvas canvas, Matrix matrix, float frame, float alpha);
}
