/*
 * Holds the shape of one mask on a clip: type, center, size, degrees, corner radius, distance,
 * feather and inversion, plus a timeline range. Chainable setters fill it in, the copy constructor
 * rebuilds one through those setters, and isSameAs compares the shape fields. writeToParcel and
 * the Parcel constructor must keep one field order, and fillEMaskObject hands the shape and range
 * to an EMaskObject for the engine. widthRatio, heightRatio and id are neither parceled nor sent
 * to the engine.
 */
package com.cylerix.core.models.shader;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syvitia.video.premiere.api.model.EMaskObject;

import java.util.Objects;

public class MaskObject implements Parcelable {

    transient public int id;
    public int type;
    public float distance = 1.0f;
    public PointF size    = new PointF(1.0f, 1.0f);
    public PointF center  = new PointF(0.0f, 0.0f);
    public Float degrees = 0f;
    public Float cornerRadius = 0f;
    public float          featherStep = 0.0f;
    public boolean        invert      = false;
    // The mask frame's width and height against the media, as the mask panel's frame reports them.
    public float widthRatio, heightRatio;
    /**
     * name is final, so it is fixed by whichever constructor runs and has no setter.
     */
    public final String name;
    public long           start, end;

    public MaskObject(String name) {
        this.name = name;
    }

    /**
     * Copies through the setters, so the center values go into this object's own PointF and size
     * gets a new PointF, which leaves the two masks independent. The range goes through
     * setTimelineRange, so a source range that fails its check leaves start and end at 0. id is
     * not copied.
     */
    public MaskObject(MaskObject maskObject) {
        setType(maskObject.getType());
        this.name = maskObject.getName();
        setDistance(maskObject.getDistance());
        setCenter(maskObject.getCenter());
        setCornerRadius(maskObject.getCornerRadius());
        setDegrees(maskObject.getDegrees());
        setFeatherStep(maskObject.getFeatherStep());
        setInvert(maskObject.isInvert());
        widthRatio = maskObject.widthRatio;
        heightRatio = maskObject.heightRatio;
        setSize(maskObject.getSize().x, maskObject.getSize().y);
        setTimelineRange(maskObject.getStart(), maskObject.getEnd());
    }

    public MaskObject copy() {
        return new MaskObject(this);
    }

    /**
     * Returns the internal PointF itself, so changing the returned point moves this mask's center;
     * getSize behaves the same way for the size.
     */
    public PointF getCenter() {
        return center;
    }

    public Float getCornerRadius() {
        return cornerRadius;
    }

    public Float getDegrees() {
        return degrees;
    }

    public float getDistance() {
        return distance;
    }

    public float getFeatherStep() {
        return featherStep;
    }

    public final String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public PointF getSize() {
        return size;
    }

    public final long getStart() {
        return start;
    }

    public final long getEnd() {
        return end;
    }

    public boolean isInvert() {
        return invert;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    /**
     * Copies the coordinates into the existing point, creating one first if the field is null,
     * instead of keeping the caller's instance, so later edits to the argument do not reach the
     * mask.
     */
    public MaskObject setCenter(PointF center) {
        if (this.center == null) {
            this.center = new PointF();
        }
        this.center.set(center);
        return this;
    }

    public MaskObject setCenterCoords(Float x, Float y) {
        if (this.center == null) {
            this.center = new PointF();
        }
        this.center.set(x, y);
        return this;
    }

    public MaskObject setCornerRadius(Float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public MaskObject setDegrees(Float degrees) {
        this.degrees = degrees;
        return this;
    }

    public MaskObject setDistance(float distance) {
        this.distance = distance;
        return this;
    }

    public MaskObject setFeatherStep(float featherStep) {
        this.featherStep = featherStep;
        return this;
    }

    public MaskObject setInvert(boolean invert) {
        this.invert = invert;
        return this;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Always replaces size with a new PointF; width and height must not be null, because the Float
     * arguments are unboxed into the PointF constructor.
     */
    public MaskObject setSize(Float width, Float height) {
        this.size = new PointF(width, height);
        return this;
    }

    /**
     * Same guard as the other models: start must be 0 or later and end more than 50 past start, so
     * (200, 251) is stored and (200, 250) is ignored without error.
     */
    public final MaskObject setTimelineRange(long start, long end) {
        if (start >= 0 && end > (start + 50)) {
            this.start = start;
            this.end = end;
        }
        return this;
    }

    public MaskObject setType(int type) {
        this.type = type;
        return this;
    }

    public EMaskObject toEMaskObject() {
        return fillEMaskObject(new EMaskObject(getName()));
    }

    public EMaskObject fillEMaskObject(EMaskObject eMaskObject) {
        if (null == eMaskObject) {
            eMaskObject = new EMaskObject(getName());
        }
        eMaskObject.setCenter(getCenter());
        eMaskObject.setDistance(getDistance());
        eMaskObject.setCornerRadius(getCornerRadius());
        eMaskObject.setDegrees(getDegrees());
        eMaskObject.setFeatherStep(getFeatherStep());
        eMaskObject.setInvert(isInvert());
        if (null != getSize()) {
            eMaskObject.setSize(getSize().x, getSize().y);
        }
        eMaskObject.setTimelineRange(getStart(), getEnd());
        return eMaskObject;
    }

    /**
     * Compares name, center, size, degrees, distance, cornerRadius and featherStep; type, invert,
     * the timeline range, the ratios and id do not count. Floats are compared exactly, so a
     * distance of 0.5f against 0.5000001f counts as different, while two null degrees match
     * through Objects.equals.
     */
    public boolean isSameAs(MaskObject maskObject){
        if (maskObject == null){
            return false;
        }

        // These two checks reject a pair where exactly one name is null or empty, before equals is
        // called on the name.
        if (TextUtils.isEmpty(getName()) && !TextUtils.isEmpty(maskObject.getName())){
            return false;
        }

        if (!TextUtils.isEmpty(getName()) && TextUtils.isEmpty(maskObject.getName())){
            return false;
        }

        if (!getName().equals(maskObject.getName())){
            return false;
        }

        if (!getCenter().equals(maskObject.getCenter().x,maskObject.getCenter().y)){
            return false;
        }

        if (!getSize().equals(maskObject.getSize().x,maskObject.getSize().y)){
            return false;
        }

        if (!Objects.equals(getDegrees(), maskObject.getDegrees())){
            return false;
        }

        if (getDistance() != maskObject.getDistance()){
            return false;
        }

        if (!Objects.equals(getCornerRadius(), maskObject.getCornerRadius())){
            return false;
        }

        if (getFeatherStep() != maskObject.getFeatherStep()){
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeFloat(this.distance);
        dest.writeParcelable(this.size, flags);
        dest.writeParcelable(this.center, flags);
        // degrees and cornerRadius are nullable Float, so each one is preceded by a presence byte:
        // 0 for null, or 1 followed by the value. The Parcel constructor reads them back in the
        // same order.
        if (this.degrees == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.degrees);
        }
        if (this.cornerRadius == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.cornerRadius);
        }
        dest.writeFloat(this.featherStep);
        dest.writeByte(this.invert ? (byte) 1 : (byte) 0);
    }

    /**
     * Assigns fields directly and bypasses setTimelineRange, so any stored range round-trips;
     * widthRatio, heightRatio and id come back as 0.
     */
    public MaskObject(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.distance = in.readFloat();
        this.size = in.readParcelable(PointF.class.getClassLoader());
        this.center = in.readParcelable(PointF.class.getClassLoader());
        if (in.readByte() == 0) {
            this.degrees = null;
        } else {
            this.degrees = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.cornerRadius = null;
        } else {
            this.cornerRadius = in.readFloat();
        }
        this.featherStep = in.readFloat();
        this.invert = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MaskObject> CREATOR = new Parcelable.Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel source) {
            return new MaskObject(source);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };
}
