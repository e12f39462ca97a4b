/*
 * Holds the settings of one video export and carries them between components as a Parcel.
 * writeToParcel emits a tagged header with version 4, then the version-gated encoder fields, then
 * a fixed body of title, watermark, audio, size, crop and playback values. The Parcel constructor
 * reads the same layout, skipping blocks that older versions lack, and rewinds when the tag is
 * missing so a headerless body still reads. Builder feeds it an empty parcel to obtain defaults.
 * Fields from saveDir onward are never parcelled and come back with their initial values after a
 * round trip.
 */
package com.cylerix.config;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 导出设置
 */

public class ExportConfiguration implements Parcelable, Cloneable {

    /**
     * 是否开启 裁边检测
     */
    public boolean autoFit;
    /**
     * 是否开启字幕
     */
    public boolean hasSubtitle;
    /**
     * Set from the parcel only at version 3 or later; parcels without the tag get 51.
     */
    public int crf;
    /**
     * 音频码率
     */
    public int audioBitRate;
    /**
     * 音频采样率
     */
    public int audioSampleRate;
    /**
     * 导出质量
     */
    public int qualityLevel;
    /**
     * 导出编码类型 true:h265 false:h264
     */
    public boolean useHevc;
    /**
     * 导出是否需要保持宽高
     */
    public boolean keepAspect;
    /**
     * 水印区域
     */
    public RectF watermarkRect;
    /**
     * 字幕区域
     */
    public RectF subtitleRect;

    /**
     * 导出保存的文件名
     */
    public final String title;
    public final float speed;
    /**
     * 导出的水印图片的路径
     */
    public final String watermarkPath;
    public final float watermarkX;
    public final float watermarkY;
    /**
     * 导出的音频路径
     */
    public String audioPath;
    /**
     * 音频是否静音
     */
    public boolean muteAudio = false;
    public String tag = null;

    /**
     * 宽
     */
    public int videoWidth;
    /**
     * 高
     */
    public int videoHeight;
    public int frameRate;

    /**
     * 视频裁剪rect
     */
    public RectF cropRect;

    public final int rotation;

    public double duration;

    public int  maxResolution = 960;
    public float volume;

    /**
     * Export directory, longest side, bit rate (Mbps), frame rate and watermark placement; not
     * parcelled, so a restored configuration has these defaults.
     */
    public String saveDir;
    public int videoMaxWH = 960;
    public double videoBitRate = 4.0;
    public int exportVideoFrameRate = 30;
    /**
     * Neither this nor the fields below it are parcelled, so a restored copy loses the gravity,
     * offsets and layout rectangles.
     */
    public boolean isGravityMode;
    public int mWatermarkGravity;
    public int xAdj;
    public int yAdj;
    public boolean isUpdateWatermarkCoordinate;
    public RectF watermarkShowRectF;
    public RectF watermarkLandLayoutRectF;
    public RectF watermarkPortLayoutRectF;

    public int getVideoMaxWH() {
        return videoMaxWH;
    }

    public int getVideoBitratebps() {
        // Converts megabits to bits per second: the default 4.0 gives 4,000,000. The int cast
        // clamps values above Integer.MAX_VALUE.
        return (int) (videoBitRate * 1000 * 1000);
    }

    /**
     * Builds the default configuration: the fields a parcel carries take the values of an
     * empty untagged parcel.
     */
    public static class Builder {
        public ExportConfiguration get() {
            // An empty parcel holds no tag, so the constructor takes the untagged branch; finally
            // recycles the parcel even if construction throws.
            Parcel blank = Parcel.obtain();
            try {
                return new ExportConfiguration(blank);
            } finally {
                blank.recycle();
            }
        }
    }

    public ExportConfiguration(Parcel in) {
        // Set first because the untagged branch never reads these three; a tagged parcel
        // overwrites them.
        qualityLevel = 2;
        useHevc = false;
        keepAspect = false;

        // Saved for the rewind: in an untagged parcel the string read next is really the title.
        int beginPosition = in.dataPosition();
        String thisClassName = in.readString();
        boolean newHeaderSuccess = "190108ExportConfig".equals(thisClassName);
        if (newHeaderSuccess) {
            int version = in.readInt();
            // Newer blocks are skipped for older versions; e.g. version 3 leaves autoFit false but
            // still reads the subtitle and audio values.
            if (version >= 4) {
                autoFit = in.readByte() == 1;
            }
            if (version >=3) {
                hasSubtitle = in.readByte() != 0;
                crf = in.readInt();
                audioBitRate = in.readInt();
                audioSampleRate = in.readInt();
            }
            qualityLevel = in.readInt();
            useHevc = in.readByte() != 0;
            keepAspect = in.readByte() != 0;
            if (version >= 2) {
                watermarkRect = in.readParcelable(RectF.class.getClassLoader());
                subtitleRect = in.readParcelable(RectF.class.getClassLoader());
            }
        }
        else {
            // Rewinding lets the body below start at title; the defaults set here supply header
            // values such a parcel lacks.
            in.setDataPosition(beginPosition);
            hasSubtitle = false;
            crf = 51;
            audioBitRate = 0;
            audioSampleRate = 0;
        }

        // Body shared by tagged and untagged parcels; its order must match writeToParcel field for
        // field, since a Parcel stores no field names.
        title = in.readString();
        speed = in.readFloat();
        watermarkPath = in.readString();
        watermarkX = in.readFloat();
        watermarkY = in.readFloat();
        audioPath = in.readString();
        muteAudio = in.readByte() != 0;
        tag = in.readString();

        videoWidth = in.readInt();
        videoHeight = in.readInt();
        frameRate = in.readInt();

        cropRect = in.readParcelable(RectF.class.getClassLoader());
        rotation = in.readInt();
        duration = in.readDouble();
        // Replaces the 960 initializer with the parcelled value.
        maxResolution = in.readInt();
        volume = in.readFloat();
    }

    public static final Creator<ExportConfiguration> CREATOR = new Creator<ExportConfiguration>() {
        @Override
        public ExportConfiguration createFromParcel(Parcel in) {
            return new ExportConfiguration(in);
        }

        @Override
        public ExportConfiguration[] newArray(int size) {
            return new ExportConfiguration[size];
        }
    };

    @Override
    public ExportConfiguration clone() {
        try {
            // Object.clone is shallow, so the copy shares its RectF objects with this instance.
            return (ExportConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("190108ExportConfig");
        // Always version 4, so this class's reader takes every branch; a new header field needs a
        // higher number here and a matching gate in the constructor.
        dest.writeInt(4);
        dest.writeByte((byte) (autoFit ? 1 : 0));
        dest.writeByte((byte) (hasSubtitle ? 1 : 0));
        dest.writeInt(crf);
        dest.writeInt(audioBitRate);
        dest.writeInt(audioSampleRate);
        dest.writeInt(qualityLevel);
        dest.writeByte((byte) (useHevc ? 1 : 0));
        dest.writeByte((byte) (keepAspect ? 1 : 0));
        dest.writeParcelable(watermarkRect, flags);
        dest.writeParcelable(subtitleRect, flags);

        dest.writeString(title);
        dest.writeFloat(speed);
        dest.writeString(watermarkPath);
        dest.writeFloat(watermarkX);
        dest.writeFloat(watermarkY);
        dest.writeString(audioPath);
        dest.writeByte((byte) (muteAudio ? 1 : 0));
        dest.writeString(tag);

        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(frameRate);

        dest.writeParcelable(cropRect, flags);
        dest.writeInt(rotation);
        dest.writeDouble(duration);
        dest.writeInt(maxResolution);
        dest.writeFloat(volume);
    }
}
