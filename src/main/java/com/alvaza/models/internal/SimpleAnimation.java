/*
 * Immutable description of one animation (its id, its duration, and whether it is a screen
 * animation), passed between components as a Parcelable.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media object's built-in in or out animation; a screen animation moves the background too.
 */
public class SimpleAnimation implements Parcelable {
    private final int id;
    private final float duration;
    private final boolean screen;

    public SimpleAnimation(int id, float duration, boolean animateBackground) {
        this.id = id;
        this.duration = duration;
        this.screen = animateBackground;
    }

    public boolean isScreen() {
        return screen;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(duration);
        // The flag is written as one byte, 1 for true and 0 for false; reading treats any nonzero
        // byte as true.
        dest.writeByte((byte) (screen ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleAnimation> CREATOR = new Creator<SimpleAnimation>() {
        @Override
        public SimpleAnimation createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads run in the same order as
            // the writes in writeToParcel.
            return new SimpleAnimation(in.readInt(), in.readFloat(), in.readByte() != 0);
        }

        @Override
        public SimpleAnimation[] newArray(int size) {
            return new SimpleAnimation[size];
        }
    };
}
