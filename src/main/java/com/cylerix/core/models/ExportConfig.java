/*
 * Collects the settings for a video export: output size, bitrate, frame rate, encoder type and a
 * hardware encoding flag. Sizes are forced to even values when set, and an encoder type is
 * accepted only after an SDK check and a MediaCodecList lookup. toVideoConfig copies size, encoder
 * type, bitrate and frame rate into a VideoConfig for the framework.
 */
package com.cylerix.core.models;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.syvitia.video.framework.api.model.VideoConfig;

/**
 * The export config
 */
public class ExportConfig {
    /**
     * Hardware encoding
     */
    public boolean hardwareEncoding;

    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int encoderType = 0;

    public boolean isHardwareEncoding() {
        return hardwareEncoding;
    }

    public void setHardwareEncoding(boolean hardwareEncoding) {
        this.hardwareEncoding = hardwareEncoding;
    }

    /**
     * The width argument is the short side. With width 720 and ratio 1.7778, ratio > 1 gives 1280
     * x 720; with ratio 0.5625, 720 / 0.5625 gives 720 x 1280.
     */
    public void setSizeByRatio(int width, float ratio) {
        if (ratio > 1) {
            setVideoSize((int)(width * ratio), width);
        } else {
            setVideoSize(width, (int)(width / ratio));
        }
    }

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Sets the video size, rounding odd dimensions up to even values.
     */
    public final void setVideoSize(int width, int height) {
        // An odd value is rounded up by one, so 721 becomes 722; even values pass through
        // unchanged.
        this.width = (width % 2 != 0) ? (width + 1) : width;
        this.height = (height % 2 != 0) ? (height + 1) : height;
    }

    /**
     * Only types 0 and 2 are accepted; type 2 requires an HEVC encoder.
     */
    public final boolean trySetEncoderType(int type) {
        // Type 1 passes this check but matches no branch below, so it returns false and
        // encoderType keeps its old value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                type < 0 || type > 2) {
            return false;
        }

        if (type == 0) {
            this.encoderType = 0;
            return true;
        }

        if (type == 2 && supportsHevc()) {
            this.encoderType = 2;
            return true;
        }

        return false;
    }

    public static MediaCodecInfo findEncoder(String mimeType) {
        // Returns the first encoder, in list order, whose supported MIME types match ignoring
        // case, or null when none does.
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (mimeType.equalsIgnoreCase(type)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    public static boolean supportsHevc() {
        // The SDK check short-circuits, so MediaCodecList.REGULAR_CODECS and getCodecInfos, which
        // need API 21, are never reached on older devices.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) &&
                findEncoder("video/hevc") != null;
    }

    public VideoConfig toVideoConfig() {
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setVideoSize(getWidth(), getHeight());
        videoConfig.setEncoderType(encoderType);
        videoConfig.setBitrate(bitrate);
        videoConfig.setFrameRate(frameRate);

        return videoConfig;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getBitrate() {
        return this.bitrate;
    }
}
