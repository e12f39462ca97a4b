/*
 * Describes a clip background as either a solid color or a media source, with a blur value, an
 * enabled flag and an optional tag. A color other than -1 with empty text marks a color
 * background, and isColorBackground picks which EBackgroundObject constructor toEBackgroundObject
 * uses. The object travels through Parcels field by field, writing the tag's class name first so
 * the reader can load the tag with that class's loader.
 */
package com.cylerix.core.models.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.core.models.type.MediaType;
import com.syvitia.video.premiere.api.model.EBackgroundObject;

/**
 * The Background object.
 */
public class BackgroundObject implements Parcelable {

    /**
     * The background color, -1 when no color is set.
     */
    public int color = -1;
    /**
     * The media source; the color constructor leaves it null.
     */
    public String text;

    /**
     * Control the blur value of background.
     */
    public float blurValue;

    public boolean enabled;

    /**
     * The Media type.
     */
    public MediaType mediaType;

    /**
     * Any object, but it survives parceling only when it implements Parcelable; otherwise it reads
     * back as null.
     */
    public Object tag;

    public transient int id;

    /**
     * Instantiates a new Background object.
     *
     * @param source    the source
     * @param mediaType the media type
     */
    public BackgroundObject(String source, MediaType mediaType, boolean enabled) {
        this.text = source;
        this.mediaType = mediaType;
        this.enabled = enabled;
    }

    public float getBlurValue() {
        return blurValue;
    }

    public void setBlurValue(float blurValue) {
        this.blurValue = blurValue;
    }

    public int getColor() {
        return color;
    }

    /**
     * Leaves text null, so isColorBackground is true for any color other than -1.
     */
    public BackgroundObject(int color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Shallow copy through the copy constructor: tag is shared and id is not carried over, so the
     * copy has id 0.
     */
    public BackgroundObject copy() {
        return new BackgroundObject(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }


    /**
     * Color 0xFF000000 with null text gives true; the same color with a media path gives false, as
     * does color -1 with any text.
     */
    public boolean isColorBackground() {
        return color != -1 && TextUtils.isEmpty(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public EBackgroundObject toEBackgroundObject() {
        if (isColorBackground()) {
            return fillEBackgroundObject(new EBackgroundObject(color));
        } else {
            return fillEBackgroundObject(new EBackgroundObject(text, MediaType.toEType(mediaType), enabled));
        }
    }

    /**
     * Returns null for null input; color is written even for a media background, where it may be
     * -1.
     */
    public EBackgroundObject fillEBackgroundObject(EBackgroundObject backgroundObject) {
        if (backgroundObject == null) {
            return null;
        }
        backgroundObject.setBlurValue(blurValue);
        backgroundObject.setColor(color);
        return backgroundObject;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BackgroundObject(Parcel in) throws ClassNotFoundException {
        this.color = in.readInt();
        this.text = in.readString();
        this.blurValue = in.readFloat();
        this.enabled = in.readByte() != 0;
        int tmpMediaType = in.readInt();
        // -1 is the value writeToParcel uses for a null mediaType, so the field stays null here.
        if (tmpMediaType != -1) {
            this.mediaType = MediaType.values()[tmpMediaType];
        }

        String clzName = in.readString();
        // "empty" is the marker written when the tag is absent or not Parcelable. Class.forName
        // throws ClassNotFoundException if the named class cannot be loaded, and the CREATOR turns
        // that into a null result.
        if (TextUtils.isEmpty(clzName) || "empty".equals(clzName)) {
            tag = null;
        } else {
            Class<?> clzClass = Class.forName(clzName);
            ClassLoader classLoader = clzClass.getClassLoader();
            tag = in.readParcelable(classLoader);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.color);
        dest.writeString(this.text);
        dest.writeFloat(this.blurValue);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        if (this.mediaType != null) {
            dest.writeInt(this.mediaType.ordinal());
        } else {
            dest.writeInt(-1);
        }
        // The class name precedes the Parcelable so the reading constructor can resolve a class
        // loader before calling readParcelable.
        if (tag != null && tag instanceof Parcelable) {
            dest.writeString(tag.getClass().getName());
        } else {
            dest.writeString("empty");
        }

        if (tag instanceof Parcelable) {
            dest.writeParcelable((Parcelable) tag, flags);
        }
    }

    public BackgroundObject(BackgroundObject clip) {
        this.color = clip.color;
        this.text = clip.text;
        this.blurValue = clip.blurValue;
        this.enabled = clip.enabled;
        this.mediaType = clip.mediaType;
        this.tag = clip.tag;
    }

    /**
     * A creator to create background object.
     */
    public static final Creator<BackgroundObject> CREATOR = new Creator<BackgroundObject>() {
        @Override
        public BackgroundObject createFromParcel(Parcel in) {
            try {
                return new BackgroundObject(in);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public BackgroundObject[] newArray(int size) {
            return new BackgroundObject[size];
        }
    };
}
