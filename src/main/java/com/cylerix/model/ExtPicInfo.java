package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The picture settings handed back with a replaced or edited clip ("extra_ext_pic_info"); it
 * holds no data of its own yet.
 */
public class ExtPicInfo implements Parcelable {

    public ExtPicInfo() {
    }

    protected ExtPicInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtPicInfo> CREATOR = new Creator<ExtPicInfo>() {
        @Override
        public ExtPicInfo createFromParcel(Parcel in) {
            return new ExtPicInfo(in);
        }

        @Override
        public ExtPicInfo[] newArray(int size) {
            return new ExtPicInfo[size];
        }
    };
}
