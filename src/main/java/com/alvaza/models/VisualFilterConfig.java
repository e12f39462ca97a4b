/*
 * Holds one filter's settings and moves them through a Parcel with a leading kind int, so that one
 * CREATOR can rebuild the right class. writeToParcel writes the kind and then the base fields, and
 * each subclass appends its own fields after them. The CREATOR reads the kind, picks the class,
 * and hands the rest of the Parcel to that class's Parcel constructor, which reads the base fields
 * through super first. copy relies on this round trip.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter of the old engine: a lookup file or a built-in id, with its strength and time range.
 * ChromaKey and SkinBeauty carry their own settings; a kind mark keeps them apart in a Parcel.
 */
public class VisualFilterConfig implements Parcelable {
    /**
     * Kind marks that writeToParcel writes first; any value other than the two subclass marks is
     * rebuilt as a plain VisualFilterConfig.
     */
    private static final int KIND_FILTER = 0, KIND_CHROMA_KEY = 1, KIND_SKIN_BEAUTY = 2;

    private int id;
    private String filterFilePath;
    /**
     * Strength starts at full (1f) under both public constructors; the Parcel constructor
     * overwrites it with the stored value.
     */
    private float defaultValue = 1f;
    private float startTime, endTime;

    public VisualFilterConfig(int id) {
        this.id = id;
    }

    public VisualFilterConfig(String filterFilePath) {
        this.filterFilePath = filterFilePath;
    }

    /**
     * Expects CREATOR to have already read the kind int; these reads must stay in the same order
     * in which writeToParcel writes the base fields.
     */
    protected VisualFilterConfig(Parcel in) {
        id = in.readInt();
        filterFilePath = in.readString();
        defaultValue = in.readFloat();
        startTime = in.readFloat();
        endTime = in.readFloat();
    }

    public int getId() {
        return id;
    }

    public String getFilterFilePath() {
        return filterFilePath;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns this, so a strength can be set in the same expression that builds the filter.
     */
    public VisualFilterConfig setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    /**
     * A copy made through the Parcel form, so subclasses keep their settings.
     */
    public VisualFilterConfig copy() {
        Parcel parcel = Parcel.obtain();
        try {
            // Writes, then rewinds to the start so that the CREATOR reads the kind first, then
            // rebuilds; the finally block recycles the pooled Parcel even when reading throws.
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Each subclass overrides this, so the shared writeToParcel puts the right mark first.
     */
    protected int kind() {
        return KIND_FILTER;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind());
        dest.writeInt(id);
        dest.writeString(filterFilePath);
        dest.writeFloat(defaultValue);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel in) {
            int kind = in.readInt();
            // The kind picks the subclass; its Parcel constructor then reads the base fields
            // before its own.
            if (kind == KIND_CHROMA_KEY) return new ChromaKey(in);
            if (kind == KIND_SKIN_BEAUTY) return new SkinBeauty(in);
            return new VisualFilterConfig(in);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };

    /**
     * Keys out one colour; mode and the two thresholds set how much around it goes.
     */
    public static class ChromaKey extends VisualFilterConfig {
        private int color, mode;
        private float thresholdLower, thresholdUpper;

        public ChromaKey(int color) {
            // A colour key has no built-in id (0) and no lookup file; mode and both thresholds
            // start at 0.
            super(0);
            this.color = color;
        }

        ChromaKey(Parcel in) {
            super(in);
            color = in.readInt();
            mode = in.readInt();
            thresholdLower = in.readFloat();
            thresholdUpper = in.readFloat();
        }

        public int getColor() {
            return color;
        }

        public int getMode() {
            return mode;
        }

        public float getThresholdLower() {
            return thresholdLower;
        }

        public float getThresholdUpper() {
            return thresholdUpper;
        }

        @Override
        protected int kind() {
            return KIND_CHROMA_KEY;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Base fields go first, so the subclass Parcel constructor, which calls super first,
            // reads them back in the same order.
            super.writeToParcel(dest, flags);
            dest.writeInt(color);
            dest.writeInt(mode);
            dest.writeFloat(thresholdLower);
            dest.writeFloat(thresholdUpper);
        }

        public static final Creator<ChromaKey> CREATOR = new Creator<ChromaKey>() {
            @Override
            public ChromaKey createFromParcel(Parcel in) {
                // Delegates to the base CREATOR, which reads the kind; the cast throws
                // ClassCastException if the Parcel holds a different kind.
                return (ChromaKey) VisualFilterConfig.CREATOR.createFromParcel(in);
            }

            @Override
            public ChromaKey[] newArray(int size) {
                return new ChromaKey[size];
            }
        };
    }

    /**
     * Skin smoothing, ruddiness and whitening, each 0..1.
     */
    public static class SkinBeauty extends VisualFilterConfig {
        private float beauty, ruddy, whitening;

        SkinBeauty(Parcel in) {
            super(in);
            beauty = in.readFloat();
            ruddy = in.readFloat();
            whitening = in.readFloat();
        }

        public float getBeauty() {
            return beauty;
        }

        public float getRuddy() {
            return ruddy;
        }

        public float getWhitening() {
            return whitening;
        }

        @Override
        protected int kind() {
            return KIND_SKIN_BEAUTY;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(beauty);
            dest.writeFloat(ruddy);
            dest.writeFloat(whitening);
        }
    }
}
