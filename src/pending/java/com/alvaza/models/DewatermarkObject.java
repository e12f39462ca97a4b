/*
 * Describes one timed region effect of type blur, mosaic or watermark. It holds a display
 * rectangle within a parent size, a timeline span, a strength value and an optional
 * CaptionLiteObject. setMORectF and setMOType change the type, and moveToDraft swaps the lite
 * object for the result of its own moveToDraft. bindInternalObject attaches a runtime handle that
 * is never parceled. The copy constructor and copy() duplicate state with different coverage, and
 * writeToParcel pairs with the Parcel constructor through a version tag.
 */
package com.alvaza.models;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;

@Keep
public class DewatermarkObject implements Parcelable {

    private static final String TAG = "DewatermarkObject";
    public final static Creator<DewatermarkObject> CREATOR = new Creator<DewatermarkObject>() {
        @Override
        public DewatermarkObject createFromParcel(Parcel source) {
            return new DewatermarkObject(source);
        }

        @Override
        public DewatermarkObject[] newArray(int size) {
            return new DewatermarkObject[size];
        }
    };
    /**
     * Starts at 1x1 and is overwritten in place by setParentSize.
     */
    private Point parentSize = new Point(1, 1);
    private RectF mDisplayRectF = new RectF();
    private float mStartTimeline;
    private float mEndTimeline;
    private boolean isApplyEd = false;
    private Type mType = Type.mosaic;
    /**
     * Java transient has no effect on Parcel, so this field is still written and read through the
     * parcel; copy() shares the reference.
     */
    @Deprecated
    private transient CaptionAnimation mImageAnim;
    private CaptionLiteObject mLiteObject;
    /**
     * Runtime binding only: left out of the parcel and of copy(), but shared by the copy
     * constructor.
     */
    private transient Object mBindInternalObject;
    private static final String VER_TAG = "191030DewatermarkObject";
    private static final int VER = 1;
    /**
     * Default strength, kept when a parcel has no version tag.
     */
    private float mValue = 0.5f;
    /**
     * Neither parceled nor duplicated by either copy path.
     */
    private int lastBmpWidth, lastBmpHeight;

    public DewatermarkObject() {
    }

    /**
     * A null source leaves every default in place. Unlike copy(), this shares the bound object,
     * and mImageAnim and isApplyEd keep their defaults. The rect and size are copied into this
     * instance's own objects.
     */
    public DewatermarkObject(DewatermarkObject object) {
        if (object != null) {
            this.mStartTimeline = object.mStartTimeline;
            this.mEndTimeline = object.mEndTimeline;
            this.mType = Type.values()[object.mType.ordinal()];
            if (object.mLiteObject != null) {
                this.mLiteObject = object.mLiteObject.copy();
            }
            if (object.mDisplayRectF != null) {
                this.mDisplayRectF.set(object.mDisplayRectF);
            }

            this.mBindInternalObject = object.mBindInternalObject;
            this.parentSize.set(object.parentSize.x, object.parentSize.y);
            this.mValue = object.mValue;
        }
    }

    /**
     * A leading version tag means a version int follows and, from version 1, mValue. Otherwise the
     * position is rewound and the untagged layout is read, with mValue left at 0.5. The remaining
     * reads must keep writeToParcel's order.
     */
    public DewatermarkObject(Parcel in) {
        int ver = 0;
        int st = in.dataPosition();
        String vertag = in.readString();
        if (VER_TAG.equals(vertag)) {
            ver = in.readInt();
            if (ver >= 1) {
                mValue = in.readFloat();
            }
        } else {
            in.setDataPosition(st);
        }

        this.mStartTimeline = in.readFloat();
        this.mEndTimeline = in.readFloat();
        this.mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        this.parentSize = in.readParcelable(Point.class.getClassLoader());
        this.mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        this.mLiteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        this.isApplyEd = in.readByte() != 0;
        // Type is stored by ordinal, so reordering the Type constants changes what saved parcels
        // mean.
        this.mType = Type.values()[in.readInt()];
    }

    private int getId() {
        return hashCode();
    }

    public void bindInternalObject(Object object) {
        mBindInternalObject = object;
    }

    /**
     * Builds fresh Point and RectF copies and a copied lite object but shares mImageAnim; the
     * bound object is not carried over.
     */
    public DewatermarkObject copy() {
        DewatermarkObject o = new DewatermarkObject();
        o.mStartTimeline = this.mStartTimeline;
        o.mEndTimeline = this.mEndTimeline;
        o.mImageAnim = this.mImageAnim;
        o.parentSize = new Point(this.parentSize);
        o.mDisplayRectF = new RectF(mDisplayRectF);
        if (this.mLiteObject != null) {
            o.mLiteObject = this.mLiteObject.copy();
        }
        o.isApplyEd = this.isApplyEd;
        o.mType = this.mType;
        o.mValue = this.mValue;
        return o;
    }

    public Object getBindInternalObject() {
        return mBindInternalObject;
    }

    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public Type getType() {
        return mType;
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Replaces the lite object with whatever its moveToDraft returns for dstFolder, and does
     * nothing when none is set.
     */
    public void moveToDraft(String dstFolder) {
        if (mLiteObject != null) {
            mLiteObject = mLiteObject.moveToDraft(dstFolder);
        }
    }

    /**
     * Type and rect change together or not at all: a null type, a null rect or an empty rect is
     * ignored. For example, (10,10,10,50) has zero width, so isEmpty is true and the call does
     * nothing.
     */
    public void setMORectF(Type type, RectF r) {
        if (type != null && r != null && !r.isEmpty()) {
            mType = type;
            setShowRectF(r);
        }
    }

    /**
     * Null is ignored, so the current type is kept.
     */
    public void setMOType(Type mo) {
        if (mo != null) {
            this.mType = mo;
        }
    }

    public void setParentSize(int w, int h) {
        parentSize.set(w, h);
    }

    /**
     * Stores a copy, so later changes to the caller's rect do not alter this object.
     */
    public void setShowRectF(RectF dsRectF) {
        mDisplayRectF = new RectF(dsRectF);
    }

    @Override
    public String toString() {
        return "DewatermarkObject{" +
                "hashCode =" + this.hashCode() + '，' +
                "mType=" + mType +
                ", mValue=" + mValue +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", parentSize=" + parentSize +
                ", mDisplayRectF=" + mDisplayRectF +
                ", isApplyEd=" + isApplyEd +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the tag and version 1 before mValue, then the shared layout; mType must be
        // non-null here because its ordinal is written.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeFloat(this.mValue);
        dest.writeFloat(this.mStartTimeline);
        dest.writeFloat(this.mEndTimeline);
        dest.writeParcelable(this.mImageAnim, flags);
        dest.writeParcelable(this.parentSize, flags);
        dest.writeParcelable(this.mDisplayRectF, flags);
        dest.writeParcelable(this.mLiteObject, flags);
        dest.writeByte(this.isApplyEd ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mType.ordinal());
    }



    public enum Type {blur, mosaic, watermark}
}
