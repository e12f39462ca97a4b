/*
 * Holds a scene's background and writes it to a Parcel as the media object (possibly null)
 * followed by the colour, reading both back in that order.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * A scene's background: a media object, or a plain colour when there is none.
 */
public class ExtScene implements Parcelable {
    private MediaObject background;
    /**
     * Stays Scene.UNKNOWN_COLOR until a colour is set.
     */
    private int bgColor = Scene.UNKNOWN_COLOR;

    public ExtScene() {
    }

    public MediaObject getBackground() {
        return background;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Choosing a colour drops any media background, whereas setBackground(MediaObject) leaves
     * bgColor unchanged.
     */
    public void setBackground(int color) {
        background = null;
        bgColor = color;
    }

    public void setBackground(MediaObject media) {
        background = media;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(background, flags);
        dest.writeInt(bgColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
        @Override
        public ExtScene createFromParcel(Parcel in) {
            ExtScene ext = new ExtScene();
            // readParcelable returns null when null was written, so a scene without media keeps a
            // null background.
            ext.background = in.readParcelable(MediaObject.class.getClassLoader());
            ext.bgColor = in.readInt();
            return ext;
        }

        @Override
        public ExtScene[] newArray(int size) {
            return new ExtScene[size];
        }
    };
}
