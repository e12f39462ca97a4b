package com.syvitia.video.premiere.api.model;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One animation keyframe at atTime. It holds alpha, scale, rotation, a position rect and four
 * corner points.
 */
public class EAnimationObject {
    public Float alpha;
    public PointF lb;
    public PointF lt;
    public PointF rt;
    public float scale;
    private Float atTime = Float.valueOf(0.0f);
    private RectF rectPosition = null;
    private int rotate = 0;
    public Object TAG = null;

    public EAnimationObject setAtTime(Float f8) {
        this.atTime = f8;
        return this;
    }

    public Float getAtTime() {
        return this.atTime;
    }

    public RectF getRectPosition() {
        return this.rectPosition;
    }

    public EAnimationObject setRectPosition(RectF rectF) {
        // Copies the rect, so later changes to the caller's RectF do not move this keyframe.
        this.rectPosition = new RectF(rectF);
        return this;
    }

    public int getRotate() {
        return this.rotate;
    }

    public EAnimationObject setRotate(int i8) {
        this.rotate = i8;
        return this;
    }

    public EAnimationObject(Float f8) {
        this.alpha = Float.valueOf(1.0f);
        this.scale = 1.0f;
        this.lt = new PointF();
        this.rt = new PointF();
        this.lb = new PointF();
        this.atTime = f8;
    }

    /**
     * Points are kept by reference, in the order left-top, right-top, left-bottom, right-bottom.
     */
    public void setShowPointFs(PointF pointF, PointF pointF2, PointF pointF3, PointF pointF4) {
        this.lt = pointF;
        this.rt = pointF2;
        this.lb = pointF3;
        this.rb = pointF4;
    }

    public float getAlpha() {
        // alpha is a public boxed Float, so setting it to null makes this throw
        // NullPointerException.
        return this.alpha.floatValue();
    }

    public PointF rb = new PointF();
}
