package com.cylerix.model;

import android.graphics.RectF;

/**
 * A key frame mark drawn on a timeline row: its time and the rect it was last drawn in, which a
 * tap is tested against. A reset mark holds no rect until it is drawn again.
 */
public class KeyframeInfo {
    private int time;
    private final RectF rectF = new RectF();

    public KeyframeInfo(int time, RectF rectF) {
        upData(time, rectF);
    }

    public void upData(int time, RectF rectF) {
        this.time = time;
        this.rectF.set(rectF);
    }

    public void reset() {
        rectF.setEmpty();
    }

    public int getTime() {
        return time;
    }

    public RectF getRectF() {
        return rectF;
    }
}
