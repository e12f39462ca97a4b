/*
 * Holds a clip's six adjustment values, the adjustment selector and an optional lookup filter
 * config, moves them through parcels and copies them with clone. The parcel constructor reads six
 * floats, one int and the parcelable in the same order writeToParcel writes them.
 */
package com.pelvovik.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;

/**
 * A clip's adjustment values and lookup filter as the first version's drafts hold them.
 * offset is the brightness and path the contrast; enabled names the active adjustment (0 to 5).
 */
public class IMediaParamImp implements Parcelable, Cloneable {
    private float offset;
    private float path;
    private float saturation;
    private float sharpen;
    private float temperature;
    private float vignette;
    private int enabled;
    private VisualFilterConfig lookupConfig;

    /**
     * Leaves every value at 0 and lookupConfig null.
     */
    public IMediaParamImp() {
    }

    public float getOffset() {
        return offset;
    }

    public float getPath() {
        return path;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getSharpen() {
        return sharpen;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getVignette() {
        return vignette;
    }

    public int isEnabled() {
        return enabled;
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    @Override
    public IMediaParamImp clone() {
        try {
            // super.clone copies the fields one by one, so the copy shares the same lookupConfig
            // object with the original, while the six floats and enabled are independent copies.
            return (IMediaParamImp) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here and this branch
            // is not reached.
            return null;
        }
    }

    protected IMediaParamImp(Parcel in) {
        offset = in.readFloat();
        path = in.readFloat();
        saturation = in.readFloat();
        sharpen = in.readFloat();
        temperature = in.readFloat();
        vignette = in.readFloat();
        enabled = in.readInt();
        // A null lookupConfig written by writeParcelable is read back as null.
        lookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(offset);
        dest.writeFloat(path);
        dest.writeFloat(saturation);
        dest.writeFloat(sharpen);
        dest.writeFloat(temperature);
        dest.writeFloat(vignette);
        dest.writeInt(enabled);
        dest.writeParcelable(lookupConfig, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {
        @Override
        public IMediaParamImp createFromParcel(Parcel in) {
            return new IMediaParamImp(in);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };
}
