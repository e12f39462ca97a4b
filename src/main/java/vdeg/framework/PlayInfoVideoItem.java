/*
 * Mutable holder for a single MediaSegment, whose toString embeds the segment's own string form.
 */
package vdeg.framework;

public class PlayInfoVideoItem {
    private MediaSegment mediaInfo;

    public MediaSegment getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaSegment mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public String toString() {
        return "PlayInfoVideoItem{" +
                "mediaInfo=" + mediaInfo +
                '}';
    }
}
