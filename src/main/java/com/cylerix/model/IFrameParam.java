package com.cylerix.model;

import android.graphics.PointF;

import java.util.List;

/**
 * A caption's pose at one animation frame (factor 0..1 of the animation): its corner points,
 * angle and scale.
 */
public class IFrameParam {
    private final List<PointF> list;
    private final float angle;
    private final float scale;

    public IFrameParam(float factor, List<PointF> list, float angle, float scale) {
        this.list = list;
        this.angle = angle;
        this.scale = scale;
    }

    public List<PointF> getList() {
        return list;
    }

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return scale;
    }
}
