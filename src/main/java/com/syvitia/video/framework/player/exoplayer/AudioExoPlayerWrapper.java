/*
 * Extends AudioExoPlayer to play a list of audio segments back to back as one timeline through a
 * ConcatenatingMediaSource. Each type-3 segment becomes one item whose media id is its sample
 * stream id, and its duration adds to totalDuration. seekTo maps a global time to an item index
 * and media position, and getCurrentPosition maps back through toGlobalPosition, with each
 * segment's speed scaling its own span. On an item change the media id selects the segment whose
 * speed is applied, and PCM goes to the transformer of the segment with the matching stream id.
 */
package com.syvitia.video.framework.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitia.android.exoplayer2.source.SampleStreamId;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vdeg.framework.MediaSegment;
import vdeg.framework.MultiSourcePlayer;

public class AudioExoPlayerWrapper extends AudioExoPlayer implements MultiSourcePlayer {

    private List<MediaSegment> sources;

    public AudioExoPlayerWrapper(Context context) {
        super(context);
    }


    @Override
    public void seekTo(long time) {
        if (player == null || sources == null || sources.size() == 0) {
            return;
        }
        // Trace with segments of 3000 ms and 2000 ms, the second at speed 2, and time 4000. The
        // first ends at 3000, which is below 4000, so the start moves to 3000. The second ends at
        // 5000, which is at least 4000, so the index is 1 and the media position is (4000 - 3000)
        // * 2 = 2000.
        time = time > totalDuration ? totalDuration : time;
        int targetWindowIndex = 0;
        long mediaPosition = 0L;
        int i = 0;
        long startPosition = 0L;
        while (i < sources.size()) {
            MediaSegment segment = sources.get(i);
            long endTime = startPosition + segment.getDurationUs() / 1000;
            // 未找到时停在最后一个片段
            targetWindowIndex = i;
            // Because the test is >=, a time exactly on a boundary resolves to the end of the
            // earlier segment.
            if (endTime >= time) {
                mediaPosition = (long) ((time - startPosition) * segment.getSpeed());
                break;
            }
            startPosition = endTime;
            i++;
        }

        // If no segment reaches the time, mediaPosition stays 0, so the seek lands at the start of
        // the last segment.
        player.seekTo(targetWindowIndex, mediaPosition);
    }

    @Override
    public void setDataSources(Context context, List<MediaSegment> segments) throws IOException {

        // appendTrack sums microseconds into totalDuration, which is converted to milliseconds
        // only after all segments are appended.
        totalDuration = 0;
        // The list is kept by reference, so later changes by the caller shift the index lookups in
        // seekTo and toGlobalPosition.
        this.sources = segments;

        // An empty list prepares nothing, sends no onPrepared and leaves totalDuration at 0.
        if (sources.size() > 0) {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "ua");
            ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(
                    /* isAtomic= */ true, new MediaSource[0]);
            for (MediaSegment mediaSegment : segments) {
                appendTrack(mediaSegment, mediaSegment.getSampleStreamId(), concatenatingMediaSource, dataSourceFactory);
            }
            MediaSegment start = sources.get(0);
            // The first segment's speed is set up front. Later segments switch it in
            // onMediaItemChanged.
            setSpeed(start.getSpeed());

            totalDuration = totalDuration / 1000;


            player.prepare(concatenatingMediaSource);

            if (listener != null) {
                listener.onPrepared();
            }
        }
    }

    @Override
    public void setDataSource(Context context, MediaSegment mediaSegment) throws IOException {
        // A single segment goes through the list path so that sources, seeking and PCM routing
        // behave the same.
        ArrayList<MediaSegment> list = new ArrayList<>();
        list.add(mediaSegment);
        setDataSources(context, list);
    }

    private void appendTrack(MediaSegment info, int streamId, ConcatenatingMediaSource concatenatingMediaSource,
                             DefaultDataSourceFactory dataSourceFactory) {
        if (info.getType() == 3) {
            if (!TextUtils.isEmpty(info.getMediaPath())) {
                // The media id is the stream id as text, and onMediaItemChanged matches segments
                // on it.
                MediaItem audioItem = new MediaItem.Builder().setMediaId(String.valueOf(info.getSampleStreamId())).setUri(Uri.parse(info.getMediaPath())).build();
                ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(audioItem);
                // renderPcm matches segments against the sampleStreamId it receives, so the same
                // stream id is attached to the source here.
                SampleStreamId.set(audioSource, streamId);

                if (info.getStartPositionUs() >= 0) {
                    ClippingMediaSource clippingMediaSource = new ClippingMediaSource(audioSource, info.getStartPositionUs(), info.getEndPositionUs(), false, false, false);
                    concatenatingMediaSource.addMediaSource(clippingMediaSource);
                } else {
                    concatenatingMediaSource.addMediaSource(audioSource);
                }
            } else {
                SilenceMediaSource silenceMediaSource = new SilenceMediaSource(info.getDurationUsUnSpeed());
                SampleStreamId.set(silenceMediaSource, streamId);
                concatenatingMediaSource.addMediaSource(silenceMediaSource);
            }

            // Silence segments count too, in microseconds. Segments of other types add nothing.
            totalDuration = totalDuration + info.getDurationUs();
        }


        // This is checked for every segment regardless of type, so any transformer switches the
        // flag on.
        if (info.getPcmTransformer() != null) {
            pcmListener.setOpenTransform(true);
        }
    }


    @Override
    public void onMediaItemChanged(MediaItem mediaItem, int reason) {

        // A null item or an empty id falls back to speed 1.
        float newSpeed = 1.f;
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.mediaId)) {
            boolean matched = false;
            for (MediaSegment mediaSegment : sources) {
                if (String.valueOf(mediaSegment.getSampleStreamId()).equals(mediaItem.mediaId) && mediaSegment.getType() == 3) {
                    newSpeed = mediaSegment.getSpeed();
                    matched = true;
                    break;
                }
            }
            // 没有匹配的片段时保持当前速度
            if (!matched) {
                return;
            }
        }
        setSpeed(newSpeed);
    }

    @Override
    public byte[] renderPcm(byte[] pcmData, long presentationTimeUs, int sampleStreamId) {


        // The first segment with a matching stream id and a transformer wins. Otherwise the data
        // passes through unchanged.
        if (sources != null && sources.size() != 0) {
            for (MediaSegment mediaSegment : sources) {
                if (sampleStreamId == mediaSegment.getSampleStreamId() && mediaSegment.getPcmTransformer() != null) {
                    return mediaSegment.getPcmTransformer().onRender(pcmData, presentationTimeUs);
                }
            }
        }
        return pcmData;
    }


    /**
     * This is the inverse of seekTo. For example, window 1 with media time 2000 at speed 2 gives
     * 3000 + 1000 = 4000. windowIndex must be below sources.size(), or the final lookup throws.
     */
    public long toGlobalPosition(long mediaTime, int windowIndex) {
        long base = 0;
        for (int i = 0; i < sources.size(); i++) {
            if (i >= windowIndex) {
                break;
            }
            base = base + sources.get(i).getDurationUs() / 1000;
        }
        return base + (long) (mediaTime / sources.get(windowIndex).getSpeed());
    }

    @Override
    public long getCurrentPosition() {
        if (player == null || sources == null || sources.size() == 0) {
            return 0;
        }

        // The current period index is used as the window index into sources.
        int currentWindowIndex = player.getCurrentPeriodIndex();
        long mediaTime = player.getCurrentPosition();
        return toGlobalPosition(mediaTime, currentWindowIndex);
    }
}
