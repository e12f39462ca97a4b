/*
 * Wraps the composition in a synthetic root pre-composition layer whose children are the top-level
 * layers and maps progress to a frame. Each draw passes that frame down the tree with an identity
 * matrix and full alpha, then keeps the returned count, which is 0 until the first draw.
 */
package com.cylerix.lottie;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.cylerix.lottie.model.layer.CompositionLayer;
import com.cylerix.lottie.model.layer.Layer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws a composition at the set progress (0..1 of its frame range) and counts the layers that drew
 * their own content in the last draw.
 */
public class LottieDrawable {
    private final LottieComposition composition;
    private final CompositionLayer compositionLayer;
    private float frame;
    private int drewLayerCount;

    public LottieDrawable(LottieComposition composition) {
        this.composition = composition;
        JSONObject root = new JSONObject();
        try {
            // ip is startFrame, so earlier frames draw nothing; op is endFrame + 1 because
            // BaseLayer.draw skips frame >= outFrame, so progress 1 (frame endFrame) still draws.
            root.put("nm", "root").put("ty", Layer.TYPE_PRE_COMP)
                    .put("ip", composition.startFrame).put("op", composition.endFrame + 1);
        } catch (JSONException ignored) {
        }
        // The root JSON has no ks, so its transform is identity and its opacity is 1.
        compositionLayer = new CompositionLayer(new Layer(root, -1, composition.getBounds().width(), composition.getBounds().height(), 0),
                null, composition.json.optJSONArray("layers"), composition, 0);
        frame = composition.startFrame;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public CompositionLayer getCompositionLayer() {
        return compositionLayer;
    }

    public void setProgress(float progress) {
        // Not clamped. Example: frames 0..60 and progress 0.5 give frame 30.
        frame = composition.startFrame + progress * (composition.endFrame - composition.startFrame);
    }

    public void draw(Canvas canvas) {
        drewLayerCount = compositionLayer.draw(canvas, new Matrix(), frame, 1f);
    }

    public int getDrewLayerCount() {
        return drewLayerCount;
    }
}
