/*
 * Builds twelve point animations from an effect's first twelve values, advances them together in
 * setProgress, and on each apply hands their current positions to an EBezierMesh as four pins and
 * eight bezier handles. It then draws the layer as a bitmap mesh through AEEffect. The grid comes
 * from the mesh only after update, so both setters must run before update on every frame. The
 * render order given to the superclass is 0, which sorts this ahead of any order-1 renderer.
 */
package com.cylerix.lottie.animation.keyframe.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.model.animatable.AnimatableEffect.Effect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatablePathValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectValue;
import com.cylerix.lottie.model.animatable.AnimatablePathValue;
import com.cylerix.lottie.model.content.AEEffect;
import com.cylerix.lottie.utils.effect.EBezierMesh;

import java.util.List;

/**
 * Warps the layer through a mesh driven by twelve point values. The mesh is built only when the
 * effect has at least twelve values and all of the first twelve are animatable points.
 * Without a mesh, apply returns false.
 */
public class BezierMesh extends EffectKeyframeAnimation.EffectRender {
    /**
     * Non-null only when all twelve animations were created, so apply can test this field alone
     * and then index every pinAnimations slot without a null check.
     */
    private EBezierMesh mesh;
    /**
     * Twelve slots indexed by value position; a slot stays null when that value is not an
     * animatable point, and setProgress skips null slots.
     */
    private BaseKeyframeAnimation<PointF, PointF>[] pinAnimations;

    public BezierMesh(Effect effect) {
        super(effect, 0);
        List<EffectValue<?>> values = effect.values();
        if (values.size() >= 12) {
            this.pinAnimations = new BaseKeyframeAnimation[12];
            int validCount = 0;
            int i = 0;
            while (i < 12) {
                EffectValue<?> value = values.get(i);
                if (value instanceof EffectAnimatablePathValue) {
                    this.pinAnimations[i] = ((AnimatablePathValue) ((EffectAnimatablePathValue) value).value()).createAnimation();
                    validCount++;
                }
                i++;
            }
            if (validCount == 12) {
                this.mesh = new EBezierMesh();
            }
        }
    }

    /**
     * Exposes no values: callers of getValues on this renderer get null and must handle it.
     */
    public Object[] getValues() {
        return null;
    }

    public boolean apply(Canvas canvas, AEEffect aeEffect, Paint drawPaint) {
        if (canvas == null || aeEffect == null || this.mesh == null) {
            return false;
        }
        // The argument order is the mapping from value positions to mesh inputs: pins come from
        // positions 0, 3, 9 and 6, handles from 1, 11, 2, 4, 8, 10, 7 and 5. Changing either order
        // changes which input drives which part of the mesh.
        this.mesh.setPin(this.pinAnimations[0].getValue(), this.pinAnimations[3].getValue(), this.pinAnimations[9].getValue(), this.pinAnimations[6].getValue());
        this.mesh.setBezier(this.pinAnimations[1].getValue(), this.pinAnimations[11].getValue(), this.pinAnimations[2].getValue(), this.pinAnimations[4].getValue(), this.pinAnimations[8].getValue(), this.pinAnimations[10].getValue(), this.pinAnimations[7].getValue(), this.pinAnimations[5].getValue());
        // Must follow both setters, since the vertices, width and height read below are taken from
        // the mesh after this call.
        this.mesh.update();
        return aeEffect.drawBitmapMesh(canvas, this.mesh.getMeshWidth(), this.mesh.getMeshHeight(), this.mesh.getVerts(), drawPaint);
    }

    public void setProgress(float value) {
        if (this.pinAnimations != null) {
            for (BaseKeyframeAnimation<?, ?> animation : this.pinAnimations) {
                if (animation != null) {
                    animation.setProgress(value);
                }
            }
        }
    }
}
