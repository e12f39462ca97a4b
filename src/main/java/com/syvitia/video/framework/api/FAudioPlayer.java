package com.syvitia.video.framework.api;

import android.content.Context;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cylerix.core.wave.SoundFileTmp;
import com.syvitia.video.framework.api.layer.FMusicLayer;
import com.syvitia.video.framework.api.listener.ExportListener;
import com.syvitia.video.framework.api.model.AudioConfig;
import com.syvitia.video.framework.player.exoplayer.AudioPlayerGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vdeg.framework.AudioEncoder;
import vdeg.framework.MediaPlayerWrapper;
import vdeg.framework.MediaSegment;
import vdeg.framework.PlayerCallback;
import vdeg.framework.SequencePlayer;
import vdeg.framework.TimelineUtils;

/**
 * Plays and exports the music layers through a SequencePlayer. Call setMusicList and then build
 * before playing.
 */
public class FAudioPlayer {

    private static final String TAG = FAudioPlayer.class.getSimpleName();

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    public static final int WHAT_CODE_CORE_INTERNAL = -101;
    public static final int WHAT_EXPORT_CANCEL = -8;
    public static final int WHAT_INVALID_OPERATION = -2;
    public static final int WHAT_INVALID_PARAM = -4;

    private final SequencePlayer playbackEngine;

    private ArrayList<FMusicLayer> musicList;

    private FPreview.OnProgressListener progressListener;

    private FPreview.PlayerListener playerListener;

    private boolean playing = false;

    /**
     * The callback returns false and handles nothing itself. The handler is only used to run the
     * polling runnables on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });




    private final Context context;

    /**
     * Set by cancelExport, which also cancels the running encoder. It selects the result code.
     */
    private volatile boolean exportCancelled;

    private volatile AudioEncoder exportEncoder;



    public FAudioPlayer(Context context) {
        this.context = context;
        this.playbackEngine = new AudioPlayerGroup();
    }
    /**
     * useGroup true gives the same AudioPlayerGroup as the one-argument constructor. false uses
     * MediaPlayerWrapper.
     */
    public FAudioPlayer(Context context,boolean useGroup){
        this.context=context;
        if(useGroup)
            this.playbackEngine=new AudioPlayerGroup();
        else
            this.playbackEngine=new MediaPlayerWrapper();
    }


    /**
     * Does nothing while musicList is null. An IOException is only printed, so no listener hears
     * about the failure.
     */
    private void prepare() {
        if (musicList != null) {
            ArrayList<ArrayList<MediaSegment>> audioSegmentsList = TimelineUtils.buildMusicSegments(musicList);
            try {
                // The listener is registered before the sources are set, so a prepared callback
                // raised while loading is delivered.
                playbackEngine.setListener(new PlayerCallback() {
                    @Override
                    public void onCompletion() {
                        // Clearing the flag on completion lets the next start() run instead of
                        // returning early.
                        playing = false;
                        if (playerListener != null) {
                            playerListener.onPlayerCompletion();
                        }
                    }

                    @Override
                    public void onPrepared() {
                        if (playerListener != null) {
                            playerListener.onPlayerPrepared();
                        }
                    }
                });
                playbackEngine.setDataSources(context, audioSegmentsList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start playing
     */
    public final void start() {
        // Repeated calls while the flag is set return early, so only one polling loop runs at a
        // time.
        if (playing) {
            return;
        }

        playing = true;
        playbackEngine.start();

        startProgressPolling();
    }

    // Polls the engine every 50 ms for up to 2000 ms
    private void startProgressPolling() {
        // A one-element array, because the anonymous Runnable can only capture effectively final
        // locals.
        int[] mTotalTime = {0};
        final Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                final boolean ended = playbackEngine.isEnded();
                if (ended) {
                    playbackEngine.release();
                    playing = false;
                } else {
                    if (mTotalTime[0] < 2000) {
                        handler.postDelayed(this, 50);
                        mTotalTime[0] += 50;
                    } else {
                        playing = false;
                    }
                }
            }
        };
        handler.postDelayed(progressRunnable, 50);
    }

    /**
     * pause playing
     */
    public final void pause() {
        playing = false;
        playbackEngine.pause();
    }

    /**
     * Check whether is playing
     */
    public final boolean isPlaying() {
        // Reads the engine rather than the playing flag, so the two can disagree.
        return playbackEngine.isPlaying();
    }

    /**
     * Get current position
     *
     * @return current position
     */
    public final long getCurrentPosition() {
        return playbackEngine.getCurrentPosition();
    }

    /**
     * Seek to a specified position
     *
     * @param positionUs position
     */
    public final void seekTo(long positionUs) {
        playbackEngine.seekTo(positionUs);
    }

    public final ArrayList<FMusicLayer> getMusicList() {
        return musicList;
    }

    public final void setMusicList(ArrayList<FMusicLayer> musicList) {
        this.musicList = musicList;
    }

    public final void setOnProgressListener(FPreview.OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public final void setPlayerListener(FPreview.PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Get total duration
     */
    public final long getDuration() {
        return playbackEngine.getDuration();
    }

    /**
     * Stop playing
     */
    public final void stop() {
        playing = false;
        playbackEngine.pause();
    }


    /**
     * Pause, seek to the start and stop
     */
    public final void reset() {
        pause();
        seekTo(0);
        stop();
        playbackEngine.prepare();
    }

    /**
     * Build the player from the music list
     */
    public final void build() {
        prepare();
    }

    public interface CadenceTimeCallback {
        void onGetCadenceTime(List<Float> cadenceTimeList);
    }

    /**
     * Does nothing; the callback is never invoked.
     */
    public final void getCadenceTime(CadenceTimeCallback cadenceTimeCallback) {
    }

    /**
     * The onsets of the music layers, in seconds on the timeline and in order, decoded off the main thread; the
     * callback gets them on the main thread. An onset is a 10 ms frame whose rise in energy over the frame before is
     * a peak and above (1 - onsetResolution) of the largest rise, so a higher resolution (0.001 to 0.999) finds
     * softer beats.
     */
    public final void getCadenceTime(final float onsetResolution, final CadenceTimeCallback cadenceTimeCallback) {
        final ArrayList<FMusicLayer> layers = new ArrayList<>(musicList);
        new Thread(() -> {
            final ArrayList<Float> times = new ArrayList<>();
            for (FMusicLayer layer : layers) {
                try {
                    SoundFileTmp sound = SoundFileTmp.create(layer.getMusicPath(), 1, 0, 0, 0, null);
                    if (sound == null) continue;
                    int hop = sound.sampleRate / 100 * sound.channels;
                    float[] energy = new float[sound.numSamples * sound.channels / hop];
                    for (int i = 0; i < energy.length * hop; i++) energy[i / hop] += (float) sound.samples.get(i) * sound.samples.get(i);
                    float[] rise = new float[energy.length];
                    float top = 0;
                    for (int i = 1; i < energy.length; i++) top = Math.max(top, rise[i] = Math.max(0, energy[i] - energy[i - 1]));
                    for (int i = 1; i + 1 < energy.length; i++) {
                        // the frame's time in the file (ms) placed on the timeline by the layer's start and speed
                        float at = layer.getTimelineFrom() + (i * 10 - layer.getStartTime()) / layer.getSpeed();
                        if (rise[i] > top * (1 - onsetResolution) && rise[i] >= rise[i - 1] && rise[i] > rise[i + 1]
                                && at >= layer.getTimelineFrom() && at < layer.getTimelineTo()) times.add(at / 1000f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(times);
            handler.post(() -> cadenceTimeCallback.onGetCadenceTime(times));
        }).start();
    }



    /**
     * Export to a new file
     *
     * @param context  the Android context (not used)
     * @param filePath the output path, E.g.: file.mp4
     * @param audioConfig the audio config (not used)
     * @param listener the export listener
     */
    public final void export(Context context, String filePath, AudioConfig audioConfig, ExportListener listener) {
        // Runs synchronously on the calling thread, and the context and audioConfig arguments are
        // not used. onExportStart always comes first. A failure while creating the muxer still
        // ends with onExportEnd(1, 0, message).
        MediaMuxer muxer=null;
        try {
            exportCancelled = false;
            listener.onExportStart();
            muxer=new MediaMuxer(filePath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            AudioEncoder encoder=new AudioEncoder(muxer);
            encoder.setListener(listener);
            // Set before the flag is read, so a cancel from another thread reaches this encoder.
            exportEncoder = encoder;
            if (exportCancelled) encoder.cancel();

            encoder.export(TimelineUtils.buildMusicSegments(musicList));

            muxer.stop();
            muxer.release();
            // Result code 0 means completed and 1 means cancelled. An exception also reports 1,
            // with the exception message in place of the empty string.
            if (!exportCancelled) {
                listener.onExportEnd(0, 0, "");
            } else {
                listener.onExportEnd(1, 0, "");

            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onExportEnd(1, 0, e.getMessage());
        }
    }



    /**
     * Cancel an export task
     */
    public final void cancelExport() {
        exportCancelled = true;
        AudioEncoder encoder = exportEncoder;
        if (encoder != null) {
            encoder.cancel();
        }
    }


}
