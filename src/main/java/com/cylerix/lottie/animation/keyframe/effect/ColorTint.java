/*
 * Tints the layer by layering a desaturated draw under a draw through a colour matrix that maps
 * black to one colour and white to another. An animatable amount and two colours, each colour
 * either a static array or an animation, come from the effect's values. setProgress advances the
 * animations, and the update helpers copy their current values into the colour fields before use.
 * apply draws the desaturated copy, draws it again when the amount is below 100, then draws the
 * tint on top. getValues packs black, white and amount into a three-slot array; the render order
 * is 1.
 */
package com.cylerix.lottie.animation.keyframe.effect;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.model.animatable.AnimatableEffect.Effect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatableFloatArrayValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectAnimatableFloatValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectFloatArrayValue;
import com.cylerix.lottie.model.animatable.AnimatableEffect.EffectValue;
import com.cylerix.lottie.model.animatable.AnimatableFloatArrayValue;
import com.cylerix.lottie.model.animatable.AnimatableFloatValue;
import com.cylerix.lottie.model.content.AEEffect;

public class ColorTint extends EffectKeyframeAnimation.EffectRender {
    /**
     * Reset and rebuilt on every apply, so nothing from the previous frame carries over.
     */
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final Paint paint = new Paint();
    /**
     * Saturation is 1 minus amount/100: an amount of 0 keeps full colour, 25 gives 0.75, and 100
     * gives greyscale.
     */
    private final ColorMatrix saturationMatrix = new ColorMatrix();
    /**
     * Static colour from the effect; when a black animation exists it is overwritten with the
     * animation's current value each time updateBlackMapColor runs.
     */
    private float[] blackMapColor;
    private BaseKeyframeAnimation<float[], float[]> blackMapAnimation;
    private float[] whiteMapColor;
    private BaseKeyframeAnimation<float[], float[]> whiteMapAnimation;
    private BaseKeyframeAnimation<Float, Float> shaderCountAnimation;

    public ColorTint(Effect effect) {
        super(effect, 1);
        this.values = new Object[3];
        // Counts every value in order, not only colours, so a colour is black only at position 0
        // and white only at position 1; colours at position 2 or later are not stored.
        int colorIndex = 0;
        for (EffectValue<?> effectValue : effect.values()) {
            // Any animatable float, wherever it sits, becomes the amount; if several appear, the
            // last one wins.
            if (effectValue instanceof EffectAnimatableFloatValue) {
                this.shaderCountAnimation = ((AnimatableFloatValue) ((EffectAnimatableFloatValue) effectValue).value()).createAnimation();
            } else if (effectValue instanceof EffectFloatArrayValue) {
                EffectFloatArrayValue value = (EffectFloatArrayValue) effectValue;
                if (colorIndex == 0) {
                    this.blackMapColor = (float[]) value.value();
                } else if (colorIndex == 1) {
                    this.whiteMapColor = (float[]) value.value();
                }
            } else if (effectValue instanceof EffectAnimatableFloatArrayValue) {
                if (colorIndex == 0) {
                    this.blackMapAnimation = ((AnimatableFloatArrayValue) ((EffectAnimatableFloatArrayValue) effectValue).value()).createAnimation();
                } else if (colorIndex == 1) {
                    this.whiteMapAnimation = ((AnimatableFloatArrayValue) ((EffectAnimatableFloatArrayValue) effectValue).value()).createAnimation();
                }
            }
            colorIndex++;
        }
    }

    private float[] updateBlackMapColor() {
        if (this.blackMapAnimation != null) {
            this.blackMapColor = (float[]) this.blackMapAnimation.getValue();
        }
        return this.blackMapColor;
    }

    /**
     * Brings both colour fields up to date with the current progress.
     */
    private void updateAnimations() {
        if (this.shaderCountAnimation != null) {
            ((Float) this.shaderCountAnimation.getValue()).floatValue();
        }
        updateBlackMapColor();
        updateWhiteMapColor();
    }

    private float[] updateWhiteMapColor() {
        if (this.whiteMapAnimation != null) {
            this.whiteMapColor = (float[]) this.whiteMapAnimation.getValue();
        }
        return this.whiteMapColor;
    }

    public float[] getBlackMapColor() {
        return updateBlackMapColor();
    }

    public float getShaderCount() {
        // Without an amount the tint is 0, as LevelsFilter takes a missing amount.
        if (this.shaderCountAnimation != null) {
            return ((Float) this.shaderCountAnimation.getValue()).floatValue();
        }
        return 0.0f;
    }

    public Object[] getValues() {
        this.values[0] = getBlackMapColor();
        this.values[1] = getWhiteMapColor();
        this.values[2] = Float.valueOf(getShaderCount());
        return this.values;
    }

    public float[] getWhiteMapColor() {
        return updateWhiteMapColor();
    }

    public boolean apply(Canvas canvas, AEEffect aeEffect, Paint drawPaint) {
        // Turns the amount into a 0–1 fraction, so 50 becomes 0.5; the same fraction is also the
        // alpha scale of the tint matrix.
        float shaderCount = getShaderCount() / 100.0f;
        this.saturationMatrix.setSaturation(1.0f - shaderCount);
        this.paint.setColorFilter(new ColorMatrixColorFilter(this.saturationMatrix));
        // If the first draw fails, nothing more is drawn and the tint reports false.
        if (!aeEffect.draw(canvas, this.paint)) {
            return false;
        }
        float[] blackArray = updateBlackMapColor();
        float[] whiteArray = updateWhiteMapColor();
        this.colorMatrix.reset();
        // With either colour missing, the matrix stays the identity left by reset, and the final
        // draw shows the layer unchanged.
        if (!(blackArray == null || whiteArray == null)) {
            // Each channel is scaled by white minus black and then offset by black: with black 0.2
            // and white 0.8 the scale is 0.6, so input 0 maps to 0.2 of full range and input 255
            // to 0.6·255 + 0.2·255, which is 0.8 of full range.
            this.colorMatrix.setScale(whiteArray[0] - blackArray[0], whiteArray[1] - blackArray[1], whiteArray[2] - blackArray[2], shaderCount);
            float[] matrixValues = this.colorMatrix.getArray();
            // Translation entries are in the 0–255 range, so a black component of 0.5 adds 127.5 to
            // that channel.
            matrixValues[4] = blackArray[0] * 255.0f;
            matrixValues[9] = blackArray[1] * 255.0f;
            matrixValues[14] = blackArray[2] * 255.0f;
        }
        ColorMatrixColorFilter shaderColorFilter = new ColorMatrixColorFilter(this.colorMatrix);
        // Below a full amount the desaturated layer is drawn a second time beneath the tint; at
        // 100 or more this draw is skipped.
        if (shaderCount < 1.0f) {
            aeEffect.draw(canvas, this.paint);
        }
        // A fresh Paint holds the tint filter, so this.paint keeps its saturation filter.
        Paint shaderPaint = new Paint();
        shaderPaint.setColorFilter(shaderColorFilter);
        aeEffect.draw(canvas, shaderPaint);
        return true;
    }

    public void setProgress(float value) {
        if (this.shaderCountAnimation != null) {
            this.shaderCountAnimation.setProgress(value);
        }
        if (this.blackMapAnimation != null) {
            this.blackMapAnimation.setProgress(value);
        }
        if (this.whiteMapAnimation != null) {
            this.whiteMapAnimation.setProgress(value);
        }
    }
}
