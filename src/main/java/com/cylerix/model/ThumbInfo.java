package com.cylerix.model;

import android.graphics.Bitmap;

/**
 * A cached timeline thumbnail: the bitmap (null while it loads), whether it is loading and its
 * load priority.
 */
public class ThumbInfo {
    private Bitmap bmp;
    private boolean isloading;
    private int priority;

    public ThumbInfo(Bitmap bmp) {
        this.bmp = bmp;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public boolean isIsloading() {
        return isloading;
    }

    public void setIsloading(boolean isloading) {
        this.isloading = isloading;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void recycle() {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        bmp = null;
    }
}
