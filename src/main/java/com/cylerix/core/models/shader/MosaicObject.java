/*
 * Describes one mosaic region: a MosaicType, a float value, a timeline range and the rectangle
 * where it shows. It round-trips through a Parcel with the type stored as its enum ordinal.
 * toEMosaicObject maps the type with MosaicType.toEType, then fillEMosaicObject copies the id,
 * rectangle, range and value onto the engine object.
 */
package com.cylerix.core.models.shader;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.type.MosaicType;
import com.syvitia.video.premiere.api.model.EMosaicObject;

public class MosaicObject implements Parcelable {

    transient public int id;
    public MosaicType type;
    public float value;
    public long           start, end;
    public RectF showRect;

    public MosaicObject(MosaicType type) {
        this.type = type;
    }

    /**
     * Copies the showRect reference rather than the rectangle, so both objects share one RectF; id
     * is not copied.
     */
    public MosaicObject(MosaicObject mosaicObject){
        this.type = mosaicObject.type;
        this.value = mosaicObject.value;
        this.start = mosaicObject.start;
        this.end = mosaicObject.end;
        this.showRect = mosaicObject.showRect;
    }

    public MosaicObject copy(){
        return new MosaicObject(this);
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public void placeholder(String s) {

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(MosaicType type) {
        this.type = type;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
    }

    public int getId() {
        return id;
    }

    /**
     * Unlike the other models, this stores any range without checking it.
     */
    public MosaicObject setTimelineRange(long start, long end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null here because its ordinal is written, and that index ties stored
        // parcels to the current order of the MosaicType constants.
        dest.writeInt(this.type.ordinal());
        dest.writeFloat(this.value);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeParcelable(this.showRect, flags);
    }

    public MosaicObject(Parcel in) {
        int value = in.readInt();
        // A value of 0xFFFFFFFF, which is -1 as an int, falls back to MOSAIC_BLOCK; any other
        // value is used as an index into MosaicType.values().
        this.type = value == 0xFFFFFFFF ? MosaicType.MOSAIC_BLOCK : MosaicType.values()[value];
        this.value = in.readFloat();
        this.start = in.readLong();
        this.end = in.readLong();
        this.showRect = in.readParcelable(RectF.class.getClassLoader());
    }

    public static final Parcelable.Creator<MosaicObject> CREATOR = new Parcelable.Creator<MosaicObject>() {
        @Override
        public MosaicObject createFromParcel(Parcel source) {
            return new MosaicObject(source);
        }

        @Override
        public MosaicObject[] newArray(int size) {
            return new MosaicObject[size];
        }
    };

    public EMosaicObject toEMosaicObject() {
        EMosaicObject eMosaicObject = new EMosaicObject(MosaicType.toEType(type));
        fillEMosaicObject(eMosaicObject);
        return eMosaicObject;
    }

    public void fillEMosaicObject(EMosaicObject eMosaicObject) {
        // Unlike the Parcel path, this sends the id to the engine object as its layer id.
        eMosaicObject.setLayerId(getId());
        eMosaicObject.setShowRectF(showRect);
        eMosaicObject.setTimelineRange(start, end);
        eMosaicObject.setValue(value);
    }
}
