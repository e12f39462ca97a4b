/*
 * Holds one mosaic layer: its type, a numeric value, the timeline span it covers and its display
 * rectangle. An instance starts from a type, is filled in through setters, and can be duplicated
 * with copy().
 */
package com.syvitia.video.premiere.api.model;

import android.graphics.RectF;

import com.syvitia.video.premiere.api.model.type.EMosaicType;

public class EMosaicObject {
    /**
     * Transient, so Java serialization skips it. The copy constructor does not carry it over.
     */
    private transient int layerId;
    private EMosaicType mosaicType;
    private float value;
    private long timelineStart;
    private long timelineEnd;
    private RectF showRectF;

    /**
     * Shallow copy: the new object shares the same showRectF instance, so editing that rectangle
     * in place affects both.
     */
    public EMosaicObject(EMosaicObject mosaicObject) {
        mosaicType = mosaicObject.mosaicType;
        value = mosaicObject.value;
        timelineStart = mosaicObject.timelineStart;
        timelineEnd = mosaicObject.timelineEnd;
        showRectF = mosaicObject.showRectF;
    }

    public EMosaicObject(EMosaicType mosaicType) {
        this.mosaicType = mosaicType;
    }

    public EMosaicObject copy() {
        return new EMosaicObject(this);
    }

    public int getId() {
        return layerId;
    }

    public EMosaicType getMosaicType() {
        return mosaicType;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public long getTimelineEnd() {
        return timelineEnd;
    }

    public long getTimelineStart() {
        return timelineStart;
    }

    public float getValue() {
        return value;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setMosaicType(EMosaicType mosaicType) {
        this.mosaicType = mosaicType;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
    }

    /**
     * Stores both bounds as given, with no ordering or range check, and returns this for chaining.
     */
    public EMosaicObject setTimelineRange(long timelineStart, long timelineEnd) {
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
        return this;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
