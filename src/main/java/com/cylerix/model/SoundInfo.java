/*
 * Describes one audio clip placed on an editing timeline: its source path, the trimmed range of
 * the source, the range it occupies on the timeline, speed, fades, mix factor, filter and pitch,
 * plus wave and cut-point lists. Times are integer milliseconds, converted to seconds by
 * EditorUtils when pushed into a lazily built Music object. Setters for trim, timeline, speed,
 * fades and mix factor update that Music at once when it exists, and getMusic reapplies every
 * setting on each call. Instances travel as a versioned Parcelable and are copied by the copy
 * constructor or toNew.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MusicFilterType;

import java.util.ArrayList;
import java.util.Vector;

import app.media.EditorUtils;

public class SoundInfo implements Parcelable  {

    private static final String VER_TAG = "200831soundinfo";
    /**
     * Written after the tag. The constructor reads the ver >= 4, 3 and 2 blocks first, in the
     * order writeToParcel writes them. New fields therefore need a higher number, a new guard at
     * the front of the reader and the matching spot in the writer.
     */
    private static final int PARCEL_VER = 4;

    private Vector<Integer> mMatchCutPoints = new Vector<>(); //音乐卡点list
    private MediaObject mMediaObject;
    /**
     * Set from mMediaObject's start and end by the copy constructor. They are not written to the
     * parcel, so a parceled copy has 0 for both.
     */
    private float mMediaObjectFrom = 0f;
    private float mMediaObjectTo = 0f;
    private MusicFilterType mMusicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL; //音效滤镜
    private float mPitch = 0.5f; //变调

    private int id;//音乐ID
    /**
     * Timeline range in milliseconds. mTrimStart and mTrimEnd hold the played range within the
     * source file.
     */
    private int mStart;
    private int mEnd;
    private int mTrimStart;
    private int mTrimEnd;
    private int mMixFactor = 100; //混合因子 默认100
    private int mLevel = 0;
    private float mSpeed = 1f; //音速 默认1
    private float mAudioFadeIn = 0f; //淡入 默认0
    private float mAudioFadeOut = 0f; //淡出 默认0
    private Music mMusic;//音乐信息
    private String mName;//音乐名称
    private String mPath;
    private Vector<Float> mWavePoints = new Vector<>();//声波数组
    private int mMode = 32;
    /**
     * Neither parceled nor copied by the copy constructor or toNew, so copies start at 0.
     */
    private long mAddTime = 0;

    public SoundInfo() {
    }

    /**
     * The trim covers the whole recorded span, so start 1000 and end 4000 give a trim of 0 to
     * 3000. The name is set to the id as text.
     */
    public SoundInfo(AudioInfo audioInfo) {
        id = audioInfo.getId();
        mPath = audioInfo.getPath();
        mStart = audioInfo.getStartRecordTime();
        mEnd = audioInfo.getEndRecordTime();
        mMixFactor = audioInfo.getFactor();
        mName = String.valueOf(audioInfo.getId());

        mMusicFilterType = audioInfo.getAudio().getMusicFilterType();
        mPitch = audioInfo.getAudio().getPitch();

        mTrimStart = 0;
        mTrimEnd = mEnd - mStart;
        mMode = 34;
    }

    public SoundInfo(Parcel in) {
        String tag = in.readString();
        int position = in.dataPosition();

        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            if (ver >= 4) {
                mMatchCutPoints = new Vector<>();
                ArrayList<Integer> matchs = new ArrayList<>();
                in.readList(matchs, Integer.class.getClassLoader());
                mMatchCutPoints.addAll(matchs);
            }
            if (ver >= 3) {
                mMediaObject = in.readParcelable(MediaObject.class.getClassLoader());
            }
            if (ver >= 2) {
                int index = in.readInt();
                // The filter is stored as its enum ordinal, with -1 for null. Reordering the
                // MusicFilterType constants changes what stored parcels decode to.
                mMusicFilterType = (index == -1) ? null : MusicFilterType.values()[index];
                mPitch = in.readFloat();
            }
            id = in.readInt();
            mStart = in.readInt();
            mEnd = in.readInt();
            mMusic = in.readParcelable(Music.class.getClassLoader());
            mTrimStart = in.readInt();
            mTrimEnd = in.readInt();
            mName = in.readString();
            mPath = in.readString();
            mMixFactor = in.readInt();
            mLevel = in.readInt();
            mSpeed = in.readFloat();
            mAudioFadeIn = in.readFloat();
            mAudioFadeOut = in.readFloat();
            mWavePoints = new Vector<>();
            ArrayList<Float> waves = new ArrayList<>();
            in.readList(waves, Float.class.getClassLoader());
            mWavePoints.addAll(waves);
            mMode = in.readInt();
        } else {
            in.setDataPosition(position);
        }
    }

    /**
     * The wave and cut-point lists are copied element by element, but mMediaObject is shared. Its
     * current start and end times are recorded in mMediaObjectFrom and mMediaObjectTo, which stay
     * 0 when other has none. mMusic and mAddTime are not copied, so getMusic builds a new Music
     * from the path.
     */
    public SoundInfo(SoundInfo other) {
        mMatchCutPoints.addAll(other.mMatchCutPoints);
        mWavePoints.addAll(other.mWavePoints);
        mLevel = other.mLevel;
        mName = other.mName;
        id = other.id;
        mStart = other.mStart;
        mEnd = other.mEnd;
        mPath = other.mPath;
        mTrimStart = other.mTrimStart;
        mTrimEnd = other.mTrimEnd;
        mMixFactor = other.mMixFactor;
        mSpeed = other.mSpeed;
        mMode = other.mMode;
        mAudioFadeIn = other.mAudioFadeIn;
        mAudioFadeOut = other.mAudioFadeOut;

        mMusicFilterType = other.mMusicFilterType;
        mPitch = other.mPitch;

        if (other.mMediaObject != null) {
            mMediaObject = other.mMediaObject;
            mMediaObjectFrom = other.mMediaObject.getStartTime();
            mMediaObjectTo = other.mMediaObject.getEndTime();
        } else {
            mMediaObject = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(PARCEL_VER);
        // Vectors are written as ArrayList copies and rebuilt into new Vectors by the Parcel
        // constructor.
        dest.writeList(new ArrayList<>(mMatchCutPoints));
        dest.writeParcelable(mMediaObject, flags);
        dest.writeInt(mMusicFilterType == null ? -1 : mMusicFilterType.ordinal());
        dest.writeFloat(mPitch);

        dest.writeInt(id);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeParcelable(mMusic, flags);
        dest.writeInt(mTrimStart);
        dest.writeInt(mTrimEnd);
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeInt(mMixFactor);
        dest.writeInt(mLevel);
        dest.writeFloat(mSpeed);
        dest.writeFloat(mAudioFadeIn);
        dest.writeFloat(mAudioFadeOut);
        dest.writeList(new ArrayList<>(mWavePoints));
        dest.writeInt(mMode);
    }

    public static final Creator<SoundInfo> CREATOR = new Creator<SoundInfo>() {
        @Override
        public SoundInfo createFromParcel(Parcel in) {
            return new SoundInfo(in);
        }

        @Override
        public SoundInfo[] newArray(int size) {
            return new SoundInfo[size];
        }
    };

    /**
     * Equal when start, end, id, trim start, trim end and mix factor all match. Name, path, speed,
     * fades, filter and pitch are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (null != obj && obj instanceof SoundInfo) {
            SoundInfo o = (SoundInfo) obj;
            if (this.getStart() == o.getStart()
                    && this.getEnd() == o.getEnd()
                    && this.getId() == o.getId()
                    && this.getTrimEnd() == o.getTrimEnd()
                    && this.getMixFactor() == o.getMixFactor()
                    && this.getTrimStart() == o.getTrimStart()) {
                result = true;
            }
        }
        return result;
    }


    public long getAddTime() {
        return mAddTime;
    }

    public float getAudioFadeIn() {
        return mAudioFadeIn;
    }

    public float getAudioFadeOut() {
        return mAudioFadeOut;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getId() {
        return id;
    }


    public int getLevel() {
        return mLevel;
    }

    /**
     * Returns a copy, so changes to the returned list do not touch the stored points. Use
     * setMatchCutPoints to replace them.
     */
    public ArrayList<Integer> getMatchCutPoints() {
        if (null == mMatchCutPoints) {
            mMatchCutPoints = new Vector<>();
        }
        return new ArrayList<Integer>(mMatchCutPoints);
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    public float getMediaObjectFrom() {
        return mMediaObjectFrom;
    }

    public float getMediaObjectTo() {
        return mMediaObjectTo;
    }

    public int getMixFactor() {
        return mMixFactor;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Pushes the current trim range, timeline range, speed and fades into mMusic before returning
     * it, converting milliseconds with EditorUtils.millisToSeconds. Without one, mMusic is made
     * from the path.
     */
    public Music getMusic() {
        if (mMusic == null) {
            mMusic = new Music(mPath);
        }
        mMusic.setTrimRange(EditorUtils.millisToSeconds(getTrimStart()), EditorUtils.millisToSeconds(getTrimEnd()));
        mMusic.setTimelineRange(EditorUtils.millisToSeconds(getStart()), EditorUtils.millisToSeconds(getEnd()));;
        mMusic.setSpeed(mSpeed);
        mMusic.setFades(mAudioFadeIn,mAudioFadeOut);
        // setMusicFilterType and setPitch do not touch mMusic, so a changed filter or pitch
        // reaches it only through this call.
        mMusic.setFilter(mMusicFilterType, mPitch);
        mMusic.setMixFactor(mMixFactor);
        return mMusic;
    }

    public MusicFilterType getMusicFilterType() {
        return mMusicFilterType;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public float getPitch() {
        return mPitch;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public int getStart() {
        return mStart;
    }

    public int getTrimEnd() {
        return mTrimEnd;
    }

    public int getTrimStart() {
        return mTrimStart;
    }

    public ArrayList<Float> getWavePoints() {
        if (null == mWavePoints) mWavePoints = new Vector<>();
        return new ArrayList<Float>(mWavePoints);
    }

    /**
     * Shifts both ends of the timeline range by diff and truncates each to int, so start 1000, end
     * 3000 and diff 250.7 give 1250 and 3250.
     */
    public void offset(float diff) {
        setLineTime((int) (mStart + diff), (int) (mEnd + diff));
    }

    /**
     * After the Music is dropped, the next getMusic call builds a new one from mPath.
     */
    public void recycle() {
        if (mMusic != null) {
            mMusic = null;
        }
    }

    public void setAddTime(long addTime) {
        mAddTime = addTime;
    }

    /**
     * Without a Music the fade is only stored, and getMusic applies it later.
     */
    public void setAudioFadeIn(float audioFadeIn) {
        mAudioFadeIn = audioFadeIn;
        if (null != mMusic)
            mMusic.setFades(mAudioFadeIn, mAudioFadeOut);
    }

    public void setAudioFadeOut(float audioFadeOut) {
        mAudioFadeOut = audioFadeOut;
        if (null != mMusic)
            mMusic.setFades(mAudioFadeIn, mAudioFadeOut);
    }

    public void setEnd(int end) {
        setLineTime(mStart, end);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * setStart, setEnd, offset and both setSpeed overloads route timeline changes through here.
     * The trim range is left as it is.
     */
    public void setLineTime(int start, int end) {
        mStart = start;
        mEnd = end;
        if (null != mMusic) {
            mMusic.setTimelineRange(EditorUtils.millisToSeconds(getStart()), EditorUtils.millisToSeconds(getEnd()));
        }
    }

    /**
     * Refills the existing Vector with the given points, and null or empty input leaves it empty.
     * Exceptions from clear or addAll are printed and not rethrown.
     */
    public void setMatchCutPoints(ArrayList<Integer> points) {
        if (null == mMatchCutPoints) {
            mMatchCutPoints = new Vector<>();
        } else
            try {
                mMatchCutPoints.clear();
            } catch (Exception p) {
                p.printStackTrace();
            }
        try {
            if (null != points && points.size() > 0)
                mMatchCutPoints.addAll(points);
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    public void setMediaObject(MediaObject object) {
        mMediaObject = object;
    }

    public void setMediaObjectFrom(float from) {
        mMediaObjectFrom = from;
    }

    public void setMediaObjectTo(float to) {
        mMediaObjectTo = to;
    }

    public void setMixFactor(int mixFactor) {
        mMixFactor = mixFactor;
        if (mMusic != null) {
            mMusic.setMixFactor(mixFactor);
        }
    }

    public void setMusicFilterType(MusicFilterType type) {
        mMusicFilterType = type;
    }

    /**
     * A custom filter also takes its pitch (0 to 1).
     */
    public void setMusicFilterType(MusicFilterType type, float pitch) {
        mMusicFilterType = type;
        mPitch = pitch;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * mEnd is recomputed even without a Music. Trim 0 to 6000, start 1000 and speed 2 give an end
     * of 4000. With speed 0 the float division is infinite, and the int cast yields
     * Integer.MAX_VALUE.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        // timeline end follows the trimmed length played at the new speed
        mEnd = (int) ((mTrimEnd - mTrimStart) / speed + mStart);
        if (null != mMusic) {
            mMusic.setSpeed(speed);
            setLineTime(mStart,mEnd);
        }
    }

    /**
     * Positions change only when a Music exists; otherwise only mSpeed is stored. mEnd first
     * becomes start plus (end - start) / speed, then setLineTime moves the start to start / speed
     * and keeps that length. If the second/millisecond conversions round-trip, start 2000, end
     * 6000 and speed 2 give a timeline of 1000 to 3000.
     */
    public void setSpeed(float speed, int start ,int end ) {
        mSpeed = speed;
        if (null != mMusic) {
            mMusic.setSpeed(speed);
            mStart = start;
            mEnd = (int) ((end  - mStart) / mSpeed + mStart);
            setLineTime(EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(start)/speed),EditorUtils.secondsToMillis(EditorUtils.millisToSeconds(mStart)/speed) + (mEnd - mStart));
        }
    }

    public void setStart(int start) {
        setLineTime(start, mEnd);
    }

    public void setTrimEnd(int trimEnd) {
        mTrimEnd = trimEnd;
        if (null != mMusic) {
            mMusic.setTrimRange(EditorUtils.millisToSeconds(getTrimStart()), EditorUtils.millisToSeconds(getTrimEnd()));
        }
    }

    public void setTrimStart(int trimStart) {
        mTrimStart = trimStart;
        if (null != mMusic) {
            mMusic.setTrimRange(EditorUtils.millisToSeconds(getTrimStart()), EditorUtils.millisToSeconds(getTrimEnd()));
        }
    }

    /**
     * Moves the trim start by as much as the timeline start moves, clamped at 0, and sets the trim
     * length to the new timeline length times speed. With start 1000, trim start 500, speed 1.5
     * and a new range of 1500 to 3500, the trim becomes 1000 to 4000. A new start of 0 in that
     * case would give max(0, -500) = 0.
     */
    public void setTrimTime(int start, int end) {

        mTrimStart = Math.max(0, (start - mStart) + mTrimStart);
        int timelineDruation = end - start;
        mTrimEnd = (int) (mTrimStart + timelineDruation * mSpeed);

        mStart = start;
        mEnd = end;
        if (null != mMusic) {
            mMusic.setTrimRange(EditorUtils.millisToSeconds(getTrimStart()), EditorUtils.millisToSeconds(getTrimEnd()) );
            mMusic.setTimelineRange(EditorUtils.millisToSeconds(getStart()), EditorUtils.millisToSeconds(getEnd()) );
        }
    }

    /**
     * Refills the list in place the same way as setMatchCutPoints, and null or empty input leaves
     * it empty.
     */
    public void setWavePoints(ArrayList<Float> points) {
        if (null == mWavePoints) {
            mWavePoints = new Vector<>();
        } else
            try {
                mWavePoints.clear();
            } catch (Exception p) {
                p.printStackTrace();
            }
        try {
            if (null != points && points.size() > 0)
                mWavePoints.addAll(points);
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    /**
     * setSpeed runs first because on the fresh object it recomputes mEnd from zero trims, giving
     * 0. The later setStart and setEnd calls restore the copied range. The new object has no
     * Music, so its setters only store values. mMediaObject is duplicated through its copy
     * constructor, while mMusic and mAddTime are not carried over.
     */
    public com.cylerix.model.SoundInfo toNew() {
        com.cylerix.model.SoundInfo newInfo = new com.cylerix.model.SoundInfo();
        newInfo.setSpeed(mSpeed);
        newInfo.setMatchCutPoints(new ArrayList<>(mMatchCutPoints));
        if (mMediaObject != null) {
            newInfo.setMediaObject(new MediaObject(mMediaObject));
        }
        newInfo.setMediaObjectFrom(getMediaObjectFrom());
        newInfo.setMediaObjectTo(getMediaObjectTo());
        newInfo.setMusicFilterType(mMusicFilterType);
        newInfo.setPitch(mPitch);
        newInfo.setId(id);
        newInfo.setStart(mStart);
        newInfo.setEnd(mEnd);
        newInfo.setPath(mPath);
        newInfo.setTrimStart(mTrimStart);
        newInfo.setTrimEnd(mTrimEnd);
        newInfo.setName(mName);
        newInfo.setMixFactor(mMixFactor);
        newInfo.setLevel(mLevel);
        newInfo.setAudioFadeIn(mAudioFadeIn);
        newInfo.setAudioFadeOut(mAudioFadeOut);
        newInfo.setWavePoints(new ArrayList<>(mWavePoints));
        newInfo.setMode(mMode);
        return newInfo;
    }

    /**
     * The lists, media object, filter, pitch and add time are left out of the text.
     */
    @Override
    public String toString() {
        return "SoundInfo{" +
                "id=" + id +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mMusic=" + mMusic +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mMode=" + mMode +
                ", mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mMixFactor=" + mMixFactor +
                ", mLevel=" + mLevel +
                ", mSpeed=" + mSpeed +
                ", mAudioFadeIn=" + mAudioFadeIn +
                ", mAudioFadeOut=" + mAudioFadeOut +
                '}';
    }
}
