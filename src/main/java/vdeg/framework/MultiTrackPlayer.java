/*
 * Splits a sequence player's tracks into separate video and audio lists of segments, with one
 * surface per video track and one frame callback for all of them.
 */
package vdeg.framework;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays video tracks (each into its own surface) and audio tracks together.
 */
public interface MultiTrackPlayer extends SequencePlayer {
    void setDataSources(Context context, ArrayList<ArrayList<MediaSegment>> videoTracks,
                        ArrayList<ArrayList<MediaSegment>> audioTracks) throws IOException;

    /**
     * Binds a surface to one video track, chosen by its index.
     */
    void setSurface(int index, Surface surface);

    int getTrackCount();

    FrameCallback getFrameCallback();

    void setFrameCallback(FrameCallback callback);
    void stop();
    boolean isPrepared();
}
