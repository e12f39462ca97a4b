/*
 * Callback that CustomExoPlayer passes to video and audio renderers. Its single method takes a
 * frame's presentation time, release time in nanoseconds, format and stream id.
 */
package com.syvitia.video.core.player.exoplayer;

import com.google.android.exoplayer2.Format;

/**
 * Describe: 视频帧转场监听类
 *
 */
public interface FrameMetadataListener {
    void onFrameAboutToBeRendered(long presentationTimeUs,
                                  long releaseTimeNs,
                                  Format format,
                                  int sampleStreamId);
}
