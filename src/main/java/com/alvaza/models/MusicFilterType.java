package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The old engine's voice filters, stored by ordinal; the reverb and echo options travel with a
 * media object.
 */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL, MUSIC_FILTER_BOY, MUSIC_FILTER_GIRL, MUSIC_FILTER_MONSTER, MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_REVERB, MUSIC_FILTER_ECHO, MUSIC_FILTER_ROOM, MUSIC_FILTER_DANCE, MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY, MUSIC_FILTER_ARENA, MUSIC_FILTER_ELECTRI, MUSIC_FILTER_CUSTOM;

    /**
     * One reverb or echo stage: its parameter values in the filter's order.
     */
    public static class MusicReverbOption implements Parcelable {
        private final float[] values;

        public MusicReverbOption(float... values) {
            this.values = values;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloatArray(values);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                return new MusicReverbOption(in.createFloatArray());
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };
    }
}
