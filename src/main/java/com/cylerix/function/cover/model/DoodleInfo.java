/*
 * Holds one doodle stroke as a Path and the Paint that draws it. The copy constructor and clone
 * build new Path and Paint objects. The two-argument constructor and the setters keep the objects
 * they are given.
 */
package com.cylerix.function.cover.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * @desc 封面涂鸦信息
 */
public class DoodleInfo {
    public Path mPath;
    public Paint mPaint;

    public DoodleInfo(Path path, Paint paint) {
        mPath = path;
        mPaint = paint;
    }

    public DoodleInfo(DoodleInfo doodleInfo) {
        mPath = new Path(doodleInfo.mPath);
        mPaint = new Paint(doodleInfo.mPaint);
    }

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        mPath = path;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /**
     * Resets the held objects in place, which also empties them for anyone else holding the same
     * references.
     */
    public void recycle() {
        mPath.reset();
        mPaint.reset();
    }

    @Override
    public DoodleInfo clone() {
        return new DoodleInfo(this);
    }
}
