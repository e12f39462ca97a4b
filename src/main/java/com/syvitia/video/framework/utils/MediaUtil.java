/*
 * Reads container facts: whether a file has an audio track, and a video format's frame rate with a
 * fallback.
 */
package com.syvitia.video.framework.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MediaUtil {

    public static boolean hasAudioTrack(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // The first track whose MIME type starts with "audio/" gives true; a file that cannot
            // be opened gives false, and the extractor is released either way.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        return false;
    }

    /**
     * The track's frame rate, or 30 when the format does not carry one.
     */
    public static int getFrameRate(MediaFormat format, String path) {
        // A null format or one without a frame-rate key gives 30.
        if (format != null && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            return format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        return 30;
    }
}
