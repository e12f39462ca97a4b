/*
 * Holds video encoding settings (size, frame rate, bitrate, cover, encoder type) on top of the
 * audio settings, and queries the device's MediaCodecList to decide which encoder type may be
 * chosen and which sizes it accepts. setEncoderType accepts HEVC only when isSupportH265 finds an
 * HEVC encoder. getSupportedSizeRange looks up ranges for whichever type is currently stored, so
 * call it after choosing the type.
 */
package com.syvitia.video.framework.api.model;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Pair;
import android.util.Range;

public class VideoConfig extends AudioConfig {

    public static final int ENCODER_TYPE_H264_AVC = 0;
    /**
     * Values run 0 to 2 but only 0 and 2 are named, so setEncoderType(1) passes the range check,
     * matches neither branch and returns false.
     */
    public static final int ENCODER_TYPE_H265_HEVC = 2;

    private CoverInfo coverInfo;
    /**
     * Stays AVC unless setEncoderType succeeds; a rejected call leaves the previous value in
     * place.
     */
    private int encoderType = ENCODER_TYPE_H264_AVC;
    private int bitrate;
    private int videoWidth;
    private int videoHeight;
    private int frameRate;

    /**
     * Returns the first encoder in the regular codec list whose supported types match mime
     * case-insensitively; decoders are skipped, and the result is null when nothing matches.
     */
    private static MediaCodecInfo findCodecInfo(String mime) {
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (codecInfo.isEncoder()) {
                for (String type : codecInfo.getSupportedTypes()) {
                    if (mime.equalsIgnoreCase(type)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * MediaCodecList(int) and getCodecInfos need API 21, so older devices report false without
     * querying.
     */
    public static boolean isSupportH265() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return findCodecInfo(MediaFormat.MIMETYPE_VIDEO_HEVC) != null;
        }
        return false;
    }

    public final int getFrameRate() {
        return frameRate;
    }

    public final void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public final int getBitrate() {
        return bitrate;
    }

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final CoverInfo getCoverInfo() {
        return coverInfo;
    }

    public final void setCoverInfo(CoverInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    public final int getEncoderType() {
        return encoderType;
    }

    /**
     * Returns true only when the value was stored: 0 on API 21 or later, or 2 when an HEVC encoder
     * exists; every other case returns false and keeps the field.
     */
    public final boolean setEncoderType(int encoderType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (0 <= encoderType && encoderType <= 2) {
                if (encoderType == ENCODER_TYPE_H264_AVC) {
                    this.encoderType = encoderType;
                    return true;
                }
                if (encoderType == ENCODER_TYPE_H265_HEVC ? isSupportH265() : false) {
                    this.encoderType = encoderType;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns (supported widths, supported heights) of the first encoder for the current type. It
     * returns null below API 21 or when no encoder, capabilities or video capabilities are found,
     * so callers must check for null.
     */
    public final Pair<Range<Integer>, Range<Integer>> getSupportedSizeRange() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String type = this.encoderType == ENCODER_TYPE_H265_HEVC ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaCodecInfo mediaCodecInfo = findCodecInfo(type);
        if (mediaCodecInfo != null) {
            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(type);
            if (capabilities != null) {
                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                if (videoCapabilities != null) {
                    return new Pair<>(videoCapabilities.getSupportedWidths(), videoCapabilities.getSupportedHeights());
                }
            }
        }
        return null;
    }

}
