package com.cylerix.model;

import android.graphics.RectF;

/**
 * One step of a caption animation over the timeline span [lineFrom, lineTo) (ms): the caption's
 * rect, angle and scale move linearly from their start to their end values as the factor goes
 * from 0 to 1.
 */
public class IAnim {
    private int lineFrom;
    private int lineTo;
    private final RectF fromRect = new RectF();
    private final RectF toRect = new RectF();
    private int fromAngle;
    private int toAngle;
    private float fromScale = 1f;
    private float toScale = 1f;

    public void setTimelineRange(int from, int to) {
        lineFrom = from;
        lineTo = to;
    }

    public int getLineFrom() {
        return lineFrom;
    }

    public int getLineTo() {
        return lineTo;
    }

    public int getDuration() {
        return lineTo - lineFrom;
    }

    public void setShowRectangle(RectF from, RectF to) {
        fromRect.set(from);
        toRect.set(to);
    }

    public void setShowAngle(int from, int to) {
        fromAngle = from;
        toAngle = to;
    }

    public void setScale(float from, float to) {
        fromScale = from;
        toScale = to;
    }

    public RectF getCurrentRect(float factor) {
        return new RectF(fromRect.left + (toRect.left - fromRect.left) * factor,
                fromRect.top + (toRect.top - fromRect.top) * factor,
                fromRect.right + (toRect.right - fromRect.right) * factor,
                fromRect.bottom + (toRect.bottom - fromRect.bottom) * factor);
    }

    public float getCurrentAngle(float factor) {
        return fromAngle + (toAngle - fromAngle) * factor;
    }

    public float getScale(float factor) {
        return fromScale + (toScale - fromScale) * factor;
    }
}
