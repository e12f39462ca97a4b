/*
 * Holds one text caption: content, size, color, bold and italic flags, rotation angle and a center
 * position. It can be copied through the copy constructor or sent through a Parcel, where
 * writeToParcel and the Parcel constructor must use the same field order.
 */
package com.pelvovik.picture.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个字幕实体类
 */
public class SubtitleInfo implements Parcelable {
    private String mContent;
    private float mSize;
    private int mColor;
    private float mCenterX;
    private float mCenterY;
    private boolean mBold;
    private boolean mItalic;
    private float mAngle;

    public SubtitleInfo(String content) {
        mContent = content;
        mSize = 60;
        mColor = Color.WHITE;
        // Default placement puts the horizontal center at 0.5 and the vertical one at a random
        // value in [0, 0.5); size is 60 and color white.
        mCenterX = 1f / 2;
        mCenterY = (float) Math.random() * 1f / 2;
        mBold = false;
        mItalic = false;
        mAngle = 0f;
    }

    public SubtitleInfo(SubtitleInfo info) {
        this.mContent = info.getContent();
        this.mSize = info.getSize();
        this.mColor = info.getColor();
        this.mCenterX = info.getCenterX();
        this.mCenterY = info.getCenterY();
        this.mBold = info.isBold();
        this.mItalic = info.isItalic();
        this.mAngle = info.getAngle();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. Either flag comes back true for any non-zero byte.
     */
    public SubtitleInfo(Parcel in) {
        mCenterX = in.readFloat();
        mCenterY = in.readFloat();
        mAngle = in.readFloat();
        mContent = in.readString();
        mColor = in.readInt();
        mBold = in.readByte() != 0;
        mItalic = in.readByte() != 0;
        mSize = in.readFloat();
    }

    /**
     * Same defaults as the String constructor, but with a fixed placeholder caption.
     */
    public SubtitleInfo() {
        mContent = "字幕";
        mSize = 60;
        mColor = Color.WHITE;
        mCenterX = 1f / 2;
        mCenterY = (float) Math.random() * 1f / 2;
        mBold = false;
        mItalic = false;
        mAngle = 0f;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public float getAngle() {
        return mAngle;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public int getColor() {
        return mColor;
    }

    public String getContent() {
        return mContent;
    }

    public float getSize() {
        return mSize;
    }

    public boolean isBold() {
        return mBold;
    }

    public boolean isItalic() {
        return mItalic;
    }

    /**
     * Java's remainder keeps the sign, so 370 becomes 10 and -370 becomes -10, leaving the range
     * (-360, 360). The constructors assign mAngle directly and skip this.
     */
    public void setAngle(float angle) {
        mAngle = angle % 360;
    }

    public void setBold(boolean bold) {
        mBold = bold;
    }

    public void setCenterX(float centerX) {
        mCenterX = centerX;
    }

    public void setCenterY(float centerY) {
        mCenterY = centerY;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setItalic(boolean italic) {
        mItalic = italic;
    }

    public void setSize(float size) {
        this.mSize = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mCenterX);
        dest.writeFloat(mCenterY);
        dest.writeFloat(mAngle);
        dest.writeString(mContent);
        dest.writeInt(mColor);
        // Booleans are written as single bytes, 1 or 0.
        dest.writeByte((byte) (mBold ? 1 : 0));
        dest.writeByte((byte) (mItalic ? 1 : 0));
        dest.writeFloat(mSize);
    }

    /**
     * Used by Parcel readers to rebuild instances through the Parcel constructor and to size
     * arrays.
     */
    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };


}
