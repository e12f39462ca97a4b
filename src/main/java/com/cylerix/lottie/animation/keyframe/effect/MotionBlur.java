/*
 * Blurs the layer with a BlurMaskFilter whose radius is scaled from an animated length. The
 * constructor reads direction from the first value and length from the second, and only when there
 * are at least two values. apply draws nothing and returns false unless both animations exist.
 * setProgress advances both, and getValues reports them, each defaulting to 0. The render order is
 * 1.
 */
package com.cylerix.lottie.animation.keyframe.effect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.model.animatable.AnimatableEffect.Effect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatableFloatValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectValue;
import com.cylerix.lottie.model.animatable.AnimatableFloatValue;
import com.cylerix.lottie.model.content.AEEffect;

public class MotionBlur extends EffectKeyframeAnimation.EffectRender {
    private BaseKeyframeAnimation<Float, Float> directionAnimation;
    private BaseKeyframeAnimation<Float, Float> lengthAnimation;
    /**
     * Reused each frame; apply swaps its mask filter.
     */
    private final Paint paint = new Paint();

    public MotionBlur(Effect effect) {
        super(effect, 1);
        this.values = new Object[2];
        // With fewer than two values both animations stay null, both getters return 0, and apply
        // returns false.
        if (effect.values().size() > 1) {
            EffectValue<?> effectValue = (EffectValue) effect.values().get(0);
            if (effectValue instanceof EffectAnimatableFloatValue) {
                this.directionAnimation = ((AnimatableFloatValue) ((EffectAnimatableFloatValue) effectValue).value()).createAnimation();
            }
            effectValue = (EffectValue) effect.values().get(1);
            if (effectValue instanceof EffectAnimatableFloatValue) {
                this.lengthAnimation = ((AnimatableFloatValue) ((EffectAnimatableFloatValue) effectValue).value()).createAnimation();
            }
        }
    }

    public float getDirection() {
        if (this.directionAnimation != null) {
            return ((Float) this.directionAnimation.getValue()).floatValue();
        }
        return 0.0f;
    }

    public float getLength() {
        if (this.lengthAnimation != null) {
            return ((Float) this.lengthAnimation.getValue()).floatValue();
        }
        return 0.0f;
    }

    public Object[] getValues() {
        this.values[0] = Float.valueOf(getDirection());
        this.values[1] = Float.valueOf(getLength());
        return this.values;
    }

    public boolean apply(Canvas canvas, AEEffect aeEffect, Paint drawPaint) {
        if (this.directionAnimation == null || this.lengthAnimation == null) {
            return false;
        }
        float blurriness = ((Float) this.lengthAnimation.getValue()).floatValue();
        // Non-positive lengths clear the filter, because BlurMaskFilter needs a positive radius.
        if (blurriness > 0.0f) {
            // Length is scaled by 0.21/100: a length of 50 gives a radius of 0.105, and 200 gives
            // 0.42.
            this.paint.setMaskFilter(new BlurMaskFilter((blurriness / 100.0f) * 0.21f, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.paint.setMaskFilter(null);
        }
        return aeEffect.draw(canvas, this.paint);
    }

    public void setProgress(float value) {
        if (this.lengthAnimation != null) {
            this.lengthAnimation.setProgress(value);
        }
        if (this.directionAnimation != null) {
            this.directionAnimation.setProgress(value);
        }
    }
}
