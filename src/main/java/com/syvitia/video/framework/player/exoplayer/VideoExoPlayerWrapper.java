/*
 * Plays a list of media segments back to back through one concatenating ExoPlayer source and
 * presents them as a single timeline. Each segment's position, duration and speed are summed in
 * list order to map between timeline milliseconds and a (window, offset) pair: seekToPosition maps
 * forward and getCurrentPosition maps back through toConcatenatedPosition. Segments are keyed by
 * their sample stream id, which tags each source, becomes the URI items' media id for speed
 * changes on transition, and is matched against the window index to pick a PCM transformer.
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
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.syvitia.video.framework.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vdeg.framework.MediaSegment;
import vdeg.framework.SurfaceMultiSourcePlayer;
import vdeg.framework.TimelineUtils;

/**
 * 序列化 视频、图片数据
 */
public class VideoExoPlayerWrapper extends VideoExoPlayer implements SurfaceMultiSourcePlayer {

    /**
     * The segment list in playback order; every mapping below indexes into it, so it must match
     * the order sources were added.
     */
    private List<MediaSegment> mediaInfoList;

    public VideoExoPlayerWrapper(Context context) {
        super(context);
        logTag = VideoExoPlayerWrapper.class.getSimpleName();
    }

    /**
     * Without a list there is nothing to locate in, so -1 is returned.
     */
    @Override
    public long toMediaPosition(long timelinePositionUs, int windowIndex) {
        if (mediaInfoList != null) {
            return TimelineUtils.locateInStream(mediaInfoList, timelinePositionUs, windowIndex);
        } else {
            return -1;
        }
    }

    @Override
    public void seekTo(long msec) {
        if (isInvalid()) {
            return;
        }
        // The same seek throttle as the base class, except that nothing happens until a non-empty
        // list has been loaded.
        if (mediaInfoList == null || mediaInfoList.size() == 0) {
            return;
        }
        if (playbackState == STATE_READY) {
            // a seek is still in progress: remember the target and defer
            pendingSeekPosition = msec;
            handler.removeMessages(MSG_SEEK_UPDATE);
            handler.sendEmptyMessageDelayed(MSG_SEEK_UPDATE, SEEK_DELAY_MS);
        } else {
            handler.removeMessages(MSG_SEEK_UPDATE);
            pendingSeekPosition = NO_POSITION;
            seekToPosition(msec);
            playbackState = STATE_READY;
        }
    }

    @Override
    public void setDataSources(Context context, List<MediaSegment> mediaList) throws IOException {
        if (isInvalid()) {
            return;
        }
        // Reset first so an empty list leaves the duration at 0.
        durationSeconds = 0;
        this.mediaInfoList = mediaList;
        if (mediaList.size() > 0) {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "ua");

            // Built only when the list has at least one segment; an empty list leaves the player
            // untouched and sends no onPrepared.
            ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(true);

            for (MediaSegment info : mediaList) {
                appendMediaSource(context, info, info.getSampleStreamId(), concatenatingMediaSource, dataSourceFactory);
                // Durations are summed, then divided by 1000 once below: 4,000,000 and 6,000,000
                // give 10000.
                durationSeconds += info.getDurationUs();
            }
            // The first segment's speed applies at start; onMediaItemChanged updates it at later
            // transitions.
            setSpeed(mediaInfoList.get(0).getSpeed());
            durationSeconds /= 1000;
            player.prepare(concatenatingMediaSource);
            if (playerListener != null) {
                playerListener.onPrepared();
            }
        }
    }

    private void appendMediaSource(Context context, MediaSegment info, int id, ConcatenatingMediaSource concatenatingMediaSource, DefaultDataSourceFactory dataSourceFactory) {
        if (info.getType() == SOURCE_TYPE_URI) {
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            // The media id is the stream id as a string, which onMediaItemChanged matches to find
            // this segment's speed.
            MediaItem mediaItem1 = new MediaItem.Builder().setMediaId(String.valueOf(info.getSampleStreamId())).setUri(Uri.parse(info.getMediaPath())).build();
            ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(mediaItem1);
            SampleStreamId.set(mediaSource, id);

            if (info.getStartPositionUs() < 0) {
                concatenatingMediaSource.addMediaSource(mediaSource);
            } else {
                MediaSource source = new ClippingMediaSource(mediaSource, info.getStartPositionUs(), info.getEndPositionUsUnSpeed(), false, false, true);
                concatenatingMediaSource.addMediaSource(source);
            }
        } else {
            // Non-URI segments get the raw empty clip cut to the segment length, or generated
            // silence, both tagged with the segment's id.
            RawResourceDataSource dataSource = new RawResourceDataSource(context);
            Uri uri = RawResourceDataSource.buildRawResourceUri(R.raw.empty);
            DataSpec dataSpec = new DataSpec(uri);
            try {
                dataSource.open(dataSpec);
            } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                uri = null;
                e.printStackTrace();
            } finally {
                try {
                    dataSource.close();
                } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                    e.printStackTrace();
                }
            }
            // long durations or a missing empty clip fall back to generated silence
            if (info.getDurationUsUnSpeed() > 35000000L || uri == null) {
                SilenceMediaSource silenceMediaSource = new SilenceMediaSource(info.getDurationUsUnSpeed());
                SampleStreamId.set(silenceMediaSource, id);
                concatenatingMediaSource.addMediaSource(silenceMediaSource);
            } else {
                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(uri);
                SampleStreamId.set(mediaSource, id);
                MediaSource source = new ClippingMediaSource(mediaSource, 0, info.getDurationUsUnSpeed(), false, false, false);
                concatenatingMediaSource.addMediaSource(source);
            }
        }
        // The transform flag is switched on once any segment has a transformer and is not switched
        // off here.
        if (info.getPcmTransformer() != null) {
            pcmListener.setOpenTransform(true);
        }
    }

    @Override
    public void setDataSource(Context context, MediaSegment mediaInfo) throws IOException {
        // A single segment is loaded as a one-item list, so all mapping goes through the list
        // code.
        ArrayList<MediaSegment> mediaList = new ArrayList<>();
        mediaList.add(mediaInfo);
        setDataSources(context, mediaList);
    }

    @Override
    public void onMediaItemChanged(MediaItem mediaItem, int reason) {
        float speed = 1f;
        // A null item or empty media id resets speed to 1; an id matching no URI segment returns
        // and keeps the current speed.
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.mediaId)) {
            boolean matched = false;
            for (MediaSegment mediaSegment : mediaInfoList) {
                if (!String.valueOf(mediaSegment.getSampleStreamId()).equals(mediaItem.mediaId)) {
                    continue;
                }
                if (mediaSegment.getType() == SOURCE_TYPE_URI) {
                    speed = mediaSegment.getSpeed();
                    matched = true;
                    break;
                }
            }
            // no matching uri segment: keep the current speed
            if (!matched) {
                return;
            }
        }
        setSpeed(speed);
    }

    @Override
    public byte[] processPcm(byte[] pcmData, long timeStampMs, int windowIndex) {
        // The window index is compared to each segment's stream id, and the first match with a
        // transformer handles the buffer.
        if (mediaInfoList != null && mediaInfoList.size() != 0) {
            for (MediaSegment mediaSegment : mediaInfoList) {
                int pcmIndex = windowIndex;
                if (pcmIndex == mediaSegment.getSampleStreamId() && mediaSegment.getPcmTransformer() != null) {
                    return mediaSegment.getPcmTransformer().onRender(pcmData, timeStampMs);
                }
            }
        }
        return pcmData;
    }

    /**
     * Adds whole durations of the segments before periodIndex, then this segment's position
     * divided by its speed: durations 4000 and 6000, index 1, speed 2, position 3000 give 4000 +
     * 1500 = 5500; periodIndex must be within the list.
     */
    public long toConcatenatedPosition(long mediaPositionMs, int periodIndex) {
        long concatenatedPosition = 0;
        for (int i = 0; i < mediaInfoList.size(); i++) {
            if (i >= periodIndex) {
                break;
            }
            concatenatedPosition += mediaInfoList.get(i).getDurationUs() / 1000;
        }
        float speed = mediaInfoList.get(periodIndex).getSpeed();
        concatenatedPosition += (long) (mediaPositionMs / speed);
        return concatenatedPosition;
    }

    @Override
    public void seekToPosition(long msec) {

        long ms = 0;
        if (msec > durationSeconds ) {
            ms = durationSeconds;
        } else {
            ms = msec;
        }

        if (isInvalid() || mediaInfoList == null || mediaInfoList.size() == 0) {
            return;
        }
        long candidate = 0;
        int windowIndex = 0;
        long adjustedPosition = 0;
        // Picks the first segment whose running end reaches ms: durations 4000 and 6000, ms 5000
        // and second speed 2 give window 1, offset 2000; ms 4000 stays in window 0 at its end
        // because of >=. If no end reaches ms, the last window is used with offset 0.
        for (int index = 0; index < mediaInfoList.size(); index++) {
            MediaSegment mediaSegment = mediaInfoList.get(index);
            long duration = mediaSegment.getDurationUs() / 1000;
            if (candidate + duration >= ms) {
                windowIndex = index;
                adjustedPosition = (long) ((ms - candidate) * mediaSegment.getSpeed());
                break;
            } else {
                windowIndex = index;
            }
            candidate += duration;
        }
        player.seekTo(windowIndex, adjustedPosition);
    }

    @Override
    public long getCurrentPosition() {
        if (isInvalid()) {
            return 0;
        }
        if (mediaInfoList == null || mediaInfoList.size() == 0) {
            return 0;
        }
        // Returns 0 rather than NO_POSITION when invalid or empty; otherwise the player's period
        // and position are mapped back through toConcatenatedPosition.
        int windowIndex = player.getCurrentPeriodIndex();
        long currentPosition = player.getCurrentPosition();
        return toConcatenatedPosition(currentPosition, windowIndex);
    }
}
