/*
 * Bundles four values that VideoOb keeps for reversing and moves them through a Parcel; the public
 * fields are read and written directly, with no check on the span.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.MediaObject;

/**
 * The media a reversed clip was made from, whether the clip now plays reversed, and the span of
 * the original (seconds) that the reversed file covers.
 */
public class VideoObjectPack implements Parcelable {
    public MediaObject mediaObject;
    public boolean isReverse;
    public float originReverseStartTime;
    public float originReverseEndTime;

    /**
     * Stores the media reference itself; the two span values are not checked against each other.
     */
    public VideoObjectPack(MediaObject mediaObject, boolean isReverse, float originReverseStartTime, float originReverseEndTime) {
        this.mediaObject = mediaObject;
        this.isReverse = isReverse;
        this.originReverseStartTime = originReverseStartTime;
        this.originReverseEndTime = originReverseEndTime;
    }

    /**
     * Reads in the order writeToParcel writes: the media object, the flag as one byte, then start
     * and end.
     */
    protected VideoObjectPack(Parcel in) {
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        isReverse = in.readByte() != 0;
        originReverseStartTime = in.readFloat();
        originReverseEndTime = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The media object goes in whole, so a parceled pack carries its own MediaObject instance
        // rather than the original's.
        dest.writeParcelable(mediaObject, flags);
        dest.writeByte((byte) (isReverse ? 1 : 0));
        dest.writeFloat(originReverseStartTime);
        dest.writeFloat(originReverseEndTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoObjectPack> CREATOR = new Creator<VideoObjectPack>() {
        @Override
        public VideoObjectPack createFromParcel(Parcel in) {
            return new VideoObjectPack(in);
        }

        @Override
        public VideoObjectPack[] newArray(int size) {
            return new VideoObjectPack[size];
        }
    };
}
