/*
 * Carries no data: writeToParcel writes nothing and the Parcel constructor reads nothing, so
 * parcelling it adds no bytes.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud authorization carried in the UI configuration; it holds no data of its own yet.
 */
public class CloudAuthorizationInfo implements Parcelable {

    public CloudAuthorizationInfo() {
    }

    /**
     * Reading nothing matches writing nothing, which keeps the Parcel position right for whatever
     * follows this object in the same Parcel.
     */
    protected CloudAuthorizationInfo(Parcel in) {
    }

    public static final Creator<CloudAuthorizationInfo> CREATOR = new Creator<CloudAuthorizationInfo>() {
        @Override
        public CloudAuthorizationInfo createFromParcel(Parcel in) {
            return new CloudAuthorizationInfo(in);
        }

        @Override
        public CloudAuthorizationInfo[] newArray(int size) {
            return new CloudAuthorizationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
