/*
 * Describes a named effect placed on the timeline between start and end, with an optional payload
 * in data. setRange accepts only a range that starts at zero or later and spans more than 50
 * units, while shift moves both ends by the same offset. The object round-trips through a Parcel
 * and converts to an EEffectObject that carries only its name and range.
 */
package com.cylerix.core.models.shader;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.video.premiere.api.model.EEffectObject;

public class EffectObject implements Parcelable {
    transient public int id;
    public String            name;
    public long             start,end;
    public Object            data;

    public EffectObject(String name) {
        this.name = name;
    }

    /**
     * Copies name, range and data but not id; data is the same reference, so both copies share one
     * payload.
     */
    public EffectObject(EffectObject effectObject){
        this.name = effectObject.getName();
        this.start = effectObject.getStart();
        this.end = effectObject.end;
        this.data = effectObject.data;
    }

    public EffectObject copy(){
        return new EffectObject(this);
    }

    public final String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }
    
    public final long getStart() {
        return start;
    }

    public final long getEnd() {
        return end;
    }

    /**
     * The sum is computed in float and truncated back to long, so start 1000 shifted by 2.7f
     * becomes 1002; a negative offset moves the effect earlier.
     */
    public void shift(float timeOffs) {
        this.start += timeOffs;
        this.end += timeOffs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * A rejected range is ignored without error: setRange(1000, 1050) keeps the old values because
     * end must exceed start + 50, while setRange(1000, 1051) is applied.
     */
    public final EffectObject setRange(long start, long end) {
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
        dest.writeString(this.name);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        // Only a Parcelable payload is written; any other data is written as null and reads back
        // as null.
        if(data instanceof Parcelable){
            dest.writeParcelable((Parcelable)data,flags);
        }else {
            dest.writeParcelable(null,flags);
        }
    }

    public EffectObject(Parcel in) {
        this.name = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.data = in.readParcelable(this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<EffectObject> CREATOR = new Parcelable.Creator<EffectObject>() {
        @Override
        public EffectObject createFromParcel(Parcel source) {
            return new EffectObject(source);
        }

        @Override
        public EffectObject[] newArray(int size) {
            return new EffectObject[size];
        }
    };

    public EEffectObject toEObject() {
        return fillEObject(new EEffectObject(name));
    }

    public EEffectObject fillEObject(EEffectObject eEffectObject) {
        if (null == eEffectObject) {
            eEffectObject = new EEffectObject(name);
        }
        eEffectObject.setTimelineRange(start, end);
        return eEffectObject;
    }
}
