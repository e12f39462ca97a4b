package com.alvaza;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The old engine's project class; the old models read only its size type.
 */
public class VirtualVideo {

    /**
     * A width and height pair, kept by key frames and masks as scale factors.
     */
    public static class SizeF implements Parcelable {
        private float width, height;

        public SizeF(float width, float height) {
            set(width, height);
        }

        public SizeF(SizeF size) {
            this(size.width, size.height);
        }

        public void set(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(width);
            dest.writeFloat(height);
        }

        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel in) {
                return new SizeF(in.readFloat(), in.readFloat());
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };
    }
}
