package com.syvitia.video.framework.composer.model;

import android.media.MediaFormat;

/**
 * Video encoder types; AUTO lets the exporter pick the first one the device can encode.
 */
public enum VideoFormatMimeType {
    HEVC(MediaFormat.MIMETYPE_VIDEO_HEVC),
    AVC(MediaFormat.MIMETYPE_VIDEO_AVC),
    MPEG4(MediaFormat.MIMETYPE_VIDEO_MPEG4),
    H263(MediaFormat.MIMETYPE_VIDEO_H263),
    AUTO("");

    private final String format;

    VideoFormatMimeType(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
