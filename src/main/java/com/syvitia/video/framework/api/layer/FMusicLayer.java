/*
 * Describes one music clip by file path, reading its intrinsic length in milliseconds from the
 * file when it is constructed. Construction fails with FInvalidArgumentException when the path is
 * null, the metadata cannot be read or the length is not positive, and it sets the timeline to [0,
 * intrinsicDuration). Speed, start offset and timeline range are changed through setters that
 * silently ignore or correct out-of-range values.
 */
package com.syvitia.video.framework.api.layer;

import android.media.MediaMetadataRetriever;

import com.syvitia.video.framework.api.exception.FInvalidArgumentException;
import com.syvitia.video.framework.api.listener.audio.FPcmTransformer;
import com.syvitia.video.framework.utils.IdGenerator;

import java.io.File;
import java.util.Locale;

public class FMusicLayer {
    private final long intrinsicDuration;
    /**
     * Placeholder values; the constructor always replaces them through updateTimeline.
     */
    private long duration = 3000;
    private final String musicPath;
    private final int id = IdGenerator.nextId();
    private long timelineFrom = 0;
    private long timelineTo = 3000;

    private FPcmTransformer pcmTransformer;
    /**
     * 该音乐（本身）的开始播放时间
     */
    private long startTime;
    /**
     * Factor applied to duration by getActualDuration; only positive values are accepted.
     */
    private float speed;

    public FMusicLayer(String musicPath) throws FInvalidArgumentException {
        this.musicPath = musicPath;
        if (musicPath == null) {
            throw new FInvalidArgumentException("musicPath is null");
        }
        startTime = 0;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(musicPath);
            long parseLong = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Example: a 480000-byte file with a stored bitrate of 128000 gives 480000 * 8 * 1000
            // / 128000 = 30000 ms.
            if (parseLong <= 0) {
                // duration from file size and bitrate
                long bitrate = Long.parseLong(mediaMetadataRetriever.extractMetadata(20));
                parseLong = new File(musicPath).length() * 8 * 1000 / bitrate;
            }
            this.intrinsicDuration = parseLong;
            mediaMetadataRetriever.release();
        } catch (Exception exception) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
            exception.printStackTrace();
            throw new FInvalidArgumentException(musicPath + " is not a music");
        }
        if (this.intrinsicDuration <= 0) {
            throw new FInvalidArgumentException(musicPath + " IntrinsicDuration Error");
        }
        this.speed = 1.0f;
        updateTimeline(startTime, this.intrinsicDuration);
    }

    public String describe() {
        return String.format(Locale.getDefault(), "%s{id=%d,duration=%d,from=%d,to=%d}{Path=%s}{start=%d}", getClass().getSimpleName(), Integer.valueOf(this.id), Long.valueOf(this.duration), Long.valueOf(this.timelineFrom), Long.valueOf(this.timelineTo), this.musicPath, Long.valueOf(this.startTime));
    }

    public void updateTimeline(long from, long to) {
        this.timelineFrom = from;
        this.timelineTo = to;
        this.duration = to - from;
    }

    public final long getActualDuration() {
        // Example: a duration of 10000 at speed 1.5 gives 15000; the cast truncates fractions.
        return (long) (this.duration * this.speed);
    }

    public final long getDuration() {
        return this.duration;
    }

    public final int getId() {
        return this.id;
    }

    public final long getIntrinsicDuration() {
        return this.intrinsicDuration;
    }

    public final String getMusicPath() {
        return this.musicPath;
    }

    public final FPcmTransformer getPcmTransformer() {
        return this.pcmTransformer;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final long getTimelineFrom() {
        return this.timelineFrom;
    }

    public final long getTimelineTo() {
        return this.timelineTo;
    }

    public final void setPcmTransformer(FPcmTransformer transformer) {
        this.pcmTransformer = transformer;
    }

    public final void setSpeed(float speed) {
        if (speed > 0.0f) {
            this.speed = speed;
        }
    }

    public final void setStartTime(long start) {
        // Negative starts become 0, and starts past the clip wrap around. Example: with an
        // intrinsic duration of 30000, a start of 45000 becomes 15000.
        if (start < 0) {
            this.startTime = 0;
        } else if (start >= this.intrinsicDuration) {
            this.startTime = start % this.intrinsicDuration;
        } else {
            this.startTime = start;
        }
    }

    public final FMusicLayer setTimelineRange(long from, long to) {
        // The range must begin at or after 0 and be longer than 50: (0, 50) is ignored while (0,
        // 51) is applied. Rejected ranges leave the timeline unchanged and still return this.
        if (from >= 0 && to > from + 50) {
            updateTimeline(from, to);
        }
        return this;
    }
}
