/*
 * Blurs the layer with a BlurMaskFilter sized from an animated amount, with the type value
 * deciding whether the amount is scaled first. The constructor reads amount, center and type from
 * the first three values, and only when at least four values exist. apply needs both the amount
 * and center animations and otherwise returns false. setProgress advances all three, and getValues
 * reports amount, center and type, defaulting to 0, the origin and 1. The render order is 1.
 */
package com.cylerix.lottie.animation.keyframe.effect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.model.animatable.AnimatableEffect.Effect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatableFloatValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatableIntegerValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatablePathValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectValue;
import com.cylerix.lottie.model.animatable.AnimatableFloatValue;
import com.cylerix.lottie.model.animatable.AnimatableIntegerValue;
import com.cylerix.lottie.model.animatable.AnimatablePathValue;
import com.cylerix.lottie.model.content.AEEffect;

import java.util.List;

public class RadialBlur extends EffectKeyframeAnimation.EffectRender {
    private BaseKeyframeAnimation<Float, Float> amountAnimation;
    private BaseKeyframeAnimation<PointF, PointF> centerAnimation;
    /**
     * Reused across frames; apply swaps its mask filter.
     */
    private final Paint paint = new Paint();
    private BaseKeyframeAnimation<Integer, Integer> typeAnimation;
    /**
     * Returned by getCenter when no center animation exists; the same instance is returned every
     * time, so callers must not change it.
     */
    private final PointF defaultCenter = new PointF(0.0f, 0.0f);

    public RadialBlur(Effect effect) {
        super(effect, 1);
        this.values = new Object[3];
        List<EffectValue<?>> values = effect.values();
        // Fewer than four values leaves all three animations null, even if the first three would
        // be valid.
        if (values.size() >= 4) {
            EffectValue<?> effectValue = (EffectValue) values.get(0);
            if (effectValue instanceof EffectAnimatableFloatValue) {
                this.amountAnimation = ((AnimatableFloatValue) ((EffectAnimatableFloatValue) effectValue).value()).createAnimation();
            }
            effectValue = (EffectValue) values.get(1);
            if (effectValue instanceof EffectAnimatablePathValue) {
                this.centerAnimation = ((AnimatablePathValue) ((EffectAnimatablePathValue) effectValue).value()).createAnimation();
            }
            effectValue = (EffectValue) values.get(2);
            if (effectValue instanceof EffectAnimatableIntegerValue) {
                this.typeAnimation = ((AnimatableIntegerValue) ((EffectAnimatableIntegerValue) effectValue).value()).createAnimation();
            }
        }
    }

    public float getAmount() {
        if (this.amountAnimation != null) {
            return ((Float) this.amountAnimation.getValue()).floatValue();
        }
        return 0.0f;
    }

    public PointF getCenter() {
        if (this.centerAnimation != null) {
            return (PointF) this.centerAnimation.getValue();
        }
        return this.defaultCenter;
    }

    public int getType() {
        if (this.typeAnimation != null) {
            return ((Integer) this.typeAnimation.getValue()).intValue();
        }
        // Defaults to 1, which makes apply scale the amount.
        return 1;
    }

    public Object[] getValues() {
        this.values[0] = Float.valueOf(getAmount());
        this.values[1] = getCenter();
        this.values[2] = Integer.valueOf(getType());
        return this.values;
    }

    public boolean apply(Canvas canvas, AEEffect aeEffect, Paint drawPaint) {
        if (this.amountAnimation == null || this.centerAnimation == null) {
            return false;
        }
        float amount = ((Float) this.amountAnimation.getValue()).floatValue();
        // Type 1 scales the amount by 0.55/100, so 100 becomes a radius of 0.55; any other type
        // uses the amount as the radius unchanged, so 100 stays 100.
        if (getType() == 1) {
            amount = (amount / 100.0f) * 0.55f;
        }
        // Non-positive amounts clear the filter, because BlurMaskFilter needs a positive radius.
        if (amount > 0.0f) {
            PointF center = (PointF) this.centerAnimation.getValue();
            this.paint.setMaskFilter(new BlurMaskFilter(amount, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.paint.setMaskFilter(null);
        }
        return aeEffect.draw(canvas, this.paint);
    }

    public void setProgress(float value) {
        if (this.amountAnimation != null) {
            this.amountAnimation.setProgress(value);
        }
        if (this.centerAnimation != null) {
            this.centerAnimation.setProgress(value);
        }
        if (this.typeAnimation != null) {
            this.typeAnimation.setProgress(value);
        }
    }
}
