/*
 * Holds one sticker bitmap with its placement: a center given as fractions of mOriginalW and
 * mOriginalH, a uniform scale and a rotation angle in degrees. getMatrix turns these into a Matrix
 * for drawing at a given size ratio. The remaining fields (mode, points, distances) are only
 * stored, copied by clone and cleared by reset within this class; callers update them through the
 * getters and setters.
 */
package com.pelvovik.picture.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * 单个贴纸实体类
 */
public class StickerInfo {
    /**
     * Values for mMode; reset puts it back to MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTIPLE = 2;

    private Bitmap mStickerBitmap;
    private float mOriginalW;
    private float mOriginalH;
    private float mScale = 1.0f;
    /**
     * Fractions of the original size, so 0.5 means the middle at any ratio passed to getMatrix.
     */
    private float mCenterX = 0f;
    private float mCenterY = 0f;
    /**
     * Default rotation in degrees; the constructor does not change it, so new stickers start
     * turned by 20.
     */
    private float mAngle = 20f;

    private boolean isFocus;
    private int mMode;
    private PointF mLastSinglePoint = new PointF();
    private PointF mLastDistanceVector = new PointF();
    private PointF mDistanceVector = new PointF();
    private float mLastDistance;
    private PointF mFirstPoint = new PointF();
    private PointF mSecondPoint = new PointF();

    public StickerInfo(Bitmap stickerBitmap, float originalW, float originalH) {
        mOriginalW = originalW;
        mOriginalH = originalH;
        mStickerBitmap = Bitmap.createBitmap(stickerBitmap);
        // 设置贴纸中心点的默认位置
        mCenterX = 1f / 2;
        // The horizontal center is fixed at the middle, the vertical one is random in [0, 1), and
        // the scale starts at a quarter.
        mCenterY = (float) Math.random();
        mScale = 1f / 4;
    }

    @Override
    public StickerInfo clone() {
        // The constructor sets a fresh random center and the default scale, so the setters that
        // follow must restore every field. Each PointF is copied so the two objects never share
        // mutable points.
        StickerInfo info =
                new StickerInfo(mStickerBitmap, mOriginalW, mOriginalH);
        info.setScale(mScale);
        info.setAngle(mAngle);
        info.setCenter(mCenterX, mCenterY);
        info.setFocus(isFocus);
        info.setMode(mMode);
        info.setLastSinglePoint(new PointF(mLastSinglePoint.x, mLastSinglePoint.y));
        info.setLastDistanceVector(new PointF(mLastDistanceVector.x, mLastDistanceVector.y));
        info.setDistanceVector(new PointF(mDistanceVector.x, mDistanceVector.y));
        info.setLastDistance(mLastDistance);
        info.setFirstPoint(new PointF(mFirstPoint.x, mFirstPoint.y));
        info.setSecondPoint(new PointF(mSecondPoint.x, mSecondPoint.y));
        return info;
    }

    public float getAngle() {
        return mAngle;
    }

    public Bitmap getBitmap() {
        return mStickerBitmap;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public PointF getDistanceVector() {
        return mDistanceVector;
    }

    public PointF getFirstPoint() {
        return mFirstPoint;
    }

    public float getLastDistance() {
        return mLastDistance;
    }

    public PointF getLastDistanceVector() {
        return mLastDistanceVector;
    }

    public PointF getLastSinglePoint() {
        return mLastSinglePoint;
    }

    /**
     * ratio maps the original size to the target size. Example: 200x100 bitmap, angle 0, scale
     * 0.25, ratio 2, original 1000x800, center (0.5, 0.5). The bitmap center moves to (0, 0),
     * scaling by 0.5 keeps it there, and the last shift puts it at (1000, 800). The top-left
     * corner goes from (-100, -50) to (-50, -25) and then to (950, 775).
     */
    public Matrix getMatrix(float ratio) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-mStickerBitmap.getWidth() / 2.0f,
                -mStickerBitmap.getHeight() / 2.0f); // 1、整个图片偏移到（0，0）（旋转缩放类似一个中心轴，如果图片的左上角位于这个轴的位置，那么旋转和缩放就是简单以左上角为中心。而其他多边形和文字没有这个问题）
        matrix.postRotate(mAngle); // 2、围绕中心点旋转
        matrix.postScale(mScale * ratio, mScale * ratio); // 3、缩小
        // Converts the fractional center to pixels at the same ratio used for the scale.
        matrix.postTranslate(mCenterX * mOriginalW * ratio, mCenterY * mOriginalH * ratio);
        return matrix;
    }

    public int getMode() {
        return mMode;
    }

    public float getScale() {
        return mScale;
    }

    public PointF getSecondPoint() {
        return mSecondPoint;
    }

    /**
     * Returns the same bitmap as getBitmap.
     */
    public Bitmap getStickerBitmap() {
        return mStickerBitmap;
    }

    public boolean isFocus() {
        return isFocus;
    }

    /**
     * Clears the listed state in place; focus, first and second points, center, scale and angle
     * are kept.
     */
    public void reset() {
        mLastSinglePoint.set(0, 0);
        mLastDistanceVector.set(0, 0);
        mDistanceVector.set(0, 0);
        mLastDistance = 0.0f;
        mMode = MODE_NONE;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public void setCenter(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public void setCenterX(float centerX) {
        this.mCenterX = centerX;
    }

    public void setCenterY(float centerY) {
        this.mCenterY = centerY;
    }

    /**
     * The point setters keep the given object, so later changes by the caller, or by reset, show
     * up on both sides.
     */
    public void setDistanceVector(PointF distanceVector) {
        this.mDistanceVector = distanceVector;
    }

    public void setFirstPoint(PointF firstPoint) {
        this.mFirstPoint = firstPoint;
    }

    public void setFocus(boolean focus) {
        this.isFocus = focus;
    }

    public void setLastDistance(float lastDistance) {
        this.mLastDistance = lastDistance;
    }

    public void setLastDistanceVector(PointF lastDistanceVector) {
        this.mLastDistanceVector = lastDistanceVector;
    }

    public void setLastSinglePoint(PointF lastSinglePoint) {
        this.mLastSinglePoint = lastSinglePoint;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setSecondPoint(PointF secondPoint) {
        this.mSecondPoint = secondPoint;
    }

    public void setStickerBitmap(Bitmap stickerBitmap) {
        this.mStickerBitmap = stickerBitmap;
    }

}
