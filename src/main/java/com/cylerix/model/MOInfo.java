/*
 * Wraps the engine's mosaic object together with the bookkeeping the editor keeps beside it.
 * Value, rect and span live only in the mosaic object, and their getters and setters here pass
 * straight through to it, while id, style, level and add time are fields of this class. The parcel
 * form writes id, style, level and add time, then the object's value, rect, start and end; reading
 * sets the style through setStyleId so the object gets its type back. clone uses that form to make
 * a separate copy.
 */
package com.cylerix.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.shader.MosaicObject;
import com.cylerix.core.models.type.MosaicType;

/**
 * A mosaic region of the timeline: the engine's mosaic object (style, strength, rect and span in
 * ms), with its id, layer level and when it was added. styleId is the MosaicType ordinal, -1
 * before a style is picked.
 */
public class MOInfo implements Parcelable {
    /**
     * Created with no type; setStyleId gives it one once a style is chosen.
     */
    private final MosaicObject object = new MosaicObject((MosaicType) null);
    private int id;
    private int styleId = -1;
    private int level;
    private long addTime;

    public MOInfo() {
        object.setShowRect(new RectF()); // no rect yet: the panel then takes its style's default rect
    }

    protected MOInfo(Parcel in) {
        id = in.readInt();
        // Goes through the setter so the mosaic object's type follows the stored ordinal; -1 gives
        // a null type.
        setStyleId(in.readInt());
        level = in.readInt();
        addTime = in.readLong();
        object.setValue(in.readFloat());
        // Read with RectF's class loader, matching writeParcelable, which stores the rect with its
        // class name.
        object.setShowRect(in.readParcelable(RectF.class.getClassLoader()));
        object.setTimelineRange(in.readLong(), in.readLong());
    }

    /** A copy through this class's own parcel form. */
    public MOInfo clone() {
        // Rewinding to 0 before reading is required, or the constructor would start at the end of
        // the written data.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MOInfo copy = new MOInfo(parcel);
        parcel.recycle();
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(styleId);
        dest.writeInt(level);
        dest.writeLong(addTime);
        dest.writeFloat(object.value);
        dest.writeParcelable(object.showRect, flags);
        dest.writeLong(object.getStart());
        dest.writeLong(object.getEnd());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MOInfo> CREATOR = new Creator<MOInfo>() {
        @Override
        public MOInfo createFromParcel(Parcel in) {
            return new MOInfo(in);
        }

        @Override
        public MOInfo[] newArray(int size) {
            return new MOInfo[size];
        }
    };

    public MosaicObject getObject() {
        return object;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        object.setId(id);
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
        // The ordinal must be below MosaicType's count, or values() throws an index error; any
        // negative value gives null.
        object.setType(styleId < 0 ? null : MosaicType.values()[styleId]);
    }

    public float getValue() {
        return object.value;
    }

    public void setValue(float value) {
        object.setValue(value);
    }

    public RectF getShowRectF() {
        return object.showRect;
    }

    public void setShowRectF(RectF rectF) {
        object.setShowRect(rectF);
    }

    public long getStart() {
        return object.getStart();
    }

    public long getEnd() {
        return object.getEnd();
    }

    /**
     * Keeps the start, so the region grows or shrinks at its end only.
     */
    public void setEnd(int end) {
        object.setTimelineRange(object.getStart(), end);
    }

    public void setTimelineRange(long start, long end) {
        object.setTimelineRange(start, end);
    }

    /**
     * Moves the region along the timeline by offset ms.
     */
    public void offset(int offset) {
        // Both ends move by the same amount, keeping the length: start 1000 and end 3000 with
        // offset -500 give 500 and 2500.
        object.setTimelineRange(object.getStart() + offset, object.getEnd() + offset);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
