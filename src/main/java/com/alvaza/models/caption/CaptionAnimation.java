/*
 * Holds the entrance and exit animation settings of a caption and moves them through an Android
 * Parcel. The settings are the in and out animation types, the fade lengths, the expand flags, the
 * move start and end points, the zoom scales and the in and out durations. The constructors and
 * copy() all rebuild state through readFromParcel, and that method must read fields in the same
 * order as writeToParcel writes them. toNew maps the settings onto
 * com.cylerix.core.models.media.CaptionAnimation, multiplying second values by 1000 into long
 * values.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 文字动画
 */
@Keep
public final class CaptionAnimation implements Parcelable {
    /**
     * Required by Parcelable; createFromParcel hands the parcel to the Parcel constructor, which
     * reads it through readFromParcel.
     */
    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
    /**
     * Written first by writeToParcel. readFromParcel compares the first string with it to tell a
     * tagged, versioned layout from an untagged one.
     */
    private static final String VER_TAG = "191226CaptionAnimationObj";
    /**
     * readFromParcel reads the expand flags only when the stored version is at least 2, and the
     * exit type only when it is at least 1.
     */
    private static final int VER = 2;
    /**
     * Still written and read so the parcel layout stays aligned, even though setFadeInOut never
     * changes it.
     */
    @Deprecated
    private boolean isFade = true;
    /**
     * Fade lengths in seconds per the setter docs; they are stored as given, with no clamping.
     */
    private float mFadeIn = 0f;
    private float mFadeOut = 0f;
    private boolean bExpandIn = false;
    private boolean bExpandOut = false;
    private CaptionAnimationType mAnimationType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    /**
     * 出场动画
     */
    private CaptionAnimationType mAnimationTypeOut = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    private PointF mPushStartPointF;
    private PointF mPushEndPointF;
    /**
     * Kept in the range 0.01 to 3 by setZoomIn; the default 1 applies until a zoom setter runs.
     */
    private float zoomIn = 1f;
    /**
     * Shared by the expand, move and zoom setters, so whichever of them is called last decides the
     * entrance duration; a null entrance type sets it to 0.
     */
    private float inDuration = 0.001f;
    private float outDuration = 0.001f;
    private float zoomOut = 1f;

    /**
     * Passes the type to setAnimationType, so the type is used for both entrance and exit, and
     * null sets both durations to 0.
     */
    public CaptionAnimation(CaptionAnimationType type) {
        setAnimationType(type);
    }

    /**
     * Copies src by writing it to a temporary parcel and reading it back. A null src leaves every
     * field at its declared default.
     */
    public CaptionAnimation(CaptionAnimation src) {
        if (src != null) {
            final Parcel obtain = Parcel.obtain();
            src.writeToParcel(obtain, 0);
            // Rewinds the parcel after writing; without this the read would start past the data
            // just written.
            obtain.setDataPosition(0);
            readFromParcel(obtain);
            obtain.recycle();
        }
    }

    public CaptionAnimation(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Used only by copy(), which fills the fields from a parcel straight after construction.
     */
    private CaptionAnimation() {
    }

    /**
     * Accepts three layouts. A tagged layout with version 2 or more carries expand flags and an
     * exit type. A tagged layout with version 0 has neither, so the exit type is copied from the
     * entrance type. An untagged layout starts directly at the fade flag.
     */
    private void readFromParcel(Parcel src) {
        boolean isNewVer = false;
        // Saved so the parcel can be rewound when the first string is not the version tag.
        int pos = src.dataPosition();
        if (VER_TAG.equals(src.readString())) {
            int ver = src.readInt();
            // 2:扩大模式
            if (ver >= 2) {
                // Each flag is stored as one byte; any nonzero value reads as true.
                this.bExpandIn = src.readByte() != 0;
                this.bExpandOut = src.readByte() != 0;
            }

            // 1:out也有浮动
            if (ver >= 1) {
                int tmp = src.readInt();
                // -1 stands for a null type; any other value is used as an index into values(), so
                // it must be a valid ordinal.
                mAnimationTypeOut = (tmp == -1 ? null : CaptionAnimationType.values()[tmp]);
            } else {
                // Only a tagged version 0 reaches this branch; it marks that the exit type must
                // follow the entrance type once that type is read.
                isNewVer = true;
            }
        } else {
            // Untagged layouts skip the expand flags and the exit type; the exit type keeps the
            // value the field already held.
            src.setDataPosition(pos);
        }
        this.isFade = src.readByte() != 0;
        this.mFadeIn = src.readFloat();
        this.mFadeOut = src.readFloat();
        // Same -1 encoding for a null type as the exit type uses above.
        int tmp = src.readInt();
        this.mAnimationType = (tmp == -1 ? null : CaptionAnimationType.values()[tmp]);
        if (isNewVer) {
            // 老的out跟着in走,循环往复
            mAnimationTypeOut = this.mAnimationType;
        }

        // Points may have been written as null, so either field can come back null.
        this.mPushStartPointF = src.readParcelable(PointF.class.getClassLoader());
        this.mPushEndPointF = src.readParcelable(PointF.class.getClassLoader());
        this.zoomIn = src.readFloat();
        this.inDuration = src.readFloat();
        this.outDuration = src.readFloat();
        this.zoomOut = src.readFloat();
    }

    /**
     * Uses the same parcel round trip as the copy constructor, but writes from this object and
     * reads into the new one.
     */
    public CaptionAnimation copy() {
        final CaptionAnimation copy = new CaptionAnimation();
        Parcel obtain = Parcel.obtain();
        writeToParcel(obtain, 0);
        obtain.setDataPosition(0);
        copy.readFromParcel(obtain);
        obtain.recycle();
        return copy;
    }

    public CaptionAnimationType getAnimationType() {
        return mAnimationType;
    }

    public CaptionAnimationType getAnimationTypeOut() {
        return mAnimationTypeOut;
    }

    public float getFadeIn() {
        return mFadeIn;
    }

    public float getFadeOut() {
        return mFadeOut;
    }

    public float getInDuration() {
        return inDuration;
    }

    public float getOutDuration() {
        return outDuration;
    }

    public PointF getPushEndPointF() {
        return mPushEndPointF;
    }

    public PointF getPushStartPointF() {
        return mPushStartPointF;
    }

    public float getZoomIn() {
        return zoomIn;
    }

    public float getZoomOut() {
        return zoomOut;
    }

    public boolean isExpandIn() {
        return bExpandIn;
    }

    public boolean isExpandOut() {
        return bExpandOut;
    }

    /**
     * 同时设置出场/入场动画
     *
     * @param mAnimationType 动画类型.
     */
    public void setAnimationType(CaptionAnimationType mAnimationType) {
        // Entrance first, then exit; each setter zeroes its own duration when given null.
        setAnimationTypeIn(mAnimationType);
        setAnimationTypeOut(mAnimationType);
    }

    /**
     * 设置入场动画,为null时入场时长置0
     *
     * @param mAnimationType 动画类型.
     */
    public void setAnimationTypeIn(CaptionAnimationType mAnimationType) {
        this.mAnimationType = mAnimationType;
        // A null entrance type forces the entrance duration to 0, overwriting any value set
        // before.
        if (this.mAnimationType == null) {
            this.inDuration = 0f;
        }
    }

    /**
     * 设置出场动画,为null时出场时长置0
     *
     * @param mAnimationTypeOut 动画类型.
     */
    public void setAnimationTypeOut(CaptionAnimationType mAnimationTypeOut) {
        this.mAnimationTypeOut = mAnimationTypeOut;
        if (this.mAnimationTypeOut == null) {
            this.outDuration = 0f;
        }
    }

    /**
     * 设置Expand动画
     *
     * @param exInDuration  入场时长.
     * @param outDuration 出场时长.
     */
    public void setExpand(float exInDuration, float outDuration) {
        // Both expand flags are set to false here; use setExpandIn or setExpandOut to set them to
        // true.
        setExpandIn(exInDuration, false);
        setExpandOut(outDuration, false);
    }

    /**
     * 入场扩大动画
     *
     * @param exInDuration   入场时长,小于0时按0处理.
     * @param bAlphaChange 是否动态变化.
     */
    public void setExpandIn(float exInDuration, boolean bAlphaChange) {
        // Negative input is raised to 0, for example -0.5 becomes 0.
        this.inDuration = Math.max(0, exInDuration);
        this.bExpandIn = bAlphaChange;
    }

    /**
     * 出场扩大动画
     *
     * @param outDuration  出场时长,小于0时按0处理.
     * @param bAlphaChange 是否动态变化.
     */
    public void setExpandOut(float outDuration, boolean bAlphaChange) {
        this.outDuration = Math.max(0, outDuration);
        this.bExpandOut = bAlphaChange;
    }


    /**
     * 入场渐变时长
     *
     * @param fadeIn 秒
     */
    public void setFadeIn(float fadeIn) {
        this.mFadeIn = fadeIn;
    }


    /**
     * @param fade    渐变,此参数无效.
     * @param fadeInS 入场s
     * @param fadeOS  出场s
     * @see #setFadeIn(float)
     * @see #setFadeOut(float)
     * @see #isFade
     */
    public void setFadeInOut(boolean fade, float fadeInS, float fadeOS) {
        this.mFadeIn = fadeInS;
        this.mFadeOut = fadeOS;
    }

    /**
     * 出场渐变时长
     *
     * @param fadeOut 秒
     */
    public void setFadeOut(float fadeOut) {
        this.mFadeOut = fadeOut;
    }

    /**
     * 设置Move动画,同时设置出场/入场动画
     *
     * @param startBefore 进场动画区域的起点.
     * @param inDuration  入场动画时长
     * @param endAfter    出场动画区域的终点.
     * @param outDuration 出场动画时长
     */
    public void setMove(PointF startBefore, float inDuration, PointF endAfter, float outDuration) {
        setMoveIn(startBefore, inDuration);
        setMoveOut(endAfter, outDuration);
    }

    /**
     * 入场Move动画
     *
     * @param startBefore 进场动画区域的起点.
     * @param inDuration  入场动画时长
     */
    public void setMoveIn(PointF startBefore, float inDuration) {
        // A null point keeps the previous start point, but the duration is still replaced, and it
        // is not clamped.
        if (startBefore != null) {
            // Stores a new PointF with the caller's coordinates, so later changes to the argument
            // do not reach this field.
            this.mPushStartPointF = new PointF(startBefore.x, startBefore.y);
        }
        this.inDuration = inDuration;
    }


    /**
     * 出场Move动画
     *
     * @param endAfter    出场动画区域的终点.
     * @param outDuration 出场动画时长
     */
    public void setMoveOut(PointF endAfter, float outDuration) {
        if (endAfter != null) {
            this.mPushEndPointF = new PointF(endAfter.x, endAfter.y);
        }
        this.outDuration = outDuration;
    }

    /**
     * 设置Zoom动画,同时设置出场/入场动画
     *
     * @param zoomAfter   入场缩放比例,范围0.01~3.
     * @param inDuration  入场动画时长
     * @param refZoomAfter 出场缩放比例,范围0.01~3.
     * @param outDuration 出场动画时长
     */
    public void setZoom(float zoomAfter, float inDuration, float refZoomAfter, float outDuration) {
        setZoomIn(zoomAfter, inDuration);
        setZoomOut(refZoomAfter, outDuration);
    }

    /**
     * 入场Zoom动画
     *
     * @param zoomAfter  入场缩放比例,范围0.01~3.
     * @param inDuration 入场动画时长
     */
    public void setZoomIn(float zoomAfter, float inDuration) {
        // Clamps to 0.01 to 3, for example 5 becomes 3 and 0 becomes 0.01; the duration is stored
        // as given.
        zoomAfter = Math.min(3f, Math.max(0.01f, zoomAfter));
        this.zoomIn = zoomAfter;
        this.inDuration = inDuration;
    }

    /**
     * 设置出场Zoom动画
     *
     * @param refZoomAfter 出场缩放比例,范围0.01~3.
     * @param outDuration 出场动画时长
     */
    public void setZoomOut(float refZoomAfter, float outDuration) {
        // Same clamp as the entrance scale, for example -1 becomes 0.01.
        refZoomAfter = Math.min(3f, Math.max(0.01f, refZoomAfter));
        this.zoomOut = refZoomAfter;
        this.outDuration = outDuration;
    }

    @Override
    public String toString() {
        return "CaptionAnimation{" +
                "isFade=" + isFade +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", bExpandIn=" + bExpandIn +
                ", bExpandOut=" + bExpandOut +
                ", mAnimationType=" + mAnimationType +
                ", mAnimationTypeOut=" + mAnimationTypeOut +
                ", mPushStartPointF=" + mPushStartPointF +
                ", mPushEndPointF=" + mPushEndPointF +
                ", zoomIn=" + zoomIn +
                ", inDuration=" + inDuration +
                ", outDuration=" + outDuration +
                ", zoomOut=" + zoomOut +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version go first, then the two expand flags and the exit type;
        // readFromParcel relies on exactly this order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte(bExpandIn ? (byte) 1 : (byte) 0);
        dest.writeByte(bExpandOut ? (byte) 1 : (byte) 0);
        // Null types are written as -1 so readFromParcel can restore them as null.
        dest.writeInt(mAnimationTypeOut == null ? -1 : mAnimationTypeOut.ordinal());
        dest.writeByte(this.isFade ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mFadeIn);
        dest.writeFloat(this.mFadeOut);
        dest.writeInt(this.mAnimationType == null ? -1 : this.mAnimationType.ordinal());
        dest.writeParcelable(this.mPushStartPointF, flags);
        dest.writeParcelable(this.mPushEndPointF, flags);
        dest.writeFloat(this.zoomIn);
        dest.writeFloat(this.inDuration);
        dest.writeFloat(this.outDuration);
        dest.writeFloat(this.zoomOut);
    }

    /**
     * 动画类型
     */
    public enum CaptionAnimationType {
        /**
         * 移动动画
         *
         * @see CaptionAnimation#setMove(PointF, float, PointF, float)
         */
        MO_ANIMATION_TYPE_MOVE,
        /**
         * 缩放动画
         *
         * @see CaptionAnimation#setZoom(float, float, float, float)
         */
        MO_ANIMATION_TYPE_ZOOM,
        /**
         * 放大动画
         *
         * @see CaptionAnimation#setExpand(float, float)
         */
        MO_ANIMATION_TYPE_EXPAND,
        /**
         * 渐变动画
         *
         * @see CaptionAnimation#setFadeInOut(boolean, float, float)
         */
        MO_ANIMATION_TYPE_FADE
    }

    /**
     * Builds the other model by converting every duration from seconds to milliseconds with
     * truncation, for example 2.5 becomes 2500. Types are mapped by ordinal position into the
     * other enum's values().
     */
    public com.cylerix.core.models.media.CaptionAnimation toNew() {
        com.cylerix.core.models.media.CaptionAnimation newBean = new com.cylerix.core.models.media.CaptionAnimation();
        newBean.setInDuration((long) (inDuration * 1000), bExpandIn);
        newBean.setOutDuration((long) (outDuration * 1000), bExpandOut);
        // A null exit type leaves the new object's exit type at whatever its constructor set.
        if (mAnimationTypeOut != null) {
            newBean.setOutType(com.cylerix.core.models.media.CaptionAnimation.CaptionAnimationType.values()[mAnimationTypeOut.ordinal()]);
        }
        newBean.setFadeIn((long) (mFadeIn * 1000));
        newBean.setFadeOut((long) (mFadeOut * 1000));
        if (mAnimationType != null) {
            newBean.setAnimationType(com.cylerix.core.models.media.CaptionAnimation.CaptionAnimationType.values()[mAnimationType.ordinal()]);
        }
        // Passes the entrance and exit durations a second time together with the zoom scales,
        // after they were already set with the expand flags above.
        newBean.setZoom(zoomIn, (long) (inDuration * 1000), zoomOut, (long) (outDuration * 1000));
        return newBean;
    }


}
