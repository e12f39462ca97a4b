package com.cylerix.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.type.BlendType;

/**
 * The Blend parameters
 */
public class BlendParameters implements Parcelable {

    /**
     * The Blend type
     */
    public BlendType blendType = BlendType.Normal;
    public transient int id;

    /**
     * Gets blend type.
     *
     * @return the blend type
     */
    public BlendType getBlendType() {
        return blendType;
    }

    /**
     * Sets blend type.
     *
     * @param blendType the blend type
     */
    public void setBlendType(BlendType blendType) {
        this.blendType = blendType;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Instantiates a new Blend parameters.
     */
    public BlendParameters() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the blend type goes into the parcel, as its ordinal. Reordering or inserting
        // BlendType constants changes how existing parcels decode, and id is not written, so it is
        // 0 after unparceling.
        dest.writeInt(this.blendType.ordinal());
    }

    /**
     * Instantiates a new Blend parameters.
     *
     * @param in the in
     */
    public BlendParameters(Parcel in) {
        int tmpBlendType = in.readInt();
        // The ordinal indexes BlendType.values() directly, so a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        this.blendType = BlendType.values()[tmpBlendType];
    }

    public static final Creator<BlendParameters> CREATOR = new Creator<BlendParameters>() {
        @Override
        public BlendParameters createFromParcel(Parcel source) {
            return new BlendParameters(source);
        }

        @Override
        public BlendParameters[] newArray(int size) {
            return new BlendParameters[size];
        }
    };
}
