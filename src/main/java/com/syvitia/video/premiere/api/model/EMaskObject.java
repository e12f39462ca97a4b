/*
 * Carries the parameters of a mask resource: size, centre, angle, distance, corner radius, feather
 * step, aspect ratio and inversion, plus a timeline span and a transient id. The boxed Float
 * fields, size and centre stay null until set, so null marks a value that was never given.
 * aspectRatio starts at 1, and featherStep and invert start at 0 and false.
 */
package com.syvitia.video.premiere.api.model;

import android.graphics.PointF;
import android.util.SizeF;

public class EMaskObject {
    private SizeF size;
    private PointF center;
    private Float degrees;
    private Float distance;
    private Float cornerRadius;
    private float featherStep;
    private float aspectRatio;
    private boolean invert;
    private transient int id;
    private final String resourcePath;
    private long timelineFrom;
    private long timelineTo;

    public EMaskObject(String resourcePath) {
        this.aspectRatio = 1.0f;
        this.size = null;
        this.center = null;
        this.degrees = null;
        this.distance = null;
        this.cornerRadius = null;
        this.featherStep = 0.0f;
        this.invert = false;
        this.resourcePath = resourcePath;
    }

    public void setSize(Float width, Float height) {
        // Unboxes both arguments, so a null width or height throws NullPointerException; each call
        // builds a new SizeF.
        this.size = new SizeF(width.floatValue(), height.floatValue());
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * A null point is ignored and leaves the centre as it was. Otherwise the coordinates are
     * copied into this object's own PointF, created on first use, so the caller's point stays
     * independent.
     */
    public void setCenter(PointF pointF) {
        if (pointF == null) {
            return;
        }
        if (this.center == null) {
            this.center = new PointF();
        }
        this.center.set(pointF);
    }

    /**
     * Works like the PointF overload, but from two boxed floats, each of which throws
     * NullPointerException if null.
     */
    public void setCenter(Float x, Float y) {
        if (this.center == null) {
            this.center = new PointF();
        }
        this.center.set(x.floatValue(), y.floatValue());
    }

    public void setDegrees(Float degrees) {
        this.degrees = degrees;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public void setCornerRadius(Float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setFeatherStep(float featherStep) {
        this.featherStep = featherStep;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public SizeF getSize() {
        return this.size;
    }

    public PointF getCenter() {
        // Returns the internal point rather than a copy, so changing it moves the mask's centre.
        return this.center;
    }

    public Float getDegrees() {
        return this.degrees;
    }

    public Float getDistance() {
        return this.distance;
    }

    public Float getCornerRadius() {
        return this.cornerRadius;
    }

    public float getFeatherStep() {
        return this.featherStep;
    }

    public boolean isInvert() {
        return this.invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public int getId() {
        return this.id;
    }

    public final String getResourcePath() {
        return this.resourcePath;
    }

    /**
     * Keeps the old span unless from >= 0 and to > from + 50; for example, (100, 150) is dropped
     * and (100, 151) is stored.
     */
    public final EMaskObject setTimelineRange(long from, long to) {
        if (from >= 0 && to > from + 50) {
            this.timelineFrom = from;
            this.timelineTo = to;
        }
        return this;
    }

    public final long getTimelineFrom() {
        return this.timelineFrom;
    }

    public final long getTimelineTo() {
        return this.timelineTo;
    }

    public void setId(int id) {
        this.id = id;
    }
}
