/*
 * Describes a transition, named or typed, with a duration, a timeline range and an optional
 * Parcelable payload. isEmpty treats a transition that has neither a type nor a name as empty. In
 * its Parcel form, the type is stored as an enum ordinal or -1, and the payload is preceded by its
 * class name. The reading constructor loads that class by name to find a class loader, and if the
 * class cannot be found, CREATOR returns null instead of an object.
 */
package com.cylerix.core.models.shader;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.core.models.type.TransitionType;

public class TransitionObject implements Parcelable {
    transient public int id;
    public String          name;
    public long             duration;
    public long             start,end;
    public Object             data;
    public TransitionType type = null;

    public TransitionObject(String name) {
        this.name = name;
    }

    /**
     * Sets name to the empty string, so a typed transition has a non-null name and isEmpty is
     * false.
     */
    public TransitionObject(TransitionType type) {
        name = "";
        this.type = type;
    }

    /**
     * Copies duration straight from the source without the 100 minimum that setDuration applies;
     * data is shared by reference and id is not copied.
     */
    public TransitionObject(TransitionObject transitionObject){
        this.name = transitionObject.getName();
        this.duration = transitionObject.getDuration();
        this.start = transitionObject.getStart();
        this.end = transitionObject.getEnd();
        this.type = transitionObject.getType();
        this.data = transitionObject.getData();
    }

    public TransitionObject copy(){
        return new TransitionObject(this);
    }

    public final long getDuration() {
        return duration;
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

    public TransitionType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean isEmpty() {
        return null == getType() && TextUtils.isEmpty(name);
    }

    /**
     * Clamps to a minimum of 100: setDuration(40) stores 100 and setDuration(250) stores 250.
     */
    public final void setDuration(long duration) {
        this.duration = Math.max(duration, 100);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.duration);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        // -1 marks a missing type; otherwise the ordinal is written, so reading depends on
        // TransitionType keeping the order of its constants.
        if(type != null) {
            dest.writeInt(type.ordinal());
        }else {
            dest.writeInt(-1);
        }
        // The class name, or the marker "empty" when there is no Parcelable payload, tells the
        // reader whether a Parcelable follows.
        if(data != null && data instanceof Parcelable) {
            dest.writeString(data.getClass().getName());
        }else {
            dest.writeString("empty");
        }
        if(data instanceof Parcelable) {
            dest.writeParcelable((Parcelable)data, flags);
        }
    }

    public TransitionObject(Parcel in) throws ClassNotFoundException {
        this.name = in.readString();
        this.duration = in.readLong();
        this.start = in.readLong();
        this.end = in.readLong();
        int tempType = in.readInt();
        if(tempType != -1) {
            this.type = TransitionType.values()[tempType];
        }
        String className = in.readString();
        // A missing or empty class name is treated the same as the "empty" marker, and no payload
        // is read.
        if(TextUtils.isEmpty(className) || "empty".equals(className)) {
            data = null;
        }else {
            Class<?> clazz = Class.forName(className);
            this.data = in.readParcelable(clazz.getClassLoader());
        }
    }

    public static final Parcelable.Creator<TransitionObject> CREATOR = new Parcelable.Creator<TransitionObject>() {
        @Override
        public TransitionObject createFromParcel(Parcel source) {
            try {
                return new TransitionObject(source);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public TransitionObject[] newArray(int size) {
            return new TransitionObject[size];
        }
    };
}
