/*
 * Holds the entry and exit animation settings of a caption as public mutable fields: a kind for
 * each direction, in and out durations, move start and end points, zoom factors and expand flags.
 * Setting a kind also resets the matching duration. The move, expand and plain duration setters
 * write the same inDuration and outDuration fields, so whichever setter runs last decides each
 * duration.
 */
package com.syvitia.video.premiere.api.model.caption;

import android.graphics.PointF;

public class ECaptionAnimation {
    public enum ECaptionAnimationType{
        MO_ANIMATION_TYPE_MOVE,
        MO_ANIMATION_TYPE_ZOOM,
        MO_ANIMATION_TYPE_EXPAND,
        MO_ANIMATION_TYPE_FADE;
    }
    public long mFadeIn = 0L;
    public long mFadeOut = 0L;
    /**
     * Both directions start as fade. The type setters can replace them with another kind or with
     * null.
     */
    public ECaptionAnimationType mAnimationType = ECaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    public ECaptionAnimationType mAnimationTypeOut = ECaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    public PointF mPushEndPointF;
    public PointF mPushStartPointF;
    public float zoomIn = 1.0f;
    public float zoomOut = 1.0f;
    public long inDuration = 0L;
    public long outDuration = 0L;

    public boolean bExpandIn = false;
    public boolean bExpandOut = false;


    public ECaptionAnimationType getAnimationType() {
        return mAnimationType;
    }
    public ECaptionAnimationType getAnimationTypeOut() {
        return mAnimationTypeOut;
    }
    public long getFadeIn() {
        return mFadeIn;
    }
    public long getFadeOut() {
        return mFadeOut;
    }
    public long getInDuration() {
        return inDuration;
    }
    public long getOutDuration() {
        return outDuration;
    }
    public PointF getPushEndPointF() {
        return mPushEndPointF;
    }
    public PointF getPushStartPointF() {
        return mPushStartPointF;
    }
    public boolean isExpandOut() {
        return bExpandOut;
    }


    /**
     * Applies one kind to both directions, so both durations become 2000, or both become 0 when
     * animationType is null.
     */
    public void setAnimationType(ECaptionAnimationType animationType) {
        setAnimationTypeIn(animationType);
        setAnimationTypeOut(animationType);
    }
    public void setAnimationTypeIn(ECaptionAnimationType animationType) {
        mAnimationType = animationType;
        // A null kind means no entry animation, so the duration drops to 0. Any other kind gets a
        // fixed 2000, replacing a duration set earlier by setMoveIn, setExpandIn or setInDuration.
        inDuration = (animationType == null ? 0 : 2000);
    }
    public void setAnimationTypeOut(ECaptionAnimationType animationTypeOut) {
        mAnimationTypeOut = animationTypeOut;
        outDuration = (animationTypeOut == null ? 0 : 2000);
    }
    public void setExpand(long durationIn, long durationOut) {
        setExpandIn(durationIn, false);
        setExpandOut(durationOut, false);
    }
    public void setExpandIn(long durationIn, boolean isReset) {
        // Negative durations are clamped, e.g. -500 becomes 0. isReset is stored as the bExpandIn
        // flag.
        inDuration = Math.max(0, durationIn);
        bExpandIn = isReset;
    }
    public void setExpandOut(long duration, boolean isReset) {
        outDuration = Math.max(0, duration);
        bExpandOut = isReset;
    }
    public void setFadeOut(long duration) {
        mFadeOut = duration;
    }
    public void setInDuration(long inDuration) {
        this.inDuration = inDuration;
    }

    public void setMove(PointF startPoint, long durationIn, PointF endPoint, long durationOut) {
        setMoveIn(startPoint, durationIn);
        setMoveOut(endPoint, durationOut);
    }
    public void setMoveIn(PointF point, long duration) {
        // A null point keeps the previous start point, but the duration is still overwritten. A
        // non-null point is copied into a new PointF, so later changes to the caller's object do
        // not move it.
        if (point != null) {
            mPushStartPointF = new PointF(point.x, point.y);
        }
        this.inDuration = duration;
    }
    public void setMoveOut(PointF outPoint, long duration) {
        if (outPoint != null) {
            mPushEndPointF = new PointF(outPoint.x, outPoint.y);
        }
        this.outDuration = duration;
    }

    public void setOutDuration(long outDuration) {
        this.outDuration = outDuration;
    }
}
