/*
 * Describes a decorative text style. It holds text gradient colours and stops, centre and outer
 * colours, an optional background or shadow (colour, stroke, count and offsets), an optional
 * bitmap, a blur-mask flag, a paid flag and icon identifiers. setShadow and setFlowerShadowColor
 * each fill the shadow values as a group, and setTextColor fills colours and stops together.
 * writeToParcel emits a tag and version, then blocks newest first, with the bitmap carried as PNG
 * bytes; the Parcel constructor reads the blocks back according to the version. toNew passes these
 * values to the com.cylerix FlowerTextInfo.
 */
package com.pelvovik.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * 花字信息
 *
 */
public class FlowerTextInfo implements Parcelable {
    private static final String VER_TAG = "200917flowertext";
    private static final int VER = 3;

    private boolean mBlurMask = false;
    /**
     * Default shadow offset pair, used until a shadow setter replaces it.
     */
    private float[] mBgDistance = {0.1f, -0.1f};
    private boolean mBackground = false;
    private int mBgColor;
    private int mBgStrokeColor;
    /**
     * Gradient stops paired with mTextColor, which setTextColor fills with two entries.
     */
    private float[] mPosition;
    private Bitmap mBitmap;
    private boolean isNeedPay = false;//是否是收费素材
    private int mId;
    private String mIcon;
    private int mIconId;
    private int[] mTextColor;
    private int mCenterColor;
    private int mOutermostColor;
    /**
     * 外圈效果个数
     */
    private int mBgNum;

    /**
     * Sets only the id and icon id; the text colour and stop arrays stay null.
     */
    public FlowerTextInfo(int id, int iconId) {
        mId = id;
        mIconId = iconId;
    }

    public FlowerTextInfo(String icon, int centerColor, int outermostColor, Bitmap bitmap, boolean mask) {
        mIcon = icon;
        mCenterColor = centerColor;
        mOutermostColor = outermostColor;
        mBitmap = bitmap;
        mBlurMask = mask;
    }

    /**
     * The id comes from this object's hashCode, so two instances built from the same values
     * normally get different ids.
     */
    public FlowerTextInfo(String icon, int[] textColor, float[] position, int centerColor, int outermostColor, boolean mask) {
        mId = hashCode();
        mIcon = icon;
        mTextColor = textColor;
        mPosition = position;
        mCenterColor = centerColor;
        mOutermostColor = outermostColor;
        mBlurMask = mask;
    }

    /**
     * Returns null for a null array, and also when BitmapFactory cannot decode the bytes.
     */
    private Bitmap getBitmapFromArrayBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A null bitmap yields an empty array rather than null, so the parcel always holds an array;
     * PNG is lossless, so the quality argument 0 does not lower quality.
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        }
        return stream.toByteArray();
    }

    public int getBgColor() {
        return mBgColor;
    }

    public float[] getBgDistance() {
        return mBgDistance;
    }

    public int getBgNum() {
        return mBgNum;
    }

    public int getBgStrokeColor() {
        return mBgStrokeColor;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getCenterColor() {
        return mCenterColor;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getId() {
        return mId;
    }

    public int getOutermostColor() {
        return mOutermostColor;
    }

    public float[] getPosition() {
        return mPosition;
    }

    public int[] getTextColor() {
        return mTextColor;
    }

    public boolean isBackground() {
        return mBackground;
    }

    public boolean isBlurMask() {
        return mBlurMask;
    }

    public boolean isNeedPay() {
        return isNeedPay;
    }

    /**
     * Sets the background colours and resets the count to 1 and the offset to {0, 0.12}, replacing
     * any values from an earlier setShadow.
     */
    public void setFlowerShadowColor(boolean isBackground, int bgColor, int bgStrokeColor) {
        mBackground = isBackground;
        mBgColor = bgColor;
        mBgStrokeColor = bgStrokeColor;

        mBgNum = 1;
        mBgDistance = new float[]{0, 0.12f};
    }

    public void setId(int id) {
        mId = id;
    }

    public void setNeedPay(boolean isNeedPay) {
        this.isNeedPay = isNeedPay;
    }

    /**
     * Always turns the background on and keeps the caller's distance array by reference, so later
     * changes to that array show here.
     */
    public void setShadow(int color, int strokeColor, int bgNum, float[] distance) {
        mBackground = true;
        mBgColor = color;
        mBgStrokeColor = strokeColor;
        mBgNum = bgNum;
        mBgDistance = distance;
    }

    public void setTextCenterColor(int color) {
        mCenterColor = color;
    }

    /**
     * One colour at stops 0 and 1 gives flat text through the gradient fields; e.g. red becomes
     * {red, red} at {0, 1.0}.
     */
    public void setTextColor(int color) {
        mTextColor = new int[]{color, color};
        mPosition = new float[]{0, 1.0f};
    }

    /**
     * Passes the shadow flag and colours through setFlowerShadowColor, then the full shadow values
     * through setShadow, along with id and paid flag.
     */
    public com.cylerix.model.FlowerTextInfo toNew() {
        com.cylerix.model.FlowerTextInfo flowerTextInfo = new com.cylerix.model.FlowerTextInfo(mIcon, mTextColor, mPosition, mCenterColor, mOutermostColor, mBlurMask);
        flowerTextInfo.setFlowerShadowColor(mBackground, mBgColor, mBgStrokeColor);
        flowerTextInfo.setId(mId);
        flowerTextInfo.setNeedPay(isNeedPay);
        flowerTextInfo.setShadow(mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        return flowerTextInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor: tag, version, the version-3 paid byte, the
        // version-2 block, then the version-1 fields.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        //VER3:
        dest.writeByte((byte) (isNeedPay ? 1 : 0));

        //VER2:
        dest.writeByte((byte) (mBackground ? 1 : 0));
        dest.writeInt(mBgColor);
        dest.writeInt(mBgStrokeColor);
        dest.writeInt(mBgNum);
        dest.writeFloatArray(mBgDistance);
        dest.writeFloatArray(mPosition);
        dest.writeByteArray(getBytesFromBitmap(mBitmap));
        dest.writeByte((byte) (mBlurMask ? 1 : 0));

        //VER1:
        dest.writeInt(mId);
        dest.writeString(mIcon);
        dest.writeInt(mIconId);
        dest.writeIntArray(mTextColor);
        dest.writeInt(mCenterColor);
        dest.writeInt(mOutermostColor);
    }

    public FlowerTextInfo(Parcel in) {
        int pos = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // Example: a version-2 parcel has no paid byte, so isNeedPay stays false, and the
            // reader goes straight to the background block and then the base fields.
            if (ver >= 3) {
                isNeedPay = in.readByte() == 1;
            }
            if (ver >= 2) {
                mBackground = in.readByte() != 0;
                mBgColor = in.readInt();
                mBgStrokeColor = in.readInt();
                mBgNum = in.readInt();
                mBgDistance = in.createFloatArray();
                mPosition = in.createFloatArray();
                // The empty array written for a null bitmap cannot be decoded, so the bitmap comes
                // back null.
                mBitmap = getBitmapFromArrayBytes(in.createByteArray());
                mBlurMask = in.readByte() != 0;
            }
            mId = in.readInt();
            mIcon = in.readString();
            mIconId = in.readInt();
            mTextColor = in.createIntArray();
            mCenterColor = in.readInt();
            mOutermostColor = in.readInt();
        } else {
            in.setDataPosition(pos);
        }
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
