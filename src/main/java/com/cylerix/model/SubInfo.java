/*
 * Holds a timeline span and a fixed id and carries them through a Parcel; the span can change
 * through setTimeLine, but the id is set once.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The timeline span (ms) and id of a picture-in-picture or watermark item.
 */
public class SubInfo implements Parcelable {
    private int start;
    private int end;
    private final int id;

    public SubInfo(int start, int end, int id) {
        this.start = start;
        this.end = end;
        this.id = id;
    }

    /**
     * Reads start, end and id in the order writeToParcel writes them; the two must stay in step.
     */
    protected SubInfo(Parcel in) {
        start = in.readInt();
        end = in.readInt();
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    /**
     * Stores both bounds as given, with no ordering check.
     */
    public void setTimeLine(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubInfo> CREATOR = new Creator<SubInfo>() {
        @Override
        public SubInfo createFromParcel(Parcel in) {
            return new SubInfo(in);
        }

        @Override
        public SubInfo[] newArray(int size) {
            return new SubInfo[size];
        }
    };
}
