/*
 * Holds a media item's path, tag, enabled flag, offset and duration, and carries them through a
 * Parcel. Writing always starts with a marker string and a version int. Reading accepts parcels
 * with or without that header by rewinding when the first string is not the marker.
 */
package com.cylerix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class IMediaParamImp implements Parcelable {

    public String path;
    public int offset = 0;
    public int duration = 0;
    public boolean enabled;
    public String tag;
    private static final String MARK = "20201202IMediaParamImp";

    public IMediaParamImp() {
    }

    public IMediaParamImp(int offset, int duration) {
        this.offset = offset;
        this.duration = duration;
    }

    @Override
    public IMediaParamImp clone() {
        // Copies offset, duration, tag and path. enabled is not copied, so the copy starts false.
        IMediaParamImp param = new IMediaParamImp(offset, duration);
        param.tag = this.tag;
        param.path = this.path;

        return  param;
    }

    public int getOffset() {
        return offset;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // The filter panel sets enabled for a filter whose pay status is paid.
    public boolean isNeedPay() {
        return enabled;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void onTagChanged(String tag) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: marker, version 0, path, enabled byte,
        // tag, offset, duration.
        dest.writeString(MARK);
        dest.writeInt(0);
        dest.writeString(path);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(tag);
        dest.writeInt(offset);
        dest.writeInt(duration);
    }

    public static final Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {
        @Override
        public IMediaParamImp createFromParcel(Parcel in) {
            return new IMediaParamImp(in);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };

    public IMediaParamImp(Parcel parcel) {
        int startPos = parcel.dataPosition();
        String mark = parcel.readString();
        // optional header: marker followed by a version number
        if (MARK.equals(mark)) {
            // Reads and discards the version number.
            parcel.readInt();
        } else {
            // With no marker, this rewinds so the first string is read again as path, matching the
            // header-less layout.
            parcel.setDataPosition(startPos);
        }
        path = parcel.readString();
        // Only byte 1 counts as true, matching what writeToParcel writes.
        enabled = parcel.readByte() == 1;
        tag = parcel.readString();
        offset = parcel.readInt();
        duration = parcel.readInt();
    }
}
