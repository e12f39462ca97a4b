/*
 * Adapts a custom ExoPlayer instance to the SurfacePlayer interface for one media segment,
 * converting between segment time and player time by the segment's start offset and speed.
 * setDataSource builds a progressive source (optionally clipped) for URI segments, or a silent or
 * empty clip for any other type, then prepares the player and reports onPrepared. seekTo, the
 * delayed handler message and the player event listener share playbackState and
 * pendingSeekPosition: a burst of seeks collapses to the latest target. Frame and PCM callbacks
 * from the player pass through toMediaPosition and processPcm, which subclasses override.
 */
package com.syvitia.video.framework.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.syvitia.android.exoplayer2.source.SampleStreamId;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.syvitia.video.core.player.exoplayer.CustomExoPlayer;
import com.syvitia.video.core.player.exoplayer.FrameMetadataListener;
import com.syvitia.video.core.player.exoplayer.PcmMetadataListener;
import com.syvitia.video.framework.R;

import java.io.IOException;

import vdeg.framework.FrameCallback;
import vdeg.framework.MediaSegment;
import vdeg.framework.PlayerCallback;
import vdeg.framework.SurfacePlayer;

public class VideoExoPlayer implements SurfacePlayer {

    /**
     * Returned by the position getters when there is no player or media, and stored in
     * pendingSeekPosition to mean no seek is waiting.
     */
    public static final long NO_POSITION = -1;

    public static final int SEEK_DELAY_MS = 200;
    /**
     * These three values are the only ones playbackState is set to besides its initial -1;
     * STATE_READY marks that a seek was just issued and no player state change has arrived since.
     */
    public static final int STATE_PLAYING = 0x1;
    public static final int STATE_PAUSED = 0x2;
    public static final int STATE_READY = 0x3;
    public static final int SOURCE_TYPE_URI = 1;

    public static final int MSG_SEEK_UPDATE = 1;

    public CustomExoPlayer player;
    private MediaSegment mediaInfo;
    /**
     * Holds getDurationUs() divided by 1000 (5,000,000 becomes 5000); seekToPosition clamps
     * targets to it and getDuration returns it.
     */
    public long durationSeconds;
    private FrameMetadataListener frameMetadataListener;
    private FrameCallback frameListener;
    public PlayerCallback playerListener;
    public String logTag = VideoExoPlayer.class.getSimpleName();

    public long seekOffset = 0;
    /**
     * The initial -1 is neither STATE_READY value, so the first seekTo is issued at once.
     */
    public int playbackState = -1;
    public long pendingSeekPosition = NO_POSITION;
    /**
     * If no player state change arrives within SEEK_DELAY_MS, this leaves the seek window so the
     * next seekTo goes straight through, and applies the latest deferred target, as a state change
     * would.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        // Returning false lets the Handler's own handleMessage run as well after this callback.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SEEK_UPDATE) {
                playbackState = STATE_PLAYING;
                if (pendingSeekPosition != NO_POSITION) {
                    seekToPosition(pendingSeekPosition);
                }
            }
            return false;
        }
    });
    private boolean released = false;

    /**
     * The listener fields used here are field initializers, which run before this body, so neither
     * is null yet.
     */
    public VideoExoPlayer(Context appContext) {
        player = new CustomExoPlayer(appContext);
        player.addListener(playerEventListener);
        player.setPcmMetadataListener(pcmListener);
    }

    @Override
    public FrameCallback getFrameCallback() {
        return frameListener;
    }

    /**
     * Subtracts the clip start and divides by speed: start 2,000,000, position 6,000,000 and speed
     * 2 give 2,000,000.
     */
    public long toMediaPosition(long timelinePositionUs, int windowIndex) {
        // only for single stream mode
        if (mediaInfo != null) {
            return (long) ((timelinePositionUs - mediaInfo.getStartPositionUs()) / mediaInfo.getSpeed());
        } else {
            return NO_POSITION;
        }
    }

    @Override
    public void release() {
        // Once released is set, isInvalid makes nearly every public method return early, so a
        // second release does nothing.
        if (isInvalid()) {
            return;
        }
        player.removeListener(playerEventListener);
        player.clearVideoSurface();
        player.release();
        released = true;
    }

    @Override
    public void setSpeed(float speed) {
        if (isInvalid()) {
            return;
        }
        // Skips building new playback parameters when the speed is unchanged; setDataSource calls
        // this on every load.
        if (getSpeed() == speed) {
            return;
        }
        player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public void seekTo(long msec) {
        if (isInvalid()) {
            return;
        }
        // While the window is open each call overwrites the target and restarts the 200 ms timer,
        // so three quick seeks end in one seek to the last value.
        if (playbackState == STATE_READY) {
            // a seek is still in progress: remember the target and defer
            pendingSeekPosition = msec;
            handler.removeMessages(MSG_SEEK_UPDATE);
            handler.sendEmptyMessageDelayed(MSG_SEEK_UPDATE, SEEK_DELAY_MS);
        } else {
            handler.removeMessages(MSG_SEEK_UPDATE);
            pendingSeekPosition = NO_POSITION;
            seekToPosition(msec);
            // Opens the window only after the seek is issued; the next player state change or the
            // timer closes it.
            playbackState = STATE_READY;
        }
    }

    @Override
    public void setDataSource(Context context, MediaSegment info) throws IOException {
        if (isInvalid()) {
            return;
        }
        // Stored before the source is built because toMediaPosition, seekToPosition,
        // getCurrentPosition and processPcm all read it.
        this.mediaInfo = info;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "ua");

        BaseMediaSource source = null;
        if (info.getType() == SOURCE_TYPE_URI) {
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(info.getMediaPath()));
            // Tags the single source with stream id 1.
            SampleStreamId.set(mediaSource, 1);

            // A negative start means the whole file plays without clipping; otherwise it is
            // clipped between the start and getEndPositionUsUnSpeed.
            if (info.getStartPositionUs() < 0) {
                source = mediaSource;
            } else {
                source = new ClippingMediaSource(mediaSource, info.getStartPositionUs(), info.getEndPositionUsUnSpeed(), false, false, false);
            }
        } else {
            // Opening the raw resource only checks that the empty clip exists; a failed open sets
            // uri to null, which forces the silence branch below.
            RawResourceDataSource dataSource = new RawResourceDataSource(context);
            Uri uri = RawResourceDataSource.buildRawResourceUri(R.raw.empty);
            DataSpec dataSpec = new DataSpec(uri);
            try {
                dataSource.open(dataSpec);
            } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                uri = null;
                e.printStackTrace();
            } finally {
                dataSource.close();
            }
            // long durations or a missing empty clip fall back to generated silence
            if (info.getDurationUsUnSpeed() > 35000000L || uri == null) {
                SilenceMediaSource silenceMediaSource = new SilenceMediaSource(info.getDurationUsUnSpeed());
                SampleStreamId.set(silenceMediaSource, 1);
                source = silenceMediaSource;
            } else {
                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(uri);
                SampleStreamId.set(mediaSource, 1);
                source = new ClippingMediaSource(mediaSource, 0, info.getDurationUsUnSpeed(), false, false, false);
            }
        }
        player.prepare(source);
        // Speed is applied after prepare, so positions scale by the segment speed from the start.
        setSpeed(info.getSpeed());
        if (info.getPcmTransformer() != null) {
            pcmListener.setOpenTransform(true);
        }
        // The duration is set only after prepare has been called, so onPrepared below already sees
        // the new value.
        durationSeconds = info.getDurationUs();
        durationSeconds /= 1000;
        if (playerListener != null) {
            playerListener.onPrepared();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (isInvalid()) {
            return;
        }
        player.setVideoSurface(surface);
    }

    public void onMediaItemChanged(MediaItem mediaItem, int reason) {

    }

    private final Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            onMediaItemChanged(mediaItem, reason);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The method parameter shadows the field, so the field is reached through
            // VideoExoPlayer.this; any state change closes an open seek window and replays a
            // deferred target.
            if (VideoExoPlayer.this.playbackState == STATE_READY) {
                handler.removeMessages(MSG_SEEK_UPDATE);
                VideoExoPlayer.this.playbackState = playWhenReady ? STATE_PLAYING : STATE_PAUSED;
                if (pendingSeekPosition != NO_POSITION) {
                    seekToPosition(pendingSeekPosition);
                }
            }

            // This compares the ExoPlayer state passed in, not this class's field.
            if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                if (playerListener != null) {
                    playerListener.onCompletion();
                }
            }
        }
    };

    @Override
    public void setFrameCallback(FrameCallback callback) {
        if (isInvalid()) {
            return;
        }
        if (callback != null) {
            frameListener = callback;
            // Presentation times are mapped through toMediaPosition before reaching the callback,
            // so the wrapper's override applies here too; the callback's third argument is true
            // when the format is null.
            frameMetadataListener = new FrameMetadataListener() {

                @Override
                public void onFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, @Nullable Format format, int windowIndex) {
                    long mediaTimeUs = toMediaPosition(presentationTimeUs, windowIndex);
                    callback.onFrame(mediaTimeUs, releaseTimeNs, format == null, windowIndex);
                }
            };
            player.setFrameMetadataListener(frameMetadataListener);
        } else {
            frameListener = null;
            // A null callback detaches the current frame listener, if one was set.
            if (frameMetadataListener != null) {
                player.clearFrameMetadataListener(frameMetadataListener);
                frameMetadataListener = null;
            }
        }
    }

    @Override
    public void setListener(PlayerCallback listener) {
        if (isInvalid()) {
            return;
        }
        playerListener = listener;
    }

    @Override
    public void setLooping(boolean looping) {
        if (isInvalid()) {
            return;
        }
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    /**
     * Sends PCM through the segment's transformer when one exists; otherwise returns the buffer
     * unchanged.
     */
    public byte[] processPcm(byte[] pcmData, long timestamp, int windowIndex) {
        if (mediaInfo != null && mediaInfo.getPcmTransformer() != null) {
            return mediaInfo.getPcmTransformer().onRender(pcmData, timestamp);
        } else {
            return pcmData;
        }
    }

    /**
     * Registered with the player in the constructor; after release it returns buffers unchanged.
     */
    public final PcmMetadataListener pcmListener = new PcmMetadataListener() {
        @Override
        public byte[] onPcmAboutToBeRendered(byte[] pcmData, long timeStampMs, int windowIndex) {
            if (!isInvalid()) {
                return processPcm(pcmData, timeStampMs, windowIndex);
            }
            return pcmData;
        }
    };

    @Override
    public void stop() {
        if (isInvalid()) {
            return;
        }
        player.stop();
    }

    public void seekToPosition(long msec) {
        // Requires setDataSource to have run, because it reads mediaInfo's speed; with 5000 as
        // duration, 7000 clamps to 5000, and speed 2 seeks the player to 10000.
        long ms = msec > durationSeconds ? durationSeconds : msec;
        long mediaTimeUs = (long) (ms * mediaInfo.getSpeed());
        player.seekTo(mediaTimeUs);
    }

    @Override
    public long getCurrentPosition() {
        if (isInvalid() || mediaInfo == null) {
            return NO_POSITION;
        }
        // Dividing by speed undoes the scaling in seekToPosition, so at speed 2 a player position
        // of 10000 reads as 5000.
        return (long) (player.getCurrentPosition() / mediaInfo.getSpeed());
    }

    @Override
    public boolean isPlaying() {
        if (isInvalid()) {
            return false;
        }
        // True only while play is requested and the player is ready; buffering or an ended state
        // gives false.
        boolean result = player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
        return result;
    }

    @Override
    public void pause() {
        if (isInvalid()) {
            return;
        }
        player.setPlayWhenReady(false);
    }

    @Override
    public boolean isEnded() {
        if (isInvalid()) {
            return false;
        }
        boolean result = player.getPlaybackState() == Player.STATE_ENDED;
        return result;
    }

    @Override
    public void start() {
        if (isInvalid()) {
            return;
        }
        player.setPlayWhenReady(true);
    }

    @Override
    public long getDuration() {
        if (isInvalid()) {
            return NO_POSITION;
        }
        return durationSeconds;
    }

    @Override
    public float getSpeed() {
        return player.getPlaybackParameters().speed;
    }

    public boolean isInvalid() {
        return player == null || released;
    }
}
