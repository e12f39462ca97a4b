/*
 * Adapts a CustomExoPlayer to PlayerExtension for one audio segment. setDataSource builds a
 * progressive source, optionally clipped, or a silence source. It prepares the player, applies the
 * segment speed, stores totalDuration in milliseconds and calls onPrepared. Callers see timeline
 * time, which is media time divided by the segment speed; seekTo multiplies back. The end state is
 * reported as completion, item transitions go to the overridable onMediaItemChanged, and each PCM
 * buffer passes through the overridable renderPcm.
 */
package com.syvitia.video.framework.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.syvitia.video.core.player.exoplayer.CustomExoPlayer;
import com.syvitia.video.core.player.exoplayer.PcmMetadataListener;

import java.io.IOException;

import vdeg.framework.MediaSegment;
import vdeg.framework.PlayerCallback;
import vdeg.framework.PlayerExtension;

public class AudioExoPlayer implements PlayerExtension {

    public String TAG = AudioExoPlayer.class.getSimpleName();
    public CustomExoPlayer player = null;
    /**
     * Milliseconds taken from the segment's getDurationUs. seekTo clamps to this value.
     */
    public long totalDuration;

    public PlayerCallback listener;
    /**
     * Set only by release(). isReleased also reports true when player is null.
     */
    private boolean released = false;

    private MediaSegment mediaConfig;

    public AudioExoPlayer(Context context) {
        player = new CustomExoPlayer(context);
        // Both listeners are attached once here, and release() removes only eventListener.
        player.addListener(eventListener);
        player.setPcmMetadataListener(pcmListener);
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }
        player.removeListener(eventListener);
        player.release();
        released = true;
    }

    @Override
    public float getSpeed() {
        // There is no null check here, and setSpeed calls this only after its own guard.
        return player.getPlaybackParameters().speed;
    }

    @Override
    public void setSpeed(float speed) {
        if (player == null) {
            return;
        }
        // Exact float comparison skips rebuilding playback parameters when the speed is unchanged.
        if (getSpeed() == speed) {
            return;
        }
        player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public void seekTo(long time) {
        if (player == null) {
            return;
        }
        // Only the upper bound is clamped, so a negative time is passed on unchanged.
        if (time > totalDuration) {
            time = totalDuration;
        }
        // This needs setDataSource to have run, because mediaConfig is used unchecked. For
        // example, time 2000 at speed 2 seeks to media position 4000.
        final long position = (long) (time * mediaConfig.getSpeed());
        player.seekTo(position);
    }

    @Override
    public void setDataSource(Context context, MediaSegment mediaSegment) throws IOException {
        mediaConfig = mediaSegment;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "ua");
        // For any other type the segment is stored, but nothing is prepared and onPrepared is not
        // called.
        if (mediaSegment.getType() == 3) {
            if (!TextUtils.isEmpty(mediaSegment.getMediaPath())) {
                BaseMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mediaSegment.getMediaPath()));
                // A start of 0 or more clips playback to start..end in microseconds. A negative
                // start plays the whole file.
                if (mediaSegment.getStartPositionUs() >= 0) {
                    ClippingMediaSource clippingMediaSource = new ClippingMediaSource(audioSource, mediaSegment.getStartPositionUs(), mediaSegment.getEndPositionUs());
                    player.prepare(clippingMediaSource);
                } else {
                    player.prepare(audioSource);
                }
            } else {
                // An empty path plays silence lasting getDurationUsUnSpeed microseconds.
                SilenceMediaSource silenceMediaSource = new SilenceMediaSource(mediaSegment.getDurationUsUnSpeed());
                player.prepare(silenceMediaSource);
            }


            setSpeed(mediaSegment.getSpeed());

            if (mediaSegment.getPcmTransformer() != null) {
                // The transform flag is only switched on here, never off.
                pcmListener.setOpenTransform(true);
            }
            // For example, 5,000,000 microseconds become 5000 milliseconds.
            this.totalDuration = mediaSegment.getDurationUs() / 1000;

            // onPrepared fires synchronously inside this call, so the listener must be set
            // beforehand to receive it.
            if (listener != null) {
                listener.onPrepared();
            }
        }
    }

    @Override
    public void setListener(PlayerCallback listener) {
        // After release a new listener is ignored and the old one stays.
        if (isReleased()) {
            return;
        }
        this.listener = listener;
    }

    @Override
    public void setLooping(boolean looping) {
        if (player == null) {
            return;
        }
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public long getCurrentPosition() {
        if (player == null) {
            return -1;
        }
        // This is the inverse of seekTo: media position 4000 at speed 2 reports 2000.
        return (long) (player.getCurrentPosition() / mediaConfig.getSpeed());
    }

    @Override
    public void stop() {
        if (player == null) {
            return;
        }
        player.stop();
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(false);
    }

    @Override
    public boolean isEnded() {
        if (player == null) {
            return false;
        }
        // True when playback reached STATE_ENDED.
        return player.getPlaybackState() == Player.STATE_ENDED;
    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(true);
    }

    @Override
    public long getDuration() {
        if (player == null) {
            return -1L;
        }
        // The player's own duration divided by speed, like getCurrentPosition.
        final long duration = player.getDuration();
        // An unknown (negative) duration or a missing segment returns the raw value unscaled.
        return duration < 0 || mediaConfig == null ? duration : (long) (duration / mediaConfig.getSpeed());
    }

    public boolean isReleased() {
        return player == null || released;
    }

    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only the end state is forwarded, and every other state change is ignored.
            if (playbackState == Player.STATE_ENDED) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        }

        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            onMediaItemChanged(mediaItem, reason);
        }
    };

    /**
     * MediaItem切换回调
     *
     * @param mediaItem 目标的MediaItem
     * @param reason    切换的原因
     */
    public void onMediaItemChanged(MediaItem mediaItem, int reason) {

    }

    /**
     * This runs for each PCM buffer about to be rendered. After release the data passes through
     * untouched.
     */
    public final PcmMetadataListener pcmListener = new PcmMetadataListener() {
        @Override
        public byte[] onPcmAboutToBeRendered(byte[] pcmData, long presentationTimeUs, int sampleStreamId) {
            if (isReleased()) {
                return pcmData;
            }
            return renderPcm(pcmData, presentationTimeUs, sampleStreamId);
        }
    };

    /**
     * The single-segment version ignores sampleStreamId and uses the transformer of the only
     * segment, or else returns the input unchanged.
     */
    public byte[] renderPcm(byte[] pcmData, long presentationTimeUs, int sampleStreamId) {
        if (mediaConfig != null && mediaConfig.getPcmTransformer() != null) {
            return mediaConfig.getPcmTransformer().onRender(pcmData, presentationTimeUs);
        }
        return pcmData;
    }
}
