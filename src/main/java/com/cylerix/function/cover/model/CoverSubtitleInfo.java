/*
 * Holds one caption on a cover: its text, font size, color, bold and italic flags, rotation angle,
 * and center as a fraction of the original image. New captions are centered horizontally with a
 * random height in the top half. Being Parcelable, it can travel in Android Parcels. writeToParcel
 * and the Parcel constructor handle the fields in the same fixed order. The copy constructor
 * duplicates every field.
 */
package com.cylerix.function.cover.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @desc 封面字幕信息
 */
public class CoverSubtitleInfo implements Parcelable {
    private float mCenterX, mCenterY; //位于封面原图中心点的位置 比例范围0.0～1.0
    private String mContent; //字幕内容
    private boolean mBold; //字体加粗
    private boolean mItalic; //字体倾斜
    private float mSize; //字体大小
    private int mColor; //字体颜色
    private float mAngle; //旋转角度

    public CoverSubtitleInfo() {
        mContent = "字幕";
        mSize = 60;
        // Fully opaque white in ARGB.
        mColor = 0xffffffff;
        mCenterX = 0.5f;
        // Math.random is in [0, 1), so halving it keeps the caption's center in the upper half of
        // the cover.
        mCenterY = (float) Math.random() * 0.5f;
        mBold = false;
        mItalic = false;
        mAngle = 0;
    }

    /**
     * Copies every field; the content String is shared, which is harmless because Strings are
     * immutable.
     */
    public CoverSubtitleInfo(CoverSubtitleInfo subtitle) {
        mContent = subtitle.getContent();
        mSize = subtitle.getSize();
        mColor = subtitle.getColor();
        mCenterX = subtitle.getCenterX();
        mCenterY = subtitle.getCenterY();
        mBold = subtitle.isBold();
        mItalic = subtitle.isItalic();
        mAngle = subtitle.getAngle();
    }

    /**
     * Same defaults as the no-argument constructor, but with the given text.
     */
    public CoverSubtitleInfo(String content) {
        mContent = content;
        mSize = 60;
        mColor = 0xffffffff;
        mCenterX = 0.5f;
        mCenterY = (float) Math.random() * 0.5f;
        mBold = false;
        mItalic = false;
        mAngle = 0;
    }

    /**
     * Reads must follow the write order exactly: centerX, centerY, angle, content, color, bold,
     * italic, size. Changing one side alone shifts every later field.
     */
    public CoverSubtitleInfo(Parcel in) {
        mCenterX = in.readFloat();
        mCenterY = in.readFloat();
        mAngle = in.readFloat();
        mContent = in.readString();
        mColor = in.readInt();
        // Booleans travel as single bytes; any nonzero byte reads back as true.
        mBold = in.readByte() != 0;
        mItalic = in.readByte() != 0;
        mSize = in.readFloat();
    }

    public static final Creator<CoverSubtitleInfo> CREATOR = new Creator<CoverSubtitleInfo>() {
        @Override
        public CoverSubtitleInfo createFromParcel(Parcel in) {
            return new CoverSubtitleInfo(in);
        }

        @Override
        public CoverSubtitleInfo[] newArray(int size) {
            return new CoverSubtitleInfo[size];
        }
    };

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public void setCenterX(float centerX) {
        mCenterX = centerX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public void setCenterY(float centerY) {
        mCenterY = centerY;
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        mBold = bold;
    }

    public boolean isItalic() {
        return mItalic;
    }

    public void setItalic(boolean italic) {
        mItalic = italic;
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        // The remainder keeps the sign, so 370 becomes 10 and -370 becomes -10. The constructors
        // and the Parcel path set mAngle without this wrap.
        this.mAngle = angle % 360;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mCenterX);
        dest.writeFloat(mCenterY);
        dest.writeFloat(mAngle);
        dest.writeString(mContent);
        dest.writeInt(mColor);
        dest.writeByte((byte) (mBold ? 1 : 0));
        dest.writeByte((byte) (mItalic ? 1 : 0));
        dest.writeFloat(mSize);
    }
}
