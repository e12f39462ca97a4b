package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tag of an animation key frame: the scale at that frame and whether the frame belongs to its
 * own element box only. Parcelled as the engine's tag is, so either reads the other.
 */
public class AnimationTagInfo implements Parcelable {
    private static final String VER_TAG = "200714AnimationTagInfo";
    private static final int version = 2;

    public static final Creator<AnimationTagInfo> CREATOR = new Creator<AnimationTagInfo>() {
        @Override
        public AnimationTagInfo createFromParcel(Parcel source) {
            return new AnimationTagInfo(source);
        }

        @Override
        public AnimationTagInfo[] newArray(int size) {
            return new AnimationTagInfo[size];
        }
    };

    private float mScale = 1.0f;
    private boolean isIndependence;

    public AnimationTagInfo(float scale) {
        mScale = scale;
    }

    public AnimationTagInfo(float scale, boolean isIndependence) {
        mScale = scale;
        this.isIndependence = isIndependence;
    }

    /**
     * Without the leading VER_TAG nothing is read; version 1 data holds only the scale.
     */
    public AnimationTagInfo(Parcel in) {
        int start = in.dataPosition();
        if (!VER_TAG.equals(in.readString())) {
            in.setDataPosition(start);
            return;
        }
        int readVersion = in.readInt();
        if (readVersion >= 2) {
            isIndependence = in.readByte() == 1;
        }
        mScale = in.readFloat();
    }

    public AnimationTagInfo copy() {
        return new AnimationTagInfo(mScale, isIndependence);
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public boolean isIndependence() {
        return isIndependence;
    }

    public void setIndependence(boolean independence) {
        isIndependence = independence;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(version);
        dest.writeByte((byte) (isIndependence ? 1 : 0));
        dest.writeFloat(mScale);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
