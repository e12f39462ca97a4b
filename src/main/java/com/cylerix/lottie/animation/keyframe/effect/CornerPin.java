/*
 * Warps the layer by pinning its four corners to four animated points and drawing it as a bitmap
 * mesh through AEEffect. The constructor turns the first four effect values into point animations
 * and creates the EMesh only when all four are animatable points; without the mesh, apply returns
 * false. setProgress advances the points. Both apply and getValues read their current positions,
 * and getValues flattens them into an eight-float array shared through values[0]. The render order
 * is 0, so this runs before order-1 renderers.
 */
package com.cylerix.lottie.animation.keyframe.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.model.animatable.AnimatableEffect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.Effect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatablePathValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectValue;
import com.cylerix.lottie.model.animatable.AnimatablePathValue;
import com.cylerix.lottie.model.content.AEEffect;
import com.cylerix.lottie.utils.effect.EMesh;

import java.util.List;

public class CornerPin extends EffectKeyframeAnimation.EffectRender {
    /**
     * Stored once in values[0] and refilled on each getValues call, so readers holding the array
     * see it change in place rather than get a new one.
     */
    private final float[] pinValues = new float[8];
    private EMesh mesh;
    /**
     * Slot order is top-left, top-right, bottom-left, bottom-right, matching the four corner
     * accessors at the end.
     */
    private BaseKeyframeAnimation<PointF, PointF>[] pointAnimations;

    public CornerPin(Effect effect) {
        super(effect, 0);
        int index = 0;
        this.values = new Object[1];
        this.values[0] = this.pinValues;
        List<EffectValue<?>> values = effect.values();
        // With fewer than four values pointAnimations stays null; getValues and the corner
        // accessors index it directly, so they may only be called once all four points were built.
        if (values.size() >= 4) {
            this.pointAnimations = new BaseKeyframeAnimation[4];
            int validCount = 0;
            while (index < 4) {
                if (addPointAnimation(values, index)) {
                    validCount++;
                }
                index++;
            }
            if (validCount == 4) {
                this.mesh = new EMesh();
            }
        }
    }

    private boolean addPointAnimation(List<EffectValue<?>> values, int index) {
        // Returns false and leaves the slot null when the value at this position is not an
        // animatable point.
        AnimatableEffect.EffectValue<?> value = (EffectValue) values.get(index);
        if (!(value instanceof EffectAnimatablePathValue)) {
            return false;
        }
        this.pointAnimations[index] = ((AnimatablePathValue) ((EffectAnimatablePathValue) value).value()).createAnimation();
        return true;
    }

    public Object[] getValues() {
        PointF topLeft = getPointTopLeft();
        PointF topRight = getPointTopRight();
        PointF bottomLeft = getPointBottomLeft();
        PointF bottomRight = getPointBottomRight();
        // Packed as x,y pairs in the order top-left, bottom-left, bottom-right, top-right, which
        // runs down the left edge, across the bottom and up the right. This differs from the slot
        // order, so readers must index by this layout.
        this.pinValues[0] = topLeft.x;
        this.pinValues[1] = topLeft.y;
        this.pinValues[2] = bottomLeft.x;
        this.pinValues[3] = bottomLeft.y;
        this.pinValues[4] = bottomRight.x;
        this.pinValues[5] = bottomRight.y;
        this.pinValues[6] = topRight.x;
        this.pinValues[7] = topRight.y;
        return this.values;
    }

    public boolean apply(Canvas canvas, AEEffect aeEffect, Paint drawPaint) {
        if (canvas == null || aeEffect == null || this.mesh == null) {
            return false;
        }
        // Slots go to the mesh in their stored order: top-left, top-right, bottom-left,
        // bottom-right.
        this.mesh.setPin(this.pointAnimations[0].getValue(), this.pointAnimations[1].getValue(), this.pointAnimations[2].getValue(), this.pointAnimations[3].getValue());
        this.mesh.update();
        return aeEffect.drawBitmapMesh(canvas, this.mesh.getMeshWidth(), this.mesh.getMeshHeight(), this.mesh.getVerts(), drawPaint);
    }

    public void setProgress(float value) {
        if (this.pointAnimations != null) {
            for (BaseKeyframeAnimation<?, ?> animation : this.pointAnimations) {
                if (animation != null) {
                    animation.setProgress(value);
                }
            }
        }
    }

    public PointF getPointTopLeft() {
        return (PointF) this.pointAnimations[0].getValue();
    }

    public PointF getPointTopRight() {
        return (PointF) this.pointAnimations[1].getValue();
    }

    public PointF getPointBottomLeft() {
        return (PointF) this.pointAnimations[2].getValue();
    }

    public PointF getPointBottomRight() {
        return (PointF) this.pointAnimations[3].getValue();
    }
}
