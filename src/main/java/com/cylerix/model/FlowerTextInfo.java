/*
 * Holds the styling of one decorative text preset. This covers an icon reference, gradient text
 * colours with their stop positions, centre and outer colours, an optional blur mask and bitmap,
 * and an optional shadow background with colour, stroke colour, count and an offset pair.
 * setShadow and setFlowerShadowColor both switch the background on and fill the shadow fields,
 * while setTextColor turns one colour into a two-stop gradient. Parcelling writes a tag and
 * version 3 followed by all fields; the Parcel constructor uses the version it finds to skip
 * fields that older layouts lack.
 */
package com.cylerix.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class FlowerTextInfo implements Parcelable {

    private static final String VER_TAG = "200917flowertext";
    private static final int VER = 3;
    private String mIcon;             // 花字图标
    private int mIconId;             //花字icon id
    private int mCenterColor;        // 花字字体中心颜色
    private int mOutermostColor;     // 花字字体最外层颜色
    private int[] mTextColor; // 花字文字渐变颜色
    private float[] mPosition; // 花字文字渐变位置
    private Bitmap mBitmap;
    private boolean mBlurMask = false;
    // 阴影背景
    private boolean mBackground = false;
    private int mBgColor;
    private int mBgStrokeColor;
    private int mBgNum;
    /**
     * Default shadow offset pair, used until setShadow or setFlowerShadowColor replaces it.
     */
    private float[] mBgDistance = new float[]{0.1f, -0.1f};

    private int mId;

    private boolean isNeedPay = false;// 是否需要付费

    public FlowerTextInfo(int id, int iconId) {
        this.mId = id;
        this.mIconId = iconId;
    }

    public FlowerTextInfo(String icon, int centerColor, int outermostColor, Bitmap bitmap, boolean blurMask) {
        this.mIcon = icon;
        this.mCenterColor = centerColor;
        this.mOutermostColor = outermostColor;
        this.mBitmap = bitmap;
        this.mBlurMask = blurMask;
    }

    /**
     * {@link #getIcon()}
     * {@link #getTextColor()}
     * {@link #getPosition()}
     * {@link #getCenterColor()}
     * {@link #getOutermostColor()}
     * {@link #isBlurMask()}
     *
     * @param icon 花字图标
     * @param textColor 文字渐变色列表
     * @param position 文字渐变位置列表
     * @param centerColor 花字字体中心颜色
     * @param outermostColor 花字字体最外层颜色
     * @param blurMask 是否使用模糊遮罩
     */
    public FlowerTextInfo(String icon, int[] textColor, float[] position, int centerColor, int outermostColor,
                          boolean blurMask) {
        // The id is the object's hashCode(), which this class does not override, so it is not
        // derived from the style values.
        mId = hashCode();
        mIcon = icon;
        mTextColor = textColor;
        mPosition = position;
        mCenterColor = centerColor;
        mOutermostColor = outermostColor;
        mBlurMask = blurMask;
    }

    public String getIcon() {
        return this.mIcon;
    }

    public int[] getTextColor() {
        return mTextColor;
    }

    public float[] getPosition() {
        return mPosition;
    }

    public int getCenterColor() {
        return this.mCenterColor;
    }

    public int getOutermostColor() {
        return this.mOutermostColor;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public int getIconId() {
        return mIconId;
    }

    public boolean isBlurMask() {
        return this.mBlurMask;
    }

    public boolean isBackground() {
        return mBackground;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getBgStrokeColor() {
        return mBgStrokeColor;
    }

    public int getBgNum() {
        return mBgNum;
    }

    public float[] getBgDistance() {
        return mBgDistance;
    }

    public void setShadow(int bgColor, int bgStrokeColor, int bgNum, float[] distance) {
        mBackground = true;
        mBgColor = bgColor;
        mBgStrokeColor = bgStrokeColor;
        mBgNum = bgNum;
        // The array reference is stored as given, so later changes the caller makes to that array
        // show through here.
        mBgDistance = distance;
    }

    public void setTextColor(int color) {
        // A solid colour becomes a two-stop gradient of the same colour at positions 0 and 1. Code
        // reading mTextColor together with mPosition therefore still finds matching arrays of
        // length 2.
        this.mTextColor = new int[]{color, color};
        float[] position = {0, 1};
        this.mPosition = position;
    }

    public void setTextCenterColor(int textCenterColor) {
        mCenterColor = textCenterColor;
    }

    public void setFlowerShadowColor(boolean show, int color1, int color2) {
        mBackground = show;
        mBgColor = color1;
        mBgStrokeColor = color2;
        // Unlike setShadow, the count and offset are fixed here: one layer and the offset pair {0,
        // 0.12}.
        mBgNum = 1;
        mBgDistance = new float[]{0, 0.12f};
    }

    public void setNeedPay(boolean needPay) {
        isNeedPay = needPay;
    }

    public boolean isNeedPay() {
        return isNeedPay;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the version-3 reads in the Parcel constructor: paid flag,
        // background fields, arrays, bitmap bytes and blur flag, then id, icon, icon id, text
        // colours and the two colours.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (isNeedPay ? 1 : 0));
        dest.writeByte(this.mBackground ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mBgColor);
        dest.writeInt(this.mBgStrokeColor);
        dest.writeInt(this.mBgNum);
        dest.writeFloatArray(this.mBgDistance);
        dest.writeFloatArray(this.mPosition);
        dest.writeByteArray(getBytesFromBitmap(this.mBitmap));
        dest.writeByte(this.mBlurMask ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mId);
        dest.writeString(this.mIcon);
        dest.writeInt(this.mIconId);
        dest.writeIntArray(this.mTextColor);
        dest.writeInt(this.mCenterColor);
        dest.writeInt(this.mOutermostColor);
    }

    /**
     * A null bitmap yields an empty array, not null. PNG is lossless, so the quality argument 0
     * does not lower quality.
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
        }
        return output.toByteArray();
    }

    public FlowerTextInfo(Parcel in) {
        int dataPosition = in.dataPosition();
        String verTag = in.readString();
        // Fields are read in write order, gated by version. Version 3 adds the paid flag first,
        // and version 2 adds the background, positions, bitmap and blur fields. Every tagged
        // version ends with id, icon, icon id, text colours, centre colour and outer colour. When
        // the tag does not match, the position is rewound and no field is read, so all fields keep
        // their declared defaults.
        if (VER_TAG.equals(verTag)) {
            int ver = in.readInt();
            if (ver >= 3) {
                this.isNeedPay = in.readByte() == 1;
            }
            if (ver >= 2) {
                this.mBackground = in.readByte() != 0;
                this.mBgColor = in.readInt();
                this.mBgStrokeColor = in.readInt();
                this.mBgNum = in.readInt();
                this.mBgDistance = in.createFloatArray();
                this.mPosition = in.createFloatArray();
                // The empty byte array written for a null bitmap cannot be decoded, so
                // BitmapFactory returns null and the bitmap comes back as null.
                this.mBitmap = getBitmapFromArrayBytes(in.createByteArray());
                this.mBlurMask = in.readByte() != 0;
            }
            this.mId = in.readInt();
            this.mIcon = in.readString();
            this.mIconId = in.readInt();
            this.mTextColor = in.createIntArray();
            this.mCenterColor = in.readInt();
            this.mOutermostColor = in.readInt();
        } else {
            in.setDataPosition(dataPosition);
        }
    }

    private Bitmap getBitmapFromArrayBytes(byte[] in) {
        if (in == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(in, 0, in.length);
    }

    public static final Creator<FlowerTextInfo> CREATOR = new Creator<FlowerTextInfo>() {
        @Override
        public FlowerTextInfo createFromParcel(Parcel in) {
            return new FlowerTextInfo(in);
        }

        @Override
        public FlowerTextInfo[] newArray(int size) {
            return new FlowerTextInfo[size];
        }
    };
}
