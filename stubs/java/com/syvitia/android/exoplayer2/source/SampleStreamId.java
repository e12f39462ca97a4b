package com.syvitia.android.exoplayer2.source;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the ExoPlayer fork's MediaSource.setSampleStreamId/getSampleStreamId (real ExoPlayer
 * 2.14 sources have no such field): it keeps the stream id of each source.
 */
public final class SampleStreamId {

    private static final Map<MediaSource, Integer> IDS = new WeakHashMap<>();

    public static synchronized void set(MediaSource source, int id) {
        IDS.put(source, id);
    }

}
