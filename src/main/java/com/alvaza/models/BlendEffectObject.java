/*
 * Describes one blend-effect layer: a media file, an optional separate mask file, a layer type
 * (SCREEN, MASK or CHROMA), a place on the timeline and a trimmed span of the source. Values are
 * set through setters, several of which return this for chaining, and copy() duplicates them into
 * a new instance. writeToParcel and the Parcel constructor form a versioned pair: the writer
 * always emits a tag and version 2, while the reader accepts both tagged data and an older
 * untagged layout.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class BlendEffectObject implements Parcelable {

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor, which handles
     * both tagged and untagged layouts.
     */
    public final static Creator<BlendEffectObject> CREATOR = new Creator<BlendEffectObject>() {
        @Override
        public BlendEffectObject createFromParcel(Parcel in) {
            return new BlendEffectObject(in);
        }

        @Override
        public BlendEffectObject[] newArray(int size) {
            return new BlendEffectObject[size];
        }
    };
    /**
     * Caller-owned attachment that is neither parceled nor carried over by copy().
     */
    public transient Object tag;
    /**
     * Trim span set by setTimeRange; it is parceled only from version 2, so older parcels leave
     * both values at 0.
     */
    private float mTrimStart;
    private float mTrimEnd;
    private float mTimelineFrom = 0;
    private float mTimelineTo = 0;
    private String mFilterType = "video";
    /**
     * Not written to the parcel, so an object rebuilt from a Parcel has a null mask clip type.
     */
    private EffectMaskClipType mMaskClipType;
    private String mMediaPath;
    private String mMaskMediaPath;
    private EffectObjectType mEffectObjectType;
    private boolean isRepeat;
    /**
     * Default packed color int, kept when a parcel has no tag or a version below 1.
     */
    private int mChromaColor = 0xff00ff00;
    private float width;
    private float height;
    /**
     * Set only through setForceSWDecoder, and neither parceled nor copied by copy().
     */
    private boolean mForceSWDecoder = false;
    private int mFPS;
    /**
     * Defaults the mask clip type to MASK_CLIP_LR.
     */
    public BlendEffectObject(String path, EffectObjectType effectObjectType) {
        this(path, effectObjectType, EffectMaskClipType.MASK_CLIP_LR);
    }

    public BlendEffectObject(String path, EffectObjectType effectObjectType, EffectMaskClipType maskClipType) {
        setMediaPath(path);
        mEffectObjectType = effectObjectType;
        mMaskClipType = maskClipType;
    }

    /**
     * Reads the string at the current position. If it equals the version tag, a version int
     * follows and decides which optional fields come next: version 2 reads trim start and end, and
     * version 1 or higher reads the chroma color. Otherwise the position is rewound, so that first
     * string is read again as the media path. Example: data from writeToParcel arrives as tag, 2,
     * trims, color, then the shared fields.
     */
    public BlendEffectObject(Parcel in) {
        final String VER_TAG = "191218BlendObj";
        int ver = 0;
        int start = in.dataPosition();
        String vertag = in.readString();
        if (VER_TAG.equals(vertag)) {
            ver = in.readInt();
            if (ver >= 2) {
                mTrimStart = in.readFloat();
                mTrimEnd = in.readFloat();
            }
            if (ver >= 1) {
                mChromaColor = in.readInt();
            }
        } else {
            in.setDataPosition(start);
        }

        // From here on, reads must stay in exactly the order writeToParcel writes these fields.
        mMediaPath = in.readString();
        mMaskMediaPath = in.readString();
        int type = in.readInt();
        // Ordinal -1 encodes a null type; any other value indexes values(), so reordering the
        // EffectObjectType constants changes what stored parcels mean.
        mEffectObjectType = type == -1 ? null : EffectObjectType.values()[type];
        mTimelineFrom = in.readFloat();
        mTimelineTo = in.readFloat();
        isRepeat = in.readByte() != 0;
        mFilterType = in.readString();
        mFPS = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
    }

    /**
     * Builds the copy through the two-argument constructor, then sets the mask clip type
     * explicitly; tag and the force-software-decoder flag stay at their defaults.
     */
    public BlendEffectObject copy() {
        BlendEffectObject copy = new BlendEffectObject(mMediaPath, mEffectObjectType);
        copy.mMaskMediaPath = mMaskMediaPath;
        copy.mTimelineFrom = mTimelineFrom;
        copy.mTimelineTo = mTimelineTo;
        copy.mTrimStart = mTrimStart;
        copy.mTrimEnd = mTrimEnd;
        copy.isRepeat = isRepeat;
        copy.mFilterType = mFilterType;
        copy.mFPS = mFPS;
        copy.width = width;
        copy.height = height;
        copy.mChromaColor = mChromaColor;
        copy.mMaskClipType = mMaskClipType;
        return copy;
    }

    public int getChromaColor() {
        return mChromaColor;
    }

    /**
     * Length of the timeline slot, e.g. from 2.5 to 7.0 gives 4.5; the result is not clamped, so
     * an inverted range gives a negative value.
     */
    public float getDuration() {
        return mTimelineTo - mTimelineFrom;
    }

    public EffectObjectType getEffectObjectType() {
        return mEffectObjectType;
    }

    public int getFPS() {
        return mFPS;
    }

    public String getFilterType() {
        return mFilterType;
    }

    public float getHeight() {
        return height;
    }

    public EffectMaskClipType getMaskClipType() {
        return mMaskClipType;
    }

    public String getMaskMediaPath() {
        return mMaskMediaPath;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    public float getTimelineTo() {
        return mTimelineTo;
    }

    public float getTrimEnd() {
        return mTrimEnd;
    }

    public float getTrimStart() {
        return mTrimStart;
    }

    public float getWidth() {
        return width;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    /**
     * True when no separate mask path is set (null or empty) or when it equals the media path.
     */
    public boolean isSameMediaPath() {
        return TextUtils.isEmpty(mMaskMediaPath) ? true : TextUtils.equals(mMaskMediaPath, mMediaPath);
    }

    public BlendEffectObject setChromaColor(int color) {
        mChromaColor = color;
        return this;
    }

    public void setFPS(int mFPS) {
        this.mFPS = mFPS;
    }

    public void setFilterType(String mFilterType) {
        this.mFilterType = mFilterType;
    }

    public BlendEffectObject setForceSWDecoder(boolean forceSWDecoder) {
        mForceSWDecoder = forceSWDecoder;
        return this;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public BlendEffectObject setMaskMediaPath(String maskMediaPath) {
        mMaskMediaPath = maskMediaPath;
        return this;
    }

    public BlendEffectObject setMediaPath(String mediaPath) {
        mMediaPath = mediaPath;
        return this;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    /**
     * Sets the trim span within the source, not the timeline placement that setTimelineRange sets.
     */
    public void setTimeRange(float start, float end) {
        mTrimStart = start;
        mTrimEnd = end;

    }

    public void setTimelineRange(float start, float end) {
        mTimelineFrom = start;
        mTimelineTo = end;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "BlendEffectObject{" +
                "hash='" + this.hashCode() + '\'' +
                ",mMediaPath='" + mMediaPath + '\'' +
                ", mMaskMediaPath='" + mMaskMediaPath + '\'' +
                ", mEffectObjectType=" + mEffectObjectType +
                ", mTimelineFrom=" + mTimelineFrom +
                ", mTimelineTo=" + mTimelineTo +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", isRepeat=" + isRepeat +
                ", mFilterType='" + mFilterType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always writes the tag and version 2 first, then the trims, the chroma color and the
        // shared field order; this must match the Parcel constructor, which reads the trims before
        // the color.
        final String VER_TAG = "191218BlendObj";
        final int VER = 2;
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(mTrimStart);
        dest.writeFloat(mTrimEnd);
        dest.writeInt(mChromaColor);
        dest.writeString(this.mMediaPath);
        dest.writeString(this.mMaskMediaPath);
        dest.writeInt(this.mEffectObjectType == null ? -1 : this.mEffectObjectType.ordinal());
        dest.writeFloat(this.mTimelineFrom);
        dest.writeFloat(this.mTimelineTo);
        dest.writeByte(this.isRepeat ? (byte) 1 : (byte) 0);
        dest.writeString(this.mFilterType);
        dest.writeInt(this.mFPS);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
    }

    public enum EffectMaskClipType {
        MASK_CLIP_LR, MASK_CLIP_TB
    }

    public enum EffectObjectType {
        SCREEN, MASK, CHROMA
    }

}
