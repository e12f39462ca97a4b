/*
 * Holds three integer beauty settings, lighting, red and buffering. It copies them into the
 * engine's EBeautyObject through applyTo and parcels them in that order. All three being zero
 * counts as empty.
 */
package com.cylerix.core.models.shader;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.video.premiere.api.model.EBeautyObject;

/**
 * 美颜
 */
public class BeautyObject implements Parcelable {

    public int lighting;
    public int red;
    public int buffering;

    /**
     * Transient; it is neither parceled nor copied by the copy constructor.
     */
    public transient int id;

    public BeautyObject() {
    }

    public BeautyObject copy() {
        return new BeautyObject(this);
    }

    public int getBuffering() {
        return buffering;
    }

    public int getLighting() {
        return lighting;
    }

    public int getRed() {
        return red;
    }

    /**
     * True only when all three settings are 0; the id is ignored.
     */
    public boolean isEmpty() {
        return lighting == 0 && red == 0 && buffering == 0;
    }

    public void setBuffering(int buffering) {
        this.buffering = buffering;
    }

    public void setLighting(int lighting) {
        this.lighting = lighting;
    }

    public int getId() {
        return id;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public EBeautyObject toEBeautyObject() {
        return applyTo(new EBeautyObject());
    }

    /**
     * Fills the given object in place and returns it, or builds a new one when it is null.
     */
    public EBeautyObject applyTo(EBeautyObject object) {
        if (object == null) {
            object = new EBeautyObject();
        }
        object.setBuffering(buffering);
        object.setLighting(lighting);
        object.setRed(red);
        return object;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads through the getters and leaves id at 0.
     */
    public BeautyObject(BeautyObject object) {
        this.lighting = object.getLighting();
        this.red = object.getRed();
        this.buffering = object.getBuffering();
    }


    public static final Creator<BeautyObject> CREATOR = new Creator<BeautyObject>() {
        @Override
        public BeautyObject createFromParcel(Parcel in) {
            return new BeautyObject(in);
        }

        @Override
        public BeautyObject[] newArray(int size) {
            return new BeautyObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in BeautyObject(Parcel).
        dest.writeInt(lighting);
        dest.writeInt(red);
        dest.writeInt(buffering);
    }

    public BeautyObject(Parcel in) {
        lighting = in.readInt();
        red = in.readInt();
        buffering = in.readInt();
    }
}
