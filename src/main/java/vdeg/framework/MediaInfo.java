/*
 * Immutable description of one media piece: a type constant, a file path, a stream id, start and
 * end positions in microseconds and a volume, with duration derived as end minus start.
 */
package vdeg.framework;

public class MediaInfo {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    private final int type;
    private final String mediaPath;
    private final long durationUs;
    private final long startPositionUs;
    private final long endPositionUs;
    private final float volume;
    private int streamId = 0;

    /**
     * The duration argument becomes the end position with a start of 0: (TYPE_AUDIO, p, 0,
     * 5,000,000) gives start 0, end 5,000,000 and duration 5,000,000; volume defaults to 1.0.
     */
    public MediaInfo(int type, String mediaPath, int streamId, long durationUs) {
        this(type, mediaPath, streamId, 0, durationUs, 1.0f);
    }

    /**
     * The last argument picks the overload: a float selects this volume form, while an int or long
     * selects the start/end form below, because long is the more specific type.
     */
    public MediaInfo(int type, String mediaPath, int streamId, long durationUs, float volume) {
        this(type, mediaPath, streamId, 0, durationUs, volume);
    }

    public MediaInfo(int type, String mediaPath, int streamId, long startPositionUs, long endPositionUs) {
        this(type, mediaPath, streamId, startPositionUs, endPositionUs, 1.0f);
    }

    public MediaInfo(int type, String mediaPath, int streamId, long startPositionUs, long endPositionUs, float volume) {
        this.type = type;
        this.mediaPath = mediaPath;
        this.streamId = streamId;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
        // Computed once here; an end before the start yields a negative duration.
        this.durationUs = endPositionUs - startPositionUs;
        this.volume = volume;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public long getEndPositionUs() {
        return endPositionUs;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getStreamId() {
        return streamId;
    }

    public int getType() {
        return type;
    }

    public long getStartPositionUs() {
        return startPositionUs;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "type=" + type +
                ", mediaPath='" + mediaPath + '\'' +
                ", sampleStreamId=" + streamId +
                ", startPositionUs=" + startPositionUs +
                ", endPositionUs=" + endPositionUs +
                ", durationUs=" + durationUs +
                ", volume=" + volume +
                '}';
    }
}
