package com.pelvovik.model;

import android.graphics.RectF;

/**
 * One point of a speed curve: a time ratio (0..1 of the clip) and a speed, and where it sits in the curve view's
 * rectangle. x follows the time ratio across the width; y follows the speed, 8x at the top, 1x at the centre and
 * 0.1x at the bottom, linear in each half, as SpeedCurveView's grid labels them.
 */
public class SpeedCurveInfo implements Cloneable {
    private float timeRatio;
    private float speed;
    private RectF rectF;

    public SpeedCurveInfo(float timeRatio, float speed) {
        this.timeRatio = timeRatio;
        this.speed = speed;
    }

    public float getTimeRatio() {
        return timeRatio;
    }

    public float getSpeed() {
        return speed;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public float getX() {
        return rectF.left + timeRatio * rectF.width();
    }

    public void setX(float x) {
        timeRatio = (x - rectF.left) / rectF.width();
    }

    public float getY() {
        float half = rectF.height() / 2;
        if (speed >= 1) {
            return rectF.centerY() - half * (speed - 1) / (8 - 1);
        }
        return rectF.centerY() + half * (1 - speed) / (1 - 0.1f);
    }

    public void setY(float y) {
        float half = rectF.height() / 2;
        if (y <= rectF.centerY()) {
            speed = 1 + (rectF.centerY() - y) / half * (8 - 1);
        } else {
            speed = 1 - (y - rectF.centerY()) / half * (1 - 0.1f);
        }
    }

    @Override
    public SpeedCurveInfo clone() {
        SpeedCurveInfo copy = new SpeedCurveInfo(timeRatio, speed);
        copy.rectF = rectF;
        return copy;
    }
}
