/*
 * Wraps one AvSyncPlayer engine behind the MultiTrackPlayer interface, building the engine from
 * per-track video and audio segment lists in the three-argument setDataSources. The callback
 * listener is kept in a field, so one set before the engine exists still reaches it. Most methods
 * check for a missing engine and then do nothing or return 0 or false. getFrameCallback,
 * setFrameCallback, setSurface and setLooping use the engine without a check, so setDataSources
 * must run before them.
 */
package vdeg.framework;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerImpl implements MultiTrackPlayer {
    private static final String TAG = "o00OOOO0";
    private AvSyncPlayer engine;
    /**
     * Kept here so setDataSources can attach it to an engine created after setListener was called.
     */
    private PlayerCallback listener;

    @Override
    public FrameCallback getFrameCallback() {
        return engine.getRenderer();
    }

    @Override
    public void setDataSources(Context context, ArrayList<ArrayList<MediaSegment>> videoSegments,
                               ArrayList<ArrayList<MediaSegment>> audioSegments) throws IOException {
        // Null lists become empty ones, so the engine never receives null.
        if (videoSegments == null) {
            videoSegments = new ArrayList<>();
        }
        if (audioSegments == null) {
            audioSegments = new ArrayList<>();
        }
         // The audio list is passed first, the reverse of this method's parameter order.
         engine = new AvSyncPlayer(audioSegments, videoSegments);
        // Reattaching the stored listener means setListener may be called either before or after
        // setDataSources.
        engine.setListener(listener);

    }


    @Override
    public void setDataSources(Context context, ArrayList<ArrayList<MediaSegment>> localFilePaths) throws IOException {
    }


    @Override
    public void prepare() {
        if (engine != null) {
            engine.release();
        }
    }

    @Override
    public void start() {
        if (engine != null) {
            engine.play();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (engine == null) {
            return 0;
        }
        // The position comes from the engine's video timestamp, not from the audio.
        return engine.getVideoPtsMs();
    }


    @Override
    public boolean isPlaying() {
        if (engine == null) {
            return false;
        }
        return engine.isPaused();
    }

    @Override
    public void pause() {
        if (engine != null) {
            engine.markFinished();
        }
    }

    @Override
    public boolean isEnded() {
        if (engine == null) {
            return false;
        }
        return engine.isEnded();
    }

    @Override
    public void release() {
        if (engine != null) {
            engine.release();
        }
    }


    @Override
    public void setFrameCallback(FrameCallback videoRenderer) {
        engine.setVideoRenderer(videoRenderer);
    }


    @Override
    public long getDuration() {
        if (engine == null) {
            return 0;
        }
        return engine.getDuration();
    }

    @Override
    public void seekTo(long position) {
        String str = "seekToPosition:" + position;
        if (engine != null) {
            engine.seekTo(position);
        }
    }

    @Override
    public int getTrackCount() {
        if (engine == null) {
            return 0;
        }
        // Only video channels are counted, so audio segment lists do not add to the total.
        return engine.getVideoChannelCount();
    }

    @Override
    public void setSurface(int index, Surface surface) {
        engine.addSurface(index, surface);
    }

    @Override
    public void setListener(PlayerCallback callback) {
        listener = callback;
        if (engine != null) {
            engine.setListener(callback);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        engine.setAwaitSync(looping);

    }

    @Override
    public void stop() {
        // stop has the same effect as pause.
        pause();
    }

    @Override
    public boolean isPrepared() {
        // True whenever setDataSources has created an engine, whatever prepare has or has not
        // done.
        return engine != null;
    }
}
