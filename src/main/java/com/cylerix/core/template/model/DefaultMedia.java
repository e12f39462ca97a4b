package com.cylerix.core.template.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The picture a replaceable layer shows until the user replaces it: the layer name and the image
 * file of its asset.
 */
public class DefaultMedia implements Parcelable {
    private final String name;
    private final String path;

    public DefaultMedia(String name, String path) {
        this.name = name;
        this.path = path;
    }

    protected DefaultMedia(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DefaultMedia> CREATOR = new Creator<DefaultMedia>() {
        @Override
        public DefaultMedia createFromParcel(Parcel in) {
            return new DefaultMedia(in);
        }

        @Override
        public DefaultMedia[] newArray(int size) {
            return new DefaultMedia[size];
        }
    };
}
