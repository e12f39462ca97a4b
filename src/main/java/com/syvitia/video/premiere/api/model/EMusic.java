/*
 * Holds the settings for one background music clip: source path, trim start, timeline range,
 * speed, mix factor, voice-change filter, pitch and fade settings. A clip is built from a path
 * with fixed defaults and adjusted through setters, some of which chain. It travels between
 * Android components as a Parcelable, where the field order written by writeToParcel must match
 * the order read by the Parcel constructor. clone() copies every field except the transient id,
 * which is also never parceled.
 */
package com.syvitia.video.premiere.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;
import com.syvitia.video.premiere.api.model.type.EMusicFilterType;

/**
 * 背景音乐资源
 */

public class EMusic implements Parcelable {
    /**
     * Required; the public constructor throws when it is null.
     */
    private String musicPath;
    /**
     * 开始处理时间
     */
    private long startTime;

    /**
     * Transient and excluded from the parcel and from clone(), so copies and unparceled objects
     * start at 0.
     */
    private transient int id;

    /**
     * 要处理的时间长度
     */
    private long duration;

    /**
     * Neither fade volume is set by the public constructor, so both start at 0f until their
     * setters are called.
     */
    private float audioFadeInStartVolume;
    private float audioFadeOutEndVolume;

    /**
     * 时间轴起点
     */
    private long timelineFrom;

    /**
     * 时间轴结束点
     */
    private long timelineTo;

    /**
     * 加速的速度 1.0为初始值 大于1.0是加速 小于1.0为减速
     */
    private float speed;

    /**
     * 混音因子
     */
    private int mixFactor;

    /**
     * 变声特效类型
     */
    private EMusicFilterType musicFilterType;

    /**
     * 变声调效果
     */
    private float pitch;

    /**
     * 音乐淡入效果，单位 毫秒
     */
    private long audioFadeIn;
    /**
     * 音乐淡出效果，单位 毫秒
     */
    private long audioFadeOut;

    /**
     *
     * @param musicPath 背景音乐资源文件路径
     *
     */
    public EMusic(String musicPath) throws EInvalidArgumentException {
        this.musicPath = musicPath;
        // The field is assigned before this check, but the exception stops construction, so no
        // object with a null path is returned.
        if (musicPath == null) {
            throw new EInvalidArgumentException("musicPath is null");
        }
        this.startTime = 0;
        // The default duration of 3000 ms matches the default timeline range 0 to 3000 below,
        // keeping duration equal to timelineTo minus timelineFrom.
        this.duration = 3000;

        this.timelineFrom = 0;
        this.timelineTo = 3000;

        this.speed = 1.0f;

        this.mixFactor = 100;

        this.musicFilterType = EMusicFilterType.MUSIC_FILTER_NORMAL;

        this.pitch = EMediaObject.PITCH_NORMAL;

        this.audioFadeIn = 0;
        this.audioFadeOut = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later value.
     */
    public EMusic(Parcel in) {
        musicPath = in.readString();
        startTime = in.readLong();
        duration = in.readLong();
        timelineFrom = in.readLong();
        timelineTo = in.readLong();
        speed = in.readFloat();
        mixFactor = in.readInt();
        // A value of -1 marks a null filter type. Any other value is an enum ordinal, so
        // reordering the EMusicFilterType constants changes how parcels already written are
        // decoded.
        int tmpMmusicFilterType = in.readInt();
        musicFilterType = tmpMmusicFilterType == -1 ? null : EMusicFilterType.values()[tmpMmusicFilterType];
        pitch = in.readFloat();
        audioFadeIn = in.readLong();
        audioFadeOut = in.readLong();
        audioFadeInStartVolume = in.readFloat();
        audioFadeOutEndVolume = in.readFloat();
    }

    /**
     * Copies each field through its getter and leaves id at 0. Only clone() reaches this
     * constructor.
     */
    private EMusic(EMusic music) {
        this.musicPath = music.getMusicPath();

        this.startTime = music.getStartTime();
        this.duration = music.getDuration();
        this.timelineFrom = music.getTimelineFrom();
        this.timelineTo = music.getTimelineTo();

        this.speed = music.getSpeed();

        this.mixFactor = music.getMixFactor();

        this.musicFilterType = music.getMusicFilterType();
        this.pitch = music.getPitch();
        this.audioFadeIn = music.getAudioFadeIn();
        this.audioFadeOut = music.getAudioFadeOut();
        this.audioFadeInStartVolume = music.getAudioFadeInStartVolume();
        this.audioFadeOutEndVolume = music.getAudioFadeOutEndVolume();
    }

    /**
     * 获取资源路径
     */
    public String getMusicPath() {
        return musicPath;
    }

    /**
     * 获取音效开始处理时间
     */
    public long getStartTime() {
        return this.startTime;
    }

    /**
     * 设置音频的裁剪起点
     *
     * @param time 起点单位毫秒
     */
    public EMusic setStartTime(long time) {
        // A negative trim start is clamped to 0 instead of being rejected. For example, -200 is
        // stored as 0.
        if (time < 0) {
            this.startTime = 0;
        } else {
            this.startTime = time;
        }
        return this;
    }


    /**
     * 获取音效处理时长
     */
    public long getDuration() {
        return this.duration;
    }


    /**
     * Keeps duration tied to the timeline span. For example, from 1000 and to 4000 give a duration
     * of 3000. startTime is not touched.
     */
    private void updateTimeline(long from, long to) {
        this.timelineFrom = from;
        this.timelineTo = to;
        this.duration = to - from;

    }

    /**
     * 设置音频的时间轴开始结束时间
     *
     * @param timeFrom 时间轴开始时间 单位ms
     * @param timeTo   时间轴结束时间 单位ms
     */
    public final EMusic setTimelineRange(long timeFrom, long timeTo) {
        // Invalid ranges are ignored silently and the previous range stays. The span must be more
        // than 50 ms. For example, (1000, 1050) is ignored and (1000, 1051) is accepted with a
        // duration of 51.
        if (timeFrom >= 0 && timeTo > (timeFrom + 50)) {
            updateTimeline(timeFrom, timeTo);
        }
        return this;
    }

    /**
     * 获取时间轴起点
     *
     * @return 起点ms
     */
    public final long getTimelineFrom() {
        return this.timelineFrom;
    }

    /**
     * 获取时间轴结束点
     *
     * @return 时间轴结束点
     */
    public final long getTimelineTo() {
        return this.timelineTo;
    }

    /**
     * 播放时间的加速减速。
     *
     * @param speed 1.0为初始速度，大于1是加速，小于1是减速
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 返回播放的加速或者减速的速度
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * 设置混音因子
     *
     * @param factor 数目越大，混音中此音乐的音量越大
     */
    public void setMixFactor(int factor) {
        mixFactor = factor;
    }

    /**
     * 获取混音因子
     */
    public int getMixFactor() {
        return mixFactor;
    }


    /**
     * 设置变声特效
     *
     * @param type 变声类型
     */
    public void setMusicFilterType(EMusicFilterType type) {
        // Any type other than custom resets pitch to PITCH_NORMAL through the two-argument
        // overload.
        setMusicFilterType(type, EMediaObject.PITCH_NORMAL);
    }

    /**
     * 设置变声特效
     *
     * @param type  变声类型
     * @param pitch 自定义变声值，仅对 MUSIC_FILTER_CUSTOM 生效
     */
    public void setMusicFilterType(EMusicFilterType type, float pitch) {
        musicFilterType = type;
        // The pitch argument is kept only for MUSIC_FILTER_CUSTOM. Every other type forces
        // PITCH_NORMAL, so a pitch passed with a non-custom type is discarded.
        if (type == EMusicFilterType.MUSIC_FILTER_CUSTOM) {
            this.pitch = pitch;
        } else {
            this.pitch = EMediaObject.PITCH_NORMAL;
        }

    }

    /**
     * 获取当前变声特效类型
     *
     * @return 当前变声特效类型
     */
    public EMusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    /**
     * 对应 EMusicFilterType 的 MUSIC_FILTER_CUSTOM 类型，自定义变声参数
     *
     * @return 变声系数
     */
    public float getPitch() {
        return pitch;
    }

    /**
     * 音乐淡入
     *
     * @param audioFadeIn 时长 单位ms
     */
    public void setAudioFadeIn(long audioFadeIn) {
        this.audioFadeIn = audioFadeIn;
    }

    /**
     * 获取音乐淡入时长
     */
    public long getAudioFadeIn() {
        return this.audioFadeIn;
    }

    /**
     * 音乐淡出
     *
     * @param audioFadeOut 时长 单位ms
     */
    public void setAudioFadeOut(long audioFadeOut) {
        this.audioFadeOut = audioFadeOut;
    }

    /**
     * 获取音乐淡出时长
     */
    public long getAudioFadeOut() {
        return this.audioFadeOut;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getAudioFadeInStartVolume() {
        return audioFadeInStartVolume;
    }

    public void setAudioFadeInStartVolume(float audioFadeInStartVolume) {
        this.audioFadeInStartVolume = audioFadeInStartVolume;
    }

    public float getAudioFadeOutEndVolume() {
        return audioFadeOutEndVolume;
    }

    public void setAudioFadeOutEndVolume(float audioFadeOutEndVolume) {
        this.audioFadeOutEndVolume = audioFadeOutEndVolume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicPath);
        dest.writeLong(startTime);
        dest.writeLong(duration);
        dest.writeLong(timelineFrom);
        dest.writeLong(timelineTo);
        dest.writeFloat(speed);
        dest.writeInt(mixFactor);
        // Writes -1 for a null filter type, otherwise the ordinal. This mirrors the decoding in
        // the Parcel constructor.
        dest.writeInt(musicFilterType == null ? -1 : musicFilterType.ordinal());
        dest.writeFloat(pitch);
        dest.writeLong(audioFadeIn);
        dest.writeLong(audioFadeOut);
        dest.writeFloat(audioFadeInStartVolume);
        dest.writeFloat(audioFadeOutEndVolume);
    }

    /**
     * Android looks up this static field by name to rebuild EMusic objects from a parcel.
     */
    @SuppressWarnings("unused")
    public static final Creator<EMusic> CREATOR = new Creator<EMusic>() {
        @Override
        public EMusic createFromParcel(Parcel in) {
            return new EMusic(in);
        }

        @Override
        public EMusic[] newArray(int size) {
            return new EMusic[size];
        }
    };

    public EMusic clone() {
        return new EMusic(this);
    }

    @Override
    public String toString() {
        return "EMusic{" +
                "mMusicPath='" + musicPath + '\'' +
                ", mStartTime=" + startTime +
                ", mDuration=" + duration +
                ", mTimelineFrom=" + timelineFrom +
                ", mTimelineTo=" + timelineTo +
                ", mSpeed=" + speed +
                ", mixFactor=" + mixFactor +
                ", mMusicFilterType=" + musicFilterType +
                ", mPitch=" + pitch +
                ", mAudioFadeIn=" + audioFadeIn +
                ", mAudioFadeOut=" + audioFadeOut +
                '}';
    }
}
