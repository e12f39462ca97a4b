/*
 * Holds the entry and exit animation settings of a caption: animation types, durations, fade
 * lengths, expand flags, push start and end points, and zoom scales. Type setters reset the
 * matching duration, and the duration, push and zoom setters overwrite it again, so the last call
 * wins. The object writes its numeric fields and points to a Parcel in a fixed order. It converts
 * to ECaptionAnimation by mapping its own enum onto the ECaptionAnimation enum.
 */
package com.cylerix.core.models.media;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.video.premiere.api.model.caption.ECaptionAnimation;

/**
 * The Caption animation
 */
public class CaptionAnimation implements Parcelable {

    /**
     * The enum Caption animation type
     */
    public enum CaptionAnimationType {
        /**
         * Move
         */
        MO_ANIMATION_TYPE_MOVE,
        /**
         * Zoom
         */
        MO_ANIMATION_TYPE_ZOOM,
        /**
         * Expand
         */
        MO_ANIMATION_TYPE_EXPAND,
        /**
         * Fade
         */
        MO_ANIMATION_TYPE_FADE,
    }

    /**
     * Fade lengths are stored exactly as given; no setter clamps them.
     */
    public long fadeIn ;

    public long fadeOut;

    /**
     * Set from the auto argument of setInDuration and setOutDuration.
     */
    public boolean expandIn;

    public boolean expandOut;

    public CaptionAnimationType inType;
    public CaptionAnimationType outType ;

    /**
     * Null until a push setter receives a non-null point; the setters store a new PointF, so later
     * changes to the caller's point do not leak in.
     */
    public PointF pushStartPoint ;
    public PointF pushEndPoint ;

    /**
     * Defaults to 1; setZoomIn and setZoomOut keep it within 0.01 to 3.
     */
    public float zoomIn;

    public long inDuration;
    public long outDuration;
    public float zoomOut;

    /**
     * Reads fields in the same order writeToParcel writes them; the two animation types are not in
     * the Parcel and are not read here.
     */
    public final void readFromParcel(Parcel in) {

        fadeIn = in.readLong();
        fadeOut = in.readLong();
        expandIn = in.readByte() != 0;
        expandOut = in.readByte() != 0;
        pushStartPoint = in.readParcelable(PointF.class.getClassLoader());
        pushEndPoint = in.readParcelable(PointF.class.getClassLoader());
        zoomIn = in.readFloat();
        inDuration = in.readLong();
        outDuration = in.readLong();
        zoomOut = in.readFloat();
    }

    /**
     * Sets animation type.
     *
     * @param captionAnimationType the caption animation type
     */
    public void setAnimationType(CaptionAnimationType captionAnimationType) {
        // Uses one type for both entry and exit; a null type sets both durations to 0.
        setInType(captionAnimationType);
        setOutType(captionAnimationType);
    }

    /**
     * Sets in type.
     *
     * @param captionAnimationType the caption animation type
     */
    public void setInType(CaptionAnimationType captionAnimationType) {
        inType = captionAnimationType;
        // A type sets inDuration to 2000 and null sets it to 0, replacing any earlier duration, so
        // call the duration setters after this one.
        if (null == captionAnimationType) {
            inDuration = 0;
        } else {
            inDuration = 2000;
        }
    }

    /**
     * Sets out type.
     *
     * @param captionAnimationType the caption animation type
     */
    public void setOutType(CaptionAnimationType captionAnimationType) {
        outType = captionAnimationType;
        if (null == captionAnimationType) {
            outDuration = 0;
        } else {
            outDuration = 2000;
        }
    }

    /**
     * Sets in duration.
     *
     * @param duration the duration
     * @param auto     the auto
     */
    public void setInDuration(long duration, boolean auto) {
        // Negative durations become 0, so -500 is stored as 0; positive values pass through
        // unchanged.
        this.inDuration = Math.max(0, duration);
        this.expandIn = auto;
    }

    /**
     * Sets out duration.
     *
     * @param duration the duration
     * @param auto     the auto
     */
    public void setOutDuration(long duration, boolean auto) {
        this.outDuration = Math.max(0, duration);
        this.expandOut = auto;
    }

    /**
     * Sets fade in.
     *
     * @param duration the duration
     */
    public void setFadeIn(long duration) {
        this.fadeIn = duration;
    }

    /**
     * Sets fade out.
     *
     * @param duration the duration
     */
    public void setFadeOut(long duration) {
        this.fadeOut = duration;
    }

    /**
     * Sets push start point.
     *
     * @param point    the point
     * @param duration the duration
     */
    public void setPushStartPoint(PointF point, long duration) {
        // A null point keeps the previous point, but the duration is still overwritten, without
        // the clamping that setInDuration applies.
        if (null != point) {
            pushStartPoint = new PointF(point.x, point.y);
        }

        this.inDuration = duration;
    }

    /**
     * Sets push end point.
     *
     * @param point    the point
     * @param duration the duration
     */
    public void setPushEndPoint(PointF point, long duration) {
        // As with the start point, a null point leaves pushEndPoint as it was while outDuration is
        // replaced.
        if (null != point) {
            pushEndPoint = new PointF(point.x, point.y);

        }
        this.outDuration = duration;

    }

    /**
     * Sets zoom.
     *
     * @param zoomMin  the Min zoom scale
     * @param minduration  the Min duration
     * @param zoomMax  the Max zoom scale
     * @param maxduration  the Max duration
     */
    public void setZoom(float zoomMin, long minduration, float zoomMax, long maxduration) {
        // zoomMin and its duration drive the entry side, and zoomMax and its duration drive the
        // exit side; both durations are overwritten.
        setZoomIn(zoomMin,minduration);
        setZoomOut(zoomMax,maxduration);
    }

    public void setZoomIn(float zoomIn, long duration) {
        // Clamps to the range 0.01 to 3: 5 becomes 3, 0 becomes 0.01, and 1.5 stays 1.5.
        this.zoomIn = Math.min(3,Math.max(0.01f,zoomIn));
        this.inDuration = duration;
    }

    public void setZoomOut(float zoomOut,long duration) {
        this.zoomOut =  Math.min(3,Math.max(0.01f,zoomOut));
        this.outDuration = duration;
    }

    /**
     * Gets fade in.
     *
     * @return the fade in
     */
    public long getFadeIn() {
        return fadeIn;
    }

    /**
     * Gets fade out.
     *
     * @return the fade out
     */
    public long getFadeOut() {
        return fadeOut;
    }

    /**
     * Gets push start point.
     *
     * @return the push start point
     */
    public PointF getPushStartPoint() {
        return pushStartPoint;
    }

    /**
     * Gets push end point.
     *
     * @return the push end point
     */
    public PointF getPushEndPoint() {
        return pushEndPoint;
    }

    public float getZoomIn() {
        return zoomIn;
    }

    public float getZoomOut() {
        return zoomOut;
    }

    public long getInDuration() {
        return inDuration;
    }

    public long getOutDuration() {
        return outDuration;
    }

    public CaptionAnimationType getInType() {
        return inType;

    }

    public CaptionAnimationType getOutType() {
        return outType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in readFromParcel.
        dest.writeLong(this.fadeIn);
        dest.writeLong(this.fadeOut);
        dest.writeByte(this.expandIn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.expandOut ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.pushStartPoint, flags);
        dest.writeParcelable(this.pushEndPoint, flags);
        dest.writeFloat(this.zoomIn);
        dest.writeLong(this.inDuration);
        dest.writeLong(this.outDuration);
        dest.writeFloat(this.zoomOut);
    }

    /**
     * Defaults to fade in and fade out with zero durations, unit zoom and null push points.
     */
    public CaptionAnimation() {
        inType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
        outType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
        zoomIn = 1;
        inDuration = 0;
        outDuration = 0;
        zoomOut = 1;
        fadeIn = 0;
        fadeOut = 0;
        expandIn = false;
        expandOut = false;
    }

    public CaptionAnimation(CaptionAnimationType captionAnimationType) {
        inType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
        outType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
        zoomIn = 1;
        inDuration = 0;
        outDuration = 0;
        zoomOut = 1;
        fadeIn = 0;
        fadeOut = 0;
        expandIn = false;
        expandOut = false;
        // Runs after the defaults, so a non-null type replaces both fade types and sets both
        // durations to 2000, while null clears both types and zeroes both durations.
        setAnimationType(captionAnimationType);
    }

    /**
     * Copies field by field; the push points are the same PointF instances, so changing one
     * object's point also changes the other's.
     */
    public CaptionAnimation(CaptionAnimation anim) {


        this.inType = anim.inType;

        outType = anim.outType;

        this.zoomIn = anim.zoomIn;

        this.inDuration = anim.inDuration;

        this.outDuration = anim.outDuration;

        this.zoomOut = anim.zoomOut;

        this.fadeIn = anim.fadeIn;

        this.fadeOut = anim.fadeOut;

        this.expandIn = anim.expandIn;

        this.expandOut = anim.expandOut;

        this.pushStartPoint = anim.pushStartPoint;

        this.pushEndPoint = anim.pushEndPoint;
    }

    /**
     * The types have no field initializers, so an object read from a Parcel has null inType and
     * outType, which toECaptionAnimation passes on as null.
     */
    public CaptionAnimation(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel source) {
            return new CaptionAnimation(source);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };


    public ECaptionAnimation.ECaptionAnimationType toECaptionAnimationType(CaptionAnimationType type) {
        // Null maps to null, so a missing type stays missing on the ECaptionAnimation side.
        if (type == null) {
            return null;
        }
        ECaptionAnimation.ECaptionAnimationType eType;
        switch (type) {
            case MO_ANIMATION_TYPE_FADE: {
                eType = ECaptionAnimation.ECaptionAnimationType.MO_ANIMATION_TYPE_FADE;
            }
            break;
            case MO_ANIMATION_TYPE_EXPAND: {
                eType = ECaptionAnimation.ECaptionAnimationType.MO_ANIMATION_TYPE_EXPAND;
            }
            break;
            case MO_ANIMATION_TYPE_ZOOM: {
                eType = ECaptionAnimation.ECaptionAnimationType.MO_ANIMATION_TYPE_ZOOM;
            }
            break;
            case MO_ANIMATION_TYPE_MOVE: {
                eType = ECaptionAnimation.ECaptionAnimationType.MO_ANIMATION_TYPE_MOVE;
            }
            break;
            // Each constant maps to the ECaptionAnimation type of the same name; the default
            // branch falls back to MOVE.
            default:
                eType = ECaptionAnimation.ECaptionAnimationType.MO_ANIMATION_TYPE_MOVE;
        }
        return eType;
    }

    public ECaptionAnimation toECaptionAnimation() {
        ECaptionAnimation captionAnimation = new ECaptionAnimation();
        captionAnimation.mFadeIn = fadeIn;
        captionAnimation.mFadeOut = fadeOut;
        captionAnimation.bExpandIn = expandIn;
        captionAnimation.bExpandOut = expandOut;
        // New PointF objects keep the returned ECaptionAnimation independent of this object's
        // points; a null point leaves its target field unset.
        if (pushStartPoint != null) {
            captionAnimation.mPushStartPointF = new PointF(pushStartPoint.x, pushStartPoint.y);
        }
        if (pushEndPoint != null) {
            captionAnimation.mPushEndPointF = new PointF(pushEndPoint.x, pushEndPoint.y);
        }
        captionAnimation.zoomIn = zoomIn;
        captionAnimation.inDuration = inDuration;
        captionAnimation.outDuration = outDuration;
        captionAnimation.zoomOut = zoomOut;
        // The entry type fills mAnimationType and the exit type fills mAnimationTypeOut.
        captionAnimation.mAnimationType = toECaptionAnimationType(inType);
        captionAnimation.mAnimationTypeOut = toECaptionAnimationType(outType);
        return captionAnimation;
    }
}
