/*
 * Mutable holder for one MediaSegment; AudioPlayer wraps each audio segment in one.
 */
package vdeg.framework;

public class PlayInfoAudioItem {
  private MediaSegment mediaInfo;

  public MediaSegment getMediaInfo() {
    return mediaInfo;
  }

  public void setMediaInfo(MediaSegment mediaInfo) {
    this.mediaInfo = mediaInfo;
  }

  @Override
  public String toString() {
    return "PlayInfoAudioItem{" +
        "mediaInfo=" + mediaInfo +
        '}';
  }
}
