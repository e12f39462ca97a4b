/*
 * Blurs the layer by drawing it through a Paint carrying a BlurMaskFilter whose radius is the
 * animated blurriness. Up to three effect values are read: blurriness, direction and a repeat-edge
 * flag, each held as an animation that setProgress advances and a getter reads back with a
 * default. getValues reports the three as a float, an integer and a boolean. The render order is
 * 1.
 */
package com.cylerix.lottie.animation.keyframe.effect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.model.animatable.AnimatableEffect.Effect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatableFloatValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatableIntegerValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectValue;
import com.cylerix.lottie.model.animatable.AnimatableFloatValue;
import com.cylerix.lottie.model.animatable.AnimatableIntegerValue;
import com.cylerix.lottie.model.content.AEEffect;

public class GaussianBlur extends EffectKeyframeAnimation.EffectRender {
    private BaseKeyframeAnimation<Float, Float> blurrinessAnimation;
    private BaseKeyframeAnimation<Integer, Integer> directionAnimation;
    /**
     * One Paint reused across frames; apply replaces its mask filter on every call.
     */
    private final Paint paint = new Paint();
    private BaseKeyframeAnimation<Integer, Integer> repeatEdgePixelAnimation;

    public GaussianBlur(Effect effect) {
        super(effect, 1);
        this.values = new Object[3];
        // Counts every value, so direction must be the second value and the repeat flag the third;
        // an animatable float at any position sets blurriness, the last one winning.
        int index = 0;
        for (EffectValue<?> effectValue : effect.values()) {
            if (effectValue instanceof EffectAnimatableFloatValue) {
                this.blurrinessAnimation = ((AnimatableFloatValue) ((EffectAnimatableFloatValue) effectValue).value()).createAnimation();
            } else if (effectValue instanceof EffectAnimatableIntegerValue) {
                if (index == 1) {
                    this.directionAnimation = ((AnimatableIntegerValue) ((EffectAnimatableIntegerValue) effectValue).value()).createAnimation();
                } else if (index == 2) {
                    this.repeatEdgePixelAnimation = ((AnimatableIntegerValue) ((EffectAnimatableIntegerValue) effectValue).value()).createAnimation();
                }
            }
            index++;
        }
    }

    public float getBlurriness() {
        if (this.blurrinessAnimation != null) {
            return ((Float) this.blurrinessAnimation.getValue()).floatValue();
        }
        return 0.0f;
    }

    public int getDirection() {
        if (this.directionAnimation != null) {
            return ((Integer) this.directionAnimation.getValue()).intValue();
        }
        // Defaults to 1 when no integer value sat at position 1.
        return 1;
    }

    public Object[] getValues() {
        this.values[0] = Float.valueOf(getBlurriness());
        this.values[1] = Integer.valueOf(getDirection());
        this.values[2] = Boolean.valueOf(isRepeatEdgePixel());
        return this.values;
    }

    public boolean isRepeatEdgePixel() {
        // True only when the flag animation exists and reads exactly 1; a value of 0 or 2, or no
        // flag at all, gives false.
        return this.repeatEdgePixelAnimation != null && ((Integer) this.repeatEdgePixelAnimation.getValue()).intValue() == 1;
    }

    public boolean apply(Canvas canvas, AEEffect aeEffect, Paint drawPaint) {
        float blurriness = getBlurriness();
        // Zero or negative blurriness clears the filter, because BlurMaskFilter rejects a radius
        // that is not positive.
        if (blurriness > 0.0f) {
            // Blurriness is used directly as the radius in pixels: a value of 10 gives a 10-pixel
            // normal blur.
            this.paint.setMaskFilter(new BlurMaskFilter(blurriness, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.paint.setMaskFilter(null);
        }
        return aeEffect.draw(canvas, this.paint);
    }

    public void setProgress(float value) {
        if (this.blurrinessAnimation != null) {
            this.blurrinessAnimation.setProgress(value);
        }
        if (this.directionAnimation != null) {
            this.directionAnimation.setProgress(value);
        }
        if (this.repeatEdgePixelAnimation != null) {
            this.repeatEdgePixelAnimation.setProgress(value);
        }
    }
}
