/*
 * An immutable point on a speed curve that pairs a time factor with a speed and is written to a
 * Parcel as two floats.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class SpeedCurvePoint implements Parcelable {

    public final float timeFactor;
    /**
     * 范围[0.1,100]
     */
    public final float speed;

    public static final Creator<SpeedCurvePoint> CREATOR = new Creator<SpeedCurvePoint>() {
        @Override
        public SpeedCurvePoint createFromParcel(final Parcel source) {
            return new SpeedCurvePoint(source);
        }

        @Override
        public SpeedCurvePoint[] newArray(final int size) {
            return new SpeedCurvePoint[size];
        }
    };

    public SpeedCurvePoint(final float timeFactor, final float speed) {
        this.timeFactor = timeFactor;
        // Clamped to [0.1, 100]: 0 becomes 0.1 and 150 becomes 100.
        this.speed = Math.max(0.1f, Math.min(100f, speed));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeFloat(timeFactor);
        dest.writeFloat(speed);
    }

    public SpeedCurvePoint(final Parcel in) {
        this.timeFactor = in.readFloat();
        // Read back as written, without clamping, so the order must stay timeFactor then speed.
        this.speed = in.readFloat();
    }
}
