/*
 * A text color for one range of text from start to end, parcelled as three ints.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跨度设置，为一段文字区间设置文字颜色
 */
public class ISpan implements Parcelable {
    /**
     * Color int kept exactly as passed; no range or order check is made on start and end.
     */
    private int textColor;
    private int start;
    private int end;

    /**
     * 构造方法
     *
     * @param color 字体颜色
     * @param start 文字开始位置
     * @param end   文字结束位置
     */
    public ISpan(int color, int start, int end) {
        textColor = color;
        this.start = start;
        this.end = end;
    }

    /**
     * 返回文字结束位置
     *
     * @return 文字结束位置
     */
    public int getEnd() {
        return end;
    }

    /**
     * 返回文字开始位置
     *
     * @return 文字开始位置
     */
    public int getStart() {
        return start;
    }

    /**
     * 返回文字颜色
     *
     * @return 文字颜色
     */
    public int getTextColor() {
        return textColor;
    }

    public static final Creator<ISpan> CREATOR = new Creator<ISpan>() {
        @Override
        public ISpan createFromParcel(Parcel in) {
            return new ISpan(in);
        }

        @Override
        public ISpan[] newArray(int size) {
            return new ISpan[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: color, start, end. There is no version marker,
     * so changing this order breaks stored parcels.
     */
    public ISpan(Parcel in) {
        textColor = in.readInt();
        start = in.readInt();
        end = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textColor);
        dest.writeInt(start);
        dest.writeInt(end);
    }
}
