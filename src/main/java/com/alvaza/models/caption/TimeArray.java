/*
 * Stores a begin and end pair of int times and carries it across Android Parcels, writing begin
 * and then end and reading them back in that same order. The duration is derived from the pair on
 * each call rather than stored, so it always follows the two fields.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 时间区间（开始、结束）
 */
@Keep
public class TimeArray implements Parcelable {
    private int begin;
    private int end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    /**
     * Computed as end minus begin with no check, so begin 1000 and end 3500 give 2500, while an
     * end before the begin gives a negative value.
     */
    public int getDuration() {
        return end - begin;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "TimeArray{" +
                "begin=" + begin +
                ", end=" + end +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(begin);
        dest.writeInt(end);
    }

    /**
     * Must read begin before end to mirror writeToParcel, otherwise the two values swap.
     */
    public TimeArray(Parcel in) {
        begin = in.readInt();
        end = in.readInt();
    }

    public static final Creator<TimeArray> CREATOR = new Creator<TimeArray>() {
        @Override
        public TimeArray createFromParcel(Parcel in) {
            return new TimeArray(in);
        }

        @Override
        public TimeArray[] newArray(int size) {
            return new TimeArray[size];
        }
    };
}
