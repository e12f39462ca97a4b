/*
 * Maps the SequencePlayer calls onto an AudioPlayer that setDataSources builds from the nested
 * segment lists. The callback is kept in a field, so one set before setDataSources is handed to
 * the new player. The getters return 0 or false while no player exists.
 */
package vdeg.framework;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerWrapper implements SequencePlayer {

    private static final String TAG = "o0o0Oo";
    private PlayerCallback listener;
    private AudioPlayer audioPlayer;

    @Override
    public void prepare() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    @Override
    public void seekTo(long ptsMs) {
        String str = "seekToPosition:" + ptsMs;
        if (audioPlayer != null) {
            audioPlayer.seekTo(ptsMs);
        }
    }

    @Override
    public void setDataSources(Context context, ArrayList<ArrayList<MediaSegment>> wrapperList) throws IOException {
        if (wrapperList == null) {
            wrapperList = new ArrayList<>();
        }
        // Passing the stored listener makes the new player call onPrepared on it right away.
        audioPlayer = new AudioPlayer(wrapperList);
        audioPlayer.setListener(listener);
    }

    @Override
    public void setListener(PlayerCallback callback) {
        // Stored as well as forwarded, so a later setDataSources hands it to the new player.
        listener = callback;
        if (audioPlayer != null) {
            audioPlayer.setListener(callback);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        audioPlayer.setMuted(looping);
    }

    @Override
    public void start() {
        if (audioPlayer != null) {
            audioPlayer.resetPts();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (audioPlayer == null) {
            return 0;
        }
        // A position in ms from the player's clock, which advances in 40 ms steps.
        return audioPlayer.getPosition();
    }

    @Override
    public boolean isPlaying() {
        if (audioPlayer == null) {
            return false;
        }
        return audioPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    public boolean isEnded() {
        if (audioPlayer == null) {
            return false;
        }
        return audioPlayer.isReady();
    }

    @Override
    public void release() {
        if (audioPlayer != null) {
            audioPlayer.play();
        }
    }

    @Override
    public long getDuration() {
        if (audioPlayer == null) {
            return 0;
        }
        // A duration in milliseconds, taken from the longest track's summed segment spans.
        return audioPlayer.getDuration();
    }
}
