/*
 * Holds an animation state made of rotation, opacity, a centre point, and either a rectangle or a
 * scale, depending on which constructor is used. The rectangle constructor leaves scale at 0 until
 * setScale is called. The scale constructor leaves rectF null, yet getLeftTop and getScale(float,
 * float) both read rectF.
 */
package com.syvitia.video.premiere.api.model;

import android.graphics.PointF;
import android.graphics.RectF;

public class EAnimationParameter {
    private final float alpha;
    private final PointF center;
    private final float rotate;
    private float scale;
    private RectF rectF;

    public EAnimationParameter(float rotate, RectF rect, PointF translate, float alpha) {
        this.rotate = rotate;
        center = translate;
        rectF = rect;
        this.alpha = alpha;
    }

    public EAnimationParameter(float rotate, float scale, PointF translate, float alpha) {
        this.rotate = rotate;
        this.scale = scale;
        this.alpha = alpha;
        center = translate;
    }

    /**
     * Offsets the centre by half the scaled rectangle size; for example, centre (100, 50), a 40 by
     * 20 rect and s = s_v = 1 give (80, 40). Needs rectF whenever center is non-null.
     */
    public PointF getLeftTop(float s, float s_v) {
        if (center == null) {
            return new PointF(0, 0);
        }
        return new PointF(center.x - rectF.width() * s / 2, center.y - rectF.height() * s_v / 2);
    }

    public float getAlpha() {
        return alpha;
    }

    public float getScale(float baseW, float baseH) {
        // For example, a rect width of 0.5 with baseW 1920 and baseH 1080 gives 0.5 * 1080 / 1920
        // = 0.28125.
        return rectF.width() * baseH / baseW;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public PointF getTranslate() {
        return center;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public PointF getCenter() {
        return center;
    }
}
