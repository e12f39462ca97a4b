/*
 * Holds the background settings as plain mutable fields and carries them through a Parcel, which
 * copy() also uses. The Parcel constructor and writeToParcel list the nine fields in one order;
 * copy and any Intent that carries this object depend on the two staying in step, so a new field
 * must be added to both at the same place.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a scene background: which style it is (id and type), whether it came from the
 * server or is paid, and for a cut-out picture the original path and its offset, scale and blur.
 */
public class BackgroundParams implements Parcelable {
    private int id;
    private int type;
    private boolean fromNet;
    private boolean needPay;
    private String mediaOldPath;
    private float configDx;
    private float configDy;
    /**
     * A new instance starts with scale 1 and zero offset and blur; the Parcel constructor replaces
     * every field, including this default.
     */
    private float configScale = 1f;
    private float configBlurValue;

    public BackgroundParams() {
    }

    /**
     * Builds an independent copy by writing this object into a pooled Parcel and reading it back,
     * so later setter calls on either object leave the other unchanged.
     */
    public BackgroundParams copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds to the first written field, since writing left the position at the end.
            parcel.setDataPosition(0);
            return new BackgroundParams(parcel);
        } finally {
            // Returns the Parcel to the pool in finally, so it is released even if reading throws.
            parcel.recycle();
        }
    }

    protected BackgroundParams(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        // Booleans travel as one byte each: 1 for true, 0 for false, and any nonzero byte reads as
        // true.
        fromNet = in.readByte() != 0;
        needPay = in.readByte() != 0;
        mediaOldPath = in.readString();
        configDx = in.readFloat();
        configDy = in.readFloat();
        configScale = in.readFloat();
        configBlurValue = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeByte((byte) (fromNet ? 1 : 0));
        dest.writeByte((byte) (needPay ? 1 : 0));
        dest.writeString(mediaOldPath);
        dest.writeFloat(configDx);
        dest.writeFloat(configDy);
        dest.writeFloat(configScale);
        dest.writeFloat(configBlurValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild instances when this object is read from a Parcel, such as
     * an Intent extra.
     */
    public static final Creator<BackgroundParams> CREATOR = new Creator<BackgroundParams>() {
        @Override
        public BackgroundParams createFromParcel(Parcel in) {
            return new BackgroundParams(in);
        }

        @Override
        public BackgroundParams[] newArray(int size) {
            return new BackgroundParams[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFromNet() {
        return fromNet;
    }

    public void setFromNet(boolean fromNet) {
        this.fromNet = fromNet;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public String getMediaOldPath() {
        return mediaOldPath;
    }

    public void setMediaOldPath(String mediaOldPath) {
        this.mediaOldPath = mediaOldPath;
    }

    public float getConfigDx() {
        return configDx;
    }

    public void setConfigDx(float configDx) {
        this.configDx = configDx;
    }

    public float getConfigDy() {
        return configDy;
    }

    public void setConfigDy(float configDy) {
        this.configDy = configDy;
    }

    public float getConfigScale() {
        return configScale;
    }

    public void setConfigScale(float configScale) {
        this.configScale = configScale;
    }

    public float getConfigBlurValue() {
        return configBlurValue;
    }

    public void setConfigBlurValue(float configBlurValue) {
        this.configBlurValue = configBlurValue;
    }
}
