/*
 * Holds one frame entry, an int timestamp paired with a resource path, and carries it across
 * Android Parcels. writeToParcel and the Parcel constructor must keep the same order, time first
 * and then path, or the int would be read where the string was written.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 字幕对象 关于 帧数据的信息
 */
@Keep
public class FrameInfo implements Parcelable {
    /**
     * 时间戳
     */
    public int time;

    public String path;

    public FrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    @Override
    public String toString() {
        return "FrameInfo{" +
                "time=" + time +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeString(path);
    }

    /**
     * Restores the fields in exactly the order writeToParcel wrote them, so any new field must be
     * appended at the same place on both sides.
     */
    public FrameInfo(Parcel in) {
        time = in.readInt();
        path = in.readString();
    }

    public static final Creator<FrameInfo> CREATOR = new Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel in) {
            return new FrameInfo(in);
        }

        @Override
        public FrameInfo[] newArray(int size) {
            return new FrameInfo[size];
        }
    };
}
