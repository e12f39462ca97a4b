/*
 * Describes one contiguous piece of a track: a video clip range, a blank gap or a music range. All
 * positions are in microseconds. Duration is fixed at construction as end minus start, and scaled
 * copies are derived from the speed. The shorter constructors default the start position to 0 and
 * the speed to 1.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.listener.audio.FPcmTransformer;

public class MediaSegment {
    private final int type;
    private final String mediaPath;
    /**
     * A 1-based index that the track builders set to the segment's position in its list;
     * TimelineUtils.locateInStream looks a segment up by it.
     */
    private int sampleStreamId = 0;
    private long startPositionUs;
    private long endPositionUs;
    private long durationUs;
    /**
     * Start plus the scaled duration, so it differs from endPositionUs whenever speed is not 1.
     */
    private long endPositionUsUnSpeed;
    /**
     * durationUs multiplied by speed and truncated to a long.
     */
    private long durationUsUnSpeed;
    private final float speed;
    private FPcmTransformer pcmTransformer;

    /**
     * TYPE_BLANK marks a silent gap in a video track. Music gaps are TYPE_MUSIC with an empty path
     * instead.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_BLANK = 2;
    public static final int TYPE_MUSIC = 3;

    public MediaSegment(int type, String mediaPath, int sampleStreamId, long endPositionUs) {
        this(type, mediaPath, sampleStreamId, 0, endPositionUs);
    }

    public MediaSegment(int type, String mediaPath, int sampleStreamId, long endPositionUs, float speed) {
        this(type, mediaPath, sampleStreamId, 0, endPositionUs, speed);
    }

    public MediaSegment(int type, String mediaPath, int sampleStreamId, long startPositionUs, long endPositionUs) {
        this(type, mediaPath, sampleStreamId, startPositionUs, endPositionUs, 1);
    }

    /**
     * Example: start 1,000,000, end 3,000,000, speed 2 gives durationUs 2,000,000,
     * durationUsUnSpeed 4,000,000 and endPositionUsUnSpeed 5,000,000. An end before the start
     * yields negative durations, which are kept as they are.
     */
    public MediaSegment(int type, String mediaPath, int sampleStreamId, long startPositionUs, long endPositionUs, float speed) {
        this.type = type;
        this.mediaPath = mediaPath;
        this.sampleStreamId = sampleStreamId;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
        this.durationUs = (endPositionUs - startPositionUs);
        this.durationUsUnSpeed = (long) (durationUs * speed);
        this.endPositionUsUnSpeed = startPositionUs + durationUsUnSpeed;
        this.speed = speed;
    }

    public long getStartPositionUs() {
        return startPositionUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /**
     * This is the only field besides the other setters' targets that can change after
     * construction. Builders copy the layer's transformer here, which may be null.
     */
    public void setPcmTransformer(FPcmTransformer pcmTransformer) {
        this.pcmTransformer = pcmTransformer;
    }

    public long getDurationUsUnSpeed() {
        return durationUsUnSpeed;
    }

    public long getEndPositionUs() {
        return endPositionUs;
    }

    public long getEndPositionUsUnSpeed() {
        return endPositionUsUnSpeed;
    }

    public FPcmTransformer getPcmTransformer() {
        return pcmTransformer;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getSampleStreamId() {
        return sampleStreamId;
    }

    public float getSpeed() {
        return speed;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "type=" + type +
                ", mediaPath='" + mediaPath + '\'' +
                ", sampleStreamId=" + sampleStreamId +
                ", startPositionUs=" + startPositionUs +
                ", endPositionUs=" + endPositionUs +
                ", durationUs=" + durationUs +
                ", endPositionUsUnSpeed=" + endPositionUsUnSpeed +
                ", durationUsUnSpeed=" + durationUsUnSpeed +
                ", speed=" + speed +
                '}';
    }
}
