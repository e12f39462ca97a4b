/*
 * Describes one background audio track for the editor: a file path, a trimmed source range in
 * seconds, a timeline placement, mix level, speed, fades and a filter. The path constructor reads
 * the file's metadata to fill the intrinsic duration and sets the trim end to it. applyTo converts
 * the seconds to milliseconds and copies the values into an engine EMusic. Parceling writes a
 * header string and a marker int before the fields. The parcel constructor skips them when the
 * header matches and otherwise rewinds, reading the fields from where it started.
 */
package com.cylerix.core.models.media;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.type.MusicFilterType;
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;
import com.syvitia.video.premiere.api.model.EMusic;

import java.io.File;

import app.editor.log.UiLogger;

public class Music implements Parcelable {
    /**
     * Transient and neither parceled nor copied by clone, so clones and unparceled copies start
     * with id 0.
     */
    public transient int id = 0;
    public String musicPath;
    /**
     * Trim bounds in seconds within the source file; the path constructor sets the end to the
     * intrinsic duration.
     */
    public float mTrimStart = 0;
    public float mTrimEnd = 0;

    /**
     * Timeline placement in seconds, sent to the engine in milliseconds by applyTo.
     */
    public float mLineStart = 0;
    public float mLineEnd = 0;

    /**
     * Passed unchanged to EMusic.setMixFactor.
     */
    public int mMixFactor = 100;
    public float mSpeed = 1f;

    public float mFadeIn = 0;
    public float mFadeOut = 0;

    public MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    public float filterAmount = 0.5f;

    /**
     * Set only by the path constructor or read from a parcel; clone does not copy it.
     */
    public float mIntrinsicDuration = 0;


    public Music() {
    }

    @Override
    public Music clone() {
        // Going through the path constructor re-reads the file, so the clone's intrinsic duration
        // comes from the file rather than from this object. Its trim end is then overwritten by
        // the copied value.
        Music music = new Music(this.musicPath);
        music.mTrimStart = this.mTrimStart;
        music.mTrimEnd = this.mTrimEnd;

        music.mLineStart = this.mLineStart;
        music.mLineEnd = this.mLineEnd;

        music.mMixFactor = this.mMixFactor;
        music.mSpeed = this.mSpeed;

        music.mFadeIn = this.mFadeIn;
        music.mFadeOut = this.mFadeOut;

        music.filterType = this.filterType;
        music.filterAmount = this.filterAmount;
        return music;
    }

    //非Timeline 长度
    public final float getTrimmedDuration() {
        // Length of the trimmed source range in seconds, independent of the timeline. If end minus
        // start is NaN or not positive, it falls back to the intrinsic duration. For example, a
        // trim of 2 to 5 gives 3, and a trim of 0 to 0 gives the whole file length.
        float dur = mTrimEnd - mTrimStart;
        if (Float.isNaN(dur) || dur <= 0) {
            dur = getIntrinsicDuration();
        }
        return dur;
    }

    public float getIntrinsicDuration() {
        return mIntrinsicDuration;
    }

    public int getMixFactor() {
        return this.mMixFactor;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public float getFilterAmount() {
        return filterAmount;
    }

    public float getDuration() {
        // Playing length after speed: a trimmed 6 s at speed 2 gives 3 s. A speed of 0 yields
        // infinity because this is float division.
        return getTrimmedDuration() / mSpeed;
    }

    public int getId() {
        return id;
    }

    public float getLineEnd() {
        return mLineEnd;
    }

    public float getLineStart() {
        return mLineStart;
    }

    public float getTrimEnd() {
        return mTrimEnd;
    }

    public float getTrimStart() {
        return mTrimStart;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setFades(float fadeIn, float fadeOut) {
        mFadeIn = fadeIn;
        mFadeOut = fadeOut;
    }

    public void setMixFactor(int mixFactor) {
        this.mMixFactor = mixFactor;
    }

    public Music setFilterType(MusicFilterType filterType) {
        // Also resets the amount to 0 instead of keeping the current filterAmount.
        return setFilter(filterType, 0.0f);
    }

    public Music setFilter(MusicFilterType filterType, float amount) {
        this.filterType = filterType;
        this.filterAmount = amount;
        return this;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setTrimRange(float startTime, float endTime) {
        mTrimStart = startTime;
        mTrimEnd = endTime;
    }

    public void setTimelineRange(float start, float end) {
        mLineStart = start;
        mLineEnd = end;
    }


    public EMusic toEMusic() throws EInvalidArgumentException {
        return applyTo(new EMusic(musicPath));
    }

    @Override
    public String toString() {
        return "Music{" +
                "musicPath='" + musicPath + '\'' +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mLineStart=" + mLineStart +
                ", mLineEnd=" + mLineEnd +
                ", mMixFactor=" + mMixFactor +
                ", mSpeed=" + mSpeed +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", mIntrinsicDuration=" + mIntrinsicDuration +
                '}';
    }

    /**
     * Fills the given engine object in place, or builds one when it is null. Seconds become
     * milliseconds and the cast truncates, so a fade of 1.2345 s is sent as 1234 ms. Only the trim
     * start is sent here, together with the timeline range.
     */
    public EMusic applyTo(EMusic music) throws EInvalidArgumentException {
        if (music == null) {
            music = new EMusic(musicPath);
        }
        //fade , in ms
        music.setAudioFadeIn((long) (mFadeIn * 1000));
        music.setAudioFadeOut((long) (mFadeOut * 1000));
        music.setMixFactor(mMixFactor);
        // The editor's filter enum has to be converted to the engine's type before it is set.
        music.setMusicFilterType(MusicFilterType.toEType(filterType));
        music.setSpeed(mSpeed);
        music.setStartTime((long) (mTrimStart * 1000));
        music.setTimelineRange((long) (mLineStart * 1000), (long) (mLineEnd * 1000));
        return music;
    }

    public Music(String musicPath) {
        this.musicPath = musicPath;
        // The retriever is released in the finally block below, so its resources are freed even
        // when probing throws.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(musicPath);
            // The retriever reports milliseconds. Float division keeps the fractional second,
            // so 3500 ms becomes 3.5 s.
            mIntrinsicDuration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            // A zero duration falls back to an estimate from file size and bitrate in
            // milliseconds, then to seconds. For example, 480000 bytes at 128000 bps gives
            // 480000*8*1000/128000 = 30000 ms, which is 30 s. The long division drops any
            // fractional millisecond.
            if (mIntrinsicDuration == 0) {
                long bitRate = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                mIntrinsicDuration = (new File(musicPath).length() * 8 * 1000 / bitRate) / 1000f;
            }
            // Reached only when probing succeeds. After any exception, the trim end stays 0 and
            // getTrimmedDuration falls back to mIntrinsicDuration.
            mTrimEnd = mIntrinsicDuration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UiLogger.logLink("Music duration:" + mIntrinsicDuration);
    }


    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header and marker come first so the parcel constructor can detect them. The field
        // order below must match the reads in Music(Parcel) exactly.
        dest.writeString(HEAD_STRING);
        dest.writeInt(HEAD_BALANCE);
        dest.writeFloat(filterAmount);
        dest.writeString(musicPath);
        dest.writeFloat(mTrimStart);
        dest.writeFloat(mTrimEnd);
        dest.writeFloat(mLineStart);
        dest.writeFloat(mLineEnd);
        dest.writeInt(mMixFactor);
        dest.writeFloat(mSpeed);
        dest.writeFloat(mFadeIn);
        dest.writeFloat(mFadeOut);
        dest.writeFloat(mIntrinsicDuration);
        // -1 stands for a null filter type. Otherwise the ordinal is written, so reordering
        // MusicFilterType constants changes how stored parcels decode.
        dest.writeInt(filterType == null ? -1 : filterType.ordinal());
    }

    public Music(Parcel in) {

        // The start position is remembered so the reader can rewind when the first string is not
        // the header.
        int dataPosition = in.dataPosition();
        String HEAD = in.readString();
        if (HEAD_STRING.equals(HEAD)) {
            // The marker int is read only to move past it; its value is not checked.
            in.readInt();
        } else {
            // Rewinds so that filterAmount is read from the original position.
            in.setDataPosition(dataPosition);
        }

        filterAmount = in.readFloat();
        musicPath = in.readString();
        mTrimStart = in.readFloat();
        mTrimEnd = in.readFloat();
        mLineStart = in.readFloat();
        mLineEnd = in.readFloat();
        mMixFactor = in.readInt();
        mSpeed = in.readFloat();
        mFadeIn = in.readFloat();
        mFadeOut = in.readFloat();
        mIntrinsicDuration = in.readFloat();

        {
            int tmpFilterType = in.readInt();
            // -1 maps back to null; any other value indexes values(), so an out-of-range ordinal
            // throws.
            filterType = tmpFilterType == -1 ? null : MusicFilterType.values()[tmpFilterType];
        }
    }

    private static final String HEAD_STRING = "190514Music";
    private static final int HEAD_BALANCE = 1;
}
