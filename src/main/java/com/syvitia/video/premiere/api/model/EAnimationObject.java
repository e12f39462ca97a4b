/*
 * Describes one animation keyframe at a time point: opacity, scale, rotation, an optional
 * rectangle and four corner points. The setters return this for chaining, except setShowPointFs,
 * which replaces all four corner points at once.
 */
package com.syvitia.video.premiere.api.model;

import android.graphics.PointF;
import android.graphics.RectF;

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

    public EAnimationObject setAtTime(Float atTime) {
        this.atTime = atTime;
        return this;
    }

    public Float getAtTime() {
        return this.atTime;
    }

    public RectF getRectPosition() {
        return this.rectPosition;
    }

    public EAnimationObject setRectPosition(RectF rectF) {
        // Stores a copy, so later edits to the caller's RectF do not move this keyframe.
        this.rectPosition = new RectF(rectF);
        return this;
    }

    public int getRotate() {
        return this.rotate;
    }

    public EAnimationObject setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public EAnimationObject(Float atTime) {
        this.alpha = Float.valueOf(1.0f);
        this.scale = 1.0f;
        this.lt = new PointF();
        this.rt = new PointF();
        this.lb = new PointF();
        this.atTime = atTime;
    }

    /**
     * Keeps the caller's PointF objects themselves, so changing them afterwards changes this
     * keyframe.
     */
    public void setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
    }

    public float getAlpha() {
        // Unboxes the public alpha field, so setting that field to null makes this throw
        // NullPointerException.
        return this.alpha.floatValue();
    }

    public PointF rb = new PointF();
}
