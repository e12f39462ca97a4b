/*
 * Holds one sticker placed on a cover image. It keeps the sticker bitmap, its center as a fraction
 * of the background's width and height, and its scale and rotation. It also holds scratch state
 * for touch gestures: a mode, the previous touch point and the distance vectors between fingers.
 * getMatrix turns the placement into a drawing matrix for a given display scale. clone carries
 * placement and gesture state into a new instance with fresh PointF objects, so the two never
 * share points.
 */
package com.cylerix.function.cover.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

public class CoverStickerInfo {
    private Bitmap mStickerBitmap; //贴图bitmap
    private float mCenterX, mCenterY; //位于封面原图中心点的位置 比例范围0.0～1.0
    private float mScale = 1.0f; //缩放
    /**
     * The constructor does not set this, so new stickers start rotated 20 degrees, the unit
     * Matrix.postRotate takes.
     */
    private float mAngle = 20; //旋转

    /**
     * Together with mOriginalH, converts the fractional center into pixels in getMatrix.
     */
    private float mOriginalW; //要贴贴纸的背景图的宽
    private float mOriginalH; //要贴贴纸的背景图的高

    //手势编辑用到的变量
    public final static int MODE_NONE = 0;
    public final static int MODE_SINGLE = 1;
    public final static int MODE_MULTIPLE = 2;
    /**
     * Holds one of the MODE_* values, set by the gesture handling code and cleared to MODE_NONE by
     * reset.
     */
    private int mMode;
    private PointF mLastSinglePoint = new PointF(); //前一个触摸点
    private PointF mLastDistanceVector = new PointF(); //前一个手势距离向量
    private PointF mDistanceVector = new PointF(); //当前手势距离向量
    private float mLastDistance; //前一个手势手指距离距离
    private PointF mFirstPoint = new PointF();
    private PointF mSecondPoint = new PointF();
    private boolean isFocus;

    public CoverStickerInfo(Bitmap stickerBitmap, float originalW, float originalH) {
        mOriginalW = originalW;
        mOriginalH = originalH;
        // The bitmap is passed through Bitmap.createBitmap instead of being stored directly.
        this.mStickerBitmap = Bitmap.createBitmap(stickerBitmap);
        mCenterX = 0.5f;
        // Math.random gives a value in [0, 1), so each new sticker is centered horizontally at a
        // random height.
        mCenterY = (float) Math.random();
        // Starts at a quarter size, overriding the field default of 1.0.
        mScale = 0.25f;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public void setCenterX(float centerX) {
        mCenterX = centerX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public void setCenterY(float centerY) {
        mCenterY = centerY;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public Bitmap getBitmap() {
        return mStickerBitmap;
    }

    /**
     * Clears only the gesture tracking; placement, focus and the first and second points are kept.
     */
    public void reset() {
        mLastSinglePoint.set(0, 0);
        mLastDistanceVector.set(0, 0);
        mDistanceVector.set(0, 0);
        mLastDistance = 0;
        mMode = MODE_NONE;
    }

    public void setCenter(float x, float y) {
        mCenterX = x;
        mCenterY = y;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * 按旋转、缩放和中心点位置计算贴图的绘制矩阵
     */
    public Matrix getMatrix(float scale) {
        // Post operations apply in order, so rotation and scaling happen about the sticker's own
        // center. Example: a 200x100 bitmap, mScale 0.25, scale 2, center (0.5, 0.5) on a
        // 1080x1920 background is shifted by (-100, -50), rotated, scaled by 0.5 and moved to
        // (1080, 1920).
        Matrix matrix = new Matrix();
        //把贴图中心移到原点，再旋转、缩放并平移到中心点位置
        matrix.postTranslate(-mStickerBitmap.getWidth() / 2.0f, -mStickerBitmap.getHeight() / 2.0f);
        matrix.postRotate(mAngle);
        // The same display scale multiplies both size and position, so the sticker keeps its
        // relative place when the background is drawn larger or smaller.
        matrix.postScale(mScale * scale, mScale * scale);
        float left = mCenterX * mOriginalW * scale;
        float top = mCenterY * mOriginalH * scale;
        matrix.postTranslate(left, top);
        return matrix;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        this.isFocus = focus;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public PointF getLastSinglePoint() {
        return mLastSinglePoint;
    }

    public PointF getLastDistanceVector() {
        return mLastDistanceVector;
    }

    public PointF getDistanceVector() {
        return mDistanceVector;
    }

    public float getLastDistance() {
        return mLastDistance;
    }

    public PointF getFirstPoint() {
        return mFirstPoint;
    }

    public PointF getSecondPoint() {
        return mSecondPoint;
    }

    /**
     * These setters store the given object itself, so later changes to it show through here.
     */
    public void setLastSinglePoint(PointF lastSinglePoint) {
        mLastSinglePoint = lastSinglePoint;
    }

    public void setLastDistanceVector(PointF lastDistanceVector) {
        mLastDistanceVector = lastDistanceVector;
    }

    public void setDistanceVector(PointF distanceVector) {
        mDistanceVector = distanceVector;
    }

    public void setLastDistance(float lastDistance) {
        mLastDistance = lastDistance;
    }

    public void setFirstPoint(PointF firstPoint) {
        mFirstPoint = firstPoint;
    }

    public void setSecondPoint(PointF secondPoint) {
        mSecondPoint = secondPoint;
    }

    public void setStickerBitmap(Bitmap mStickerBitmap) {
        this.mStickerBitmap = mStickerBitmap;
    }

    public Bitmap getStickerBitmap() {
        return mStickerBitmap;
    }

    @Override
    public CoverStickerInfo clone() {
        // The constructor re-randomizes the center and resets scale, so the copied values are
        // applied right after it.
        CoverStickerInfo info = new CoverStickerInfo(mStickerBitmap, mOriginalW, mOriginalH);
        info.setScale(mScale);
        info.setAngle(mAngle);
        info.setCenter(mCenterX, mCenterY);
        info.setFocus(isFocus);
        info.setMode(mMode);
        // New PointF objects keep the clone's gesture state separate from this one.
        info.setLastSinglePoint(new PointF(mLastSinglePoint.x, mLastSinglePoint.y));
        info.setLastDistanceVector(new PointF(mLastDistanceVector.x, mLastDistanceVector.y));
        info.setDistanceVector(new PointF(mDistanceVector.x, mDistanceVector.y));
        info.setLastDistance(mLastDistance);
        info.setFirstPoint(new PointF(mFirstPoint.x, mFirstPoint.y));
        info.setSecondPoint(new PointF(mSecondPoint.x, mSecondPoint.y));
        return info;
    }
}
