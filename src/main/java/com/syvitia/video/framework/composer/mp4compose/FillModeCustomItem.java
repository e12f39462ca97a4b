/*
 * Immutable set of six affine values (scale, skew and translate on each axis) that can be sent
 * through an Android Parcel. writeToParcel writes the floats in field order: scaleX, skewY, skewX,
 * scaleY, translateX, translateY. The Parcel constructor reads them back in that same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.syvitia.video.framework.composer.mp4compose;

import android.os.Parcel;
import android.os.Parcelable;

public class FillModeCustomItem implements Parcelable {
    private final float scaleX;
    private final float skewY;
    private final float skewX;
    private final float scaleY;
    private final float translateX;
    private final float translateY;

    /**
     * The arguments follow the field order rather than x/y pairs, so skewY comes second and skewX
     * third.
     */
    public FillModeCustomItem(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY) {
        this.scaleX = scaleX;
        this.skewY = skewY;
        this.skewX = skewX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    /**
     * The reads must match the write order in writeToParcel exactly. Reordering either side would
     * silently swap values between fields.
     */
    public FillModeCustomItem(Parcel in) {
        scaleX = in.readFloat();
        skewY = in.readFloat();
        skewX = in.readFloat();
        scaleY = in.readFloat();
        translateX = in.readFloat();
        translateY = in.readFloat();
    }


    public float getSkewY() {
        return skewY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getSkewX() {
        return skewX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public static final Creator<FillModeCustomItem> CREATOR = new Creator<FillModeCustomItem>() {
        @Override
        public FillModeCustomItem createFromParcel(Parcel in) {
            return new FillModeCustomItem(in);
        }

        @Override
        public FillModeCustomItem[] newArray(int size) {
            return new FillModeCustomItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(scaleX);
        parcel.writeFloat(skewY);
        parcel.writeFloat(skewX);
        parcel.writeFloat(scaleY);
        parcel.writeFloat(translateX);
        parcel.writeFloat(translateY);
    }
}
