/*
 * Describes a named filter applied over a timeline range at a given intensity, and it starts out
 * disabled. Copies and Parcels carry enabled, name, range and intensity. fillELutObject hands the
 * name, range and intensity to an ELutObject for the engine, and id and enabled are not passed.
 */
package com.cylerix.core.models.shader;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.video.premiere.api.model.ELutObject;

public class FilterObject implements Parcelable {
    transient public int id;
    public String           name;
    public boolean           enabled;
    public long              start;
    public long              end;
    public float             intensity;

    public FilterObject(String name) {
        this.enabled = false;
        this.name = name;
    }

    /**
     * The copy skips id and bypasses setTimelineRange, so the source range is copied as is even if
     * it would fail that check.
     */
    public FilterObject(FilterObject filterObject){
        this.enabled = filterObject.enabled;
        this.name = filterObject.name;
        this.start = filterObject.start;
        this.end = filterObject.end;
        this.intensity = filterObject.intensity;
    }

    public FilterObject copy(){
        return new FilterObject(this);
    }

    public String getName() {
        return name;
    }
    
    public float getIntensity() {
        return intensity;
    }

    public final long getStart() {
        return start;
    }

    public final long getEnd() {
        return end;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * A range is kept only if start is zero or more and end exceeds start by more than 50:
     * setTimelineRange(0, 50) is ignored and (0, 51) is stored. Returning this allows chaining.
     */
    public final FilterObject setTimelineRange(long start, long end) {
        if (start >= 0 && end > (start + 50)) {
            this.start = start;
            this.end = end;
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // enabled travels as one byte, 1 or 0, and the order of writes must match the reads in the
        // Parcel constructor.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeFloat(this.intensity);
    }

    public FilterObject(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.name = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.intensity = in.readFloat();
    }

    public static final Creator<FilterObject> CREATOR = new Creator<FilterObject>() {
        @Override
        public FilterObject createFromParcel(Parcel source) {
            return new FilterObject(source);
        }

        @Override
        public FilterObject[] newArray(int size) {
            return new FilterObject[size];
        }
    };

    public ELutObject toELutObject() {
        return fillELutObject(new ELutObject(name));
    }

    /**
     * With a null argument, a new ELutObject named after this filter is made, filled and returned.
     */
    public ELutObject fillELutObject(ELutObject eLutObject) {
        if (null == eLutObject) {
            eLutObject = new ELutObject(name);
        }
        eLutObject.setTimelineRange(start, end);
        eLutObject.setIntensity(intensity);
        return eLutObject;
    }
}
