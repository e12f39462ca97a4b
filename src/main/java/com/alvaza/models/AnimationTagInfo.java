/*
 * Tag data attached to an AnimationObject: a scale factor and an independence flag. It writes
 * itself to a parcel behind its own marker string and version. The Parcel constructor reads the
 * flag only for version 2 onward, and toNew converts it to the annotation model's tag type.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动画帧标签内容
 */
public class AnimationTagInfo implements Parcelable {
    public static final Creator<AnimationTagInfo> CREATOR = new Creator<AnimationTagInfo>() {
        @Override
        public AnimationTagInfo createFromParcel(final Parcel source) {
            return new AnimationTagInfo(source);
        }

        @Override
        public AnimationTagInfo[] newArray(final int size) {
            return new AnimationTagInfo[size];
        }
    };

    private float mScale = 1.0f;
    private boolean isIndependence;

    public AnimationTagInfo(float scale) {
        mScale = scale;
    }

    /**
     * 仅当前要素框下独立
     */
    public AnimationTagInfo(float scale, boolean isIndependence) {
        mScale = scale;
        this.isIndependence = isIndependence;
    }

    public AnimationTagInfo(final Parcel in) {
        // When the marker is missing, the position is restored and nothing is read, leaving scale
        // 1.0 and isIndependence false.
        int start = in.dataPosition();
        int readVersion;
        if (VER_TAG.equals(in.readString())) {
            readVersion = in.readInt();
        } else {
            in.setDataPosition(start);
            return;
        }
        // Version 1 data holds only the scale.
        if (readVersion >= 2) {
            isIndependence = in.readByte() == 1;
        }
        mScale = in.readFloat();
    }

    public float getScale() {
        return mScale;
    }

    public boolean isIndependence() {
        return isIndependence;
    }

    public void setIndependence(final boolean independence) {
        isIndependence = independence;
    }

    public void setScale(final float scale) {
        mScale = scale;
    }

    public com.cylerix.model.AnimationTagInfo toNew() {
        com.cylerix.model.AnimationTagInfo newInfo = new com.cylerix.model.AnimationTagInfo(mScale, isIndependence);


        return newInfo;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    /**
     * VerTag和VER要成对出现，不能单独增加一个
     */
        dest.writeString(VER_TAG);
        dest.writeInt(version);
        // The flag comes before the scale, matching the reader's version 2 path.
        dest.writeByte((byte) (isIndependence ? 1 : 0));
        dest.writeFloat(mScale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static final String VER_TAG = "200714AnimationTagInfo";
    /**
     * Written into every parcel; the reader checks it against 2 to decide whether the flag byte is
     * present.
     */
    private static final int version = 2;

}
