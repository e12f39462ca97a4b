/*
 * Holds the path of one background file of a template and can send it as a Parcelable.
 * parseTemplateInfo creates one for each background.* file it finds.
 */
package com.cylerix.core.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.MediaObject;

/**
 * A background clip or picture of a template (a "background.*" file in its folder), shown from the
 * template's start.
 */
public class BackgroundMedia implements Parcelable {
    private final String path;

    public BackgroundMedia(String path) {
        this.path = path;
    }

    /**
     * Reads the single path written by writeToParcel.
     */
    protected BackgroundMedia(Parcel in) {
        path = in.readString();
    }

    /**
     * A new MediaObject is built on each call from the stored path, with null as its second
     * argument.
     */
    public MediaObject toMediaObject() {
        return new MediaObject(path, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackgroundMedia> CREATOR = new Creator<BackgroundMedia>() {
        @Override
        public BackgroundMedia createFromParcel(Parcel in) {
            return new BackgroundMedia(in);
        }

        @Override
        public BackgroundMedia[] newArray(int size) {
            return new BackgroundMedia[size];
        }
    };
}
