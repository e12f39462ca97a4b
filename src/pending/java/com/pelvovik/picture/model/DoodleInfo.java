/*
 * Holds one doodle stroke: a Path and the Paint it is drawn with.
 */
package com.pelvovik.picture.model;

import android.graphics.Paint;
import android.graphics.Path;

public class DoodleInfo {

    public Path mPath;
    public Paint mPaint;

    public DoodleInfo(Path path, Paint paint) {
        this.mPath = path;
        this.mPaint = paint;
    }

    /**
     * Path and Paint copy constructors give the copy its own objects, so editing or recycling one
     * stroke leaves the other intact.
     */
    public DoodleInfo(DoodleInfo info) {
        this.mPath = new Path(info.mPath);
        this.mPaint = new Paint(info.mPaint);
    }

    @Override
    public DoodleInfo clone() {
        return new DoodleInfo(this);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public Path getPath() {
        return mPath;
    }

    /**
     * Resets both objects in place, which also clears them for anyone else holding the same Path
     * or Paint.
     */
    public void recycle() {
        mPath.reset();
        mPaint.reset();
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public void setPath(Path path) {
        mPath = path;
    }
}
