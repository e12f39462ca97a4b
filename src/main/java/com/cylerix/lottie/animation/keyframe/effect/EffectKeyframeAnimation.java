/*
 * Turns a layer's effect list into renderers, chosen by each effect's match name, and drives them
 * as a group. Effects whose match name is none of the six constants are dropped, and the two
 * gaussian names share one renderer. The list is sorted by each renderer's order field, so the
 * corner pin, at order 0, runs before the blurs and tint at order 1. setProgress passes one
 * progress value to every renderer, and drawLayer then has each apply itself to the same canvas
 * and layer in sorted order.
 */
package com.cylerix.lottie.animation.keyframe.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RenderNode;

import com.cylerix.lottie.model.animatable.AnimatableEffect;
import com.cylerix.lottie.model.animatable.AnimatableEffect.Effect;
import com.cylerix.lottie.model.content.AEEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectKeyframeAnimation {
    private static final String CORNER_PIN_MATCH_NAME = "ADBE Corner Pin";
    private static final String GAUSSIAN_BLUR_MATCH_NAME = "ADBE Gaussian Blur";
    private static final String GAUSSIAN_BLUR_2_MATCH_NAME = "ADBE Gaussian Blur 2";
    private static final String MOTION_BLUR_MATCH_NAME = "ADBE Motion Blur";
    private static final String RADIAL_BLUR_MATCH_NAME = "ADBE Radial Blur";
    private static final String TINT_MATCH_NAME = "ADBE Tint";
    private final List<EffectRender> renders = new ArrayList<>();

    /**
     * Base for one effect's renderer: subclasses read inputs from the effect's values, advance
     * their animations in setProgress, report current values in getValues, and draw in apply.
     */
    public static abstract class EffectRender {
        /**
         * Filled by subclasses in getValues; its length and the meaning of each slot differ per
         * subclass.
         */
        public Object[] values;
        /**
         * Sort key for the renderer list: lower orders apply first.
         */
        public final int order;
        public Effect effect;

        public abstract Object[] getValues();

        public abstract void setProgress(float value);

        public EffectRender(Effect effect, int order) {
            this.effect = effect;
            this.order = order;
        }

        /**
         * Default returns null; none of the renderers here override it.
         */
        public RenderNode createRenderNode(AEEffect effect, boolean needClip) {
            return null;
        }

        /**
         * Default draws nothing and reports false.
         */
        public boolean apply(Canvas canvas, AEEffect effect, Paint paint) {
            return false;
        }
    }

    public EffectKeyframeAnimation(AnimatableEffect animatableEffect) {
        EffectRender effectRender;
        List<Effect> list = animatableEffect.getEffects();
        // A null effect list leaves renders empty, so drawLayer returns false.
        if (list != null) {
            for (Effect effect : list) {
                String strMatch = effect.getMatchName();
                switch (strMatch) {
                    case GAUSSIAN_BLUR_MATCH_NAME:
                    case GAUSSIAN_BLUR_2_MATCH_NAME:
                        effectRender = new GaussianBlur(effect);
                        this.renders.add(effectRender);
                        break;
                    case CORNER_PIN_MATCH_NAME:
                        effectRender = new CornerPin(effect);
                        this.renders.add(effectRender);
                        break;
                    case RADIAL_BLUR_MATCH_NAME:
                        effectRender = new RadialBlur(effect);
                        this.renders.add(effectRender);
                        break;
                    case TINT_MATCH_NAME:
                        effectRender = new ColorTint(effect);
                        this.renders.add(effectRender);
                        break;
                    case MOTION_BLUR_MATCH_NAME:
                        effectRender = new MotionBlur(effect);
                        this.renders.add(effectRender);
                        break;
                    default:
                        break;
                }
            }
            // Collections.sort is stable, so renderers with equal order keep the order of the
            // effect list.
            Collections.sort(this.renders, new Comparator<EffectRender>() {
                public int compare(EffectRender render1, EffectRender render2) {
                    return Float.compare((float) render1.order, (float) render2.order);
                }
            });
        }
    }

    /**
     * Returns true whenever at least one renderer exists, whatever each apply reports; the
     * individual results are not combined.
     */
    public boolean drawLayer(Canvas canvas, AEEffect aeEffect, Paint drawPaint) {
        if (this.renders.isEmpty()) {
            return false;
        }
        for (EffectRender effectRender : this.renders) {
            effectRender.apply(canvas, aeEffect, drawPaint);
        }
        return true;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect later drawing and
     * progress updates.
     */
    public List<EffectRender> getRenders() {
        return this.renders;
    }

    public void setProgress(float value) {
        for (EffectRender effectRender : this.renders) {
            effectRender.setProgress(value);
        }
    }
}
