/*
 * Drives a set of video players and a set of audio players as one multi-track player, one wrapper
 * per segment list. Both setDataSources overloads build the wrappers and send prepared and
 * completion events from one reference player to the stored listener: the first video player, or
 * the first audio player when no video is loaded. Transport calls reach every video player and
 * then every audio player. Position, duration and playing state come from that same reference
 * player. prepare releases and empties both lists; the audio-only overload replaces just the audio
 * set.
 */
package com.syvitia.video.framework.player.exoplayer;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;

import vdeg.framework.FrameCallback;
import vdeg.framework.MediaSegment;
import vdeg.framework.MultiSourcePlayer;
import vdeg.framework.MultiTrackPlayer;
import vdeg.framework.PlayerCallback;
import vdeg.framework.PlayerCore;
import vdeg.framework.SurfaceMultiSourcePlayer;

public class CompositePlayer implements MultiTrackPlayer {

    private static final String TAG = "OooO0O0";
    /**
     * Each entry is one video track; setSurface's index selects from this list, and getTrackCount
     * reports its size.
     */
    private final ArrayList<SurfaceMultiSourcePlayer> videoPlayers;
    private final ArrayList<MultiSourcePlayer> audioPlayers;
    /**
     * Read by the forwarding callbacks at the moment an event fires, not copied when they are
     * built.
     */
    private PlayerCallback listener;

    public CompositePlayer() {
        videoPlayers = new ArrayList<>();
        audioPlayers = new ArrayList<>();
    }

    @Override
    public FrameCallback getFrameCallback() {
        // The frame callback belongs to the first video player; with no video loaded this returns
        // null.
        if (videoPlayers.size() > 0) {
            return videoPlayers.get(0).getFrameCallback();
        }
        return null;
    }

    @Override
    public void prepare() {
        for (SurfaceMultiSourcePlayer _player : videoPlayers) {
            _player.release();
        }
        videoPlayers.clear();
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.release();
        }
        audioPlayers.clear();
    }

    @Override
    public void setSurface(int _index, Surface _surface) {
        // An index equal to or beyond the number of video players is ignored.
        if (_index < videoPlayers.size()) {
            videoPlayers.get(_index).setSurface(_surface);
        }
    }

    @Override
    public void seekTo(long _seconds) {
        for (SurfaceMultiSourcePlayer _player : videoPlayers) {
            _player.seekTo(_seconds);
        }
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.seekTo(_seconds);
        }
    }

    @Override
    public void setDataSources(Context _context, ArrayList<ArrayList<MediaSegment>> _audioData) throws IOException {
        // Replaces the audio tracks only: every existing audio player is stopped and released and
        // the list cleared, while the video players keep playing their data.
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.stop();
        }

        for (MultiSourcePlayer _player : audioPlayers) {
            _player.release();
        }
        audioPlayers.clear();

        int index = 0;
        for (ArrayList<MediaSegment> _subset : _audioData) {
            // As in the other overload, the events come from the first audio player only when no
            // video player is in the list at this point.
            AudioExoPlayerWrapper _player = new AudioExoPlayerWrapper(_context);
            // Audio reports to the listener only when there is no video player.
            if (videoPlayers.size() == 0 && index == 0) {
                _player.setListener(new PlayerCallback() {
                    @Override
                    public void onCompletion() {
                        if (listener != null) {
                            listener.onCompletion();
                        }
                    }

                    @Override
                    public void onPrepared() {
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                });
            }
            audioPlayers.add(_player);
            _player.setDataSources(_context, _subset);
            index++;
        }
    }

    @Override
    public void setDataSources(Context _context, ArrayList<ArrayList<MediaSegment>> _videoData, ArrayList<ArrayList<MediaSegment>> _audioData) throws IOException {
        // Appends to both lists without releasing anything already loaded; prepare empties both
        // first when a load must replace the previous one.
        if (_videoData != null) {
            int index = 0;
            for (ArrayList<MediaSegment> _subset : _videoData) {
                VideoExoPlayerWrapper _player = new VideoExoPlayerWrapper(_context);
                // The first video player always forwards events, which makes it the reference
                // track whenever any video is loaded.
                if (index == 0) {
                    _player.setListener(new PlayerCallback() {
                        @Override
                        public void onCompletion() {
                            if (listener != null) {
                                listener.onCompletion();
                            }
                        }

                        @Override
                        public void onPrepared() {
                            if (listener != null) {
                                listener.onPrepared();
                            }
                        }
                    });
                }
                videoPlayers.add(_player);
                _player.setDataSources(_context, _subset);
                index++;
            }
        }
        if (_audioData != null) {
            int index = 0;
            for (ArrayList<MediaSegment> _subset : _audioData) {
                AudioExoPlayerWrapper _player = new AudioExoPlayerWrapper(_context);
                // Video is added above, so audio forwards events only when _videoData is null or
                // empty and no video remains from an earlier load.
                if (videoPlayers.size() == 0 && index == 0) {
                    _player.setListener(new PlayerCallback() {
                        @Override
                        public void onCompletion() {
                            if (listener != null) {
                                listener.onCompletion();
                            }
                        }

                        @Override
                        public void onPrepared() {
                            if (listener != null) {
                                listener.onPrepared();
                            }
                        }
                    });
                }
                audioPlayers.add(_player);
                _player.setDataSources(_context, _subset);
                index++;
            }
        }
    }

    @Override
    public void setFrameCallback(FrameCallback frameCallback) {
        if (videoPlayers.size() > 0) {
            // Only the first video player receives the callback; with no video loaded the call has
            // no effect.
            videoPlayers.get(0).setFrameCallback(frameCallback);
        }
    }

    @Override
    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setLooping(boolean _loop) {
        for (SurfaceMultiSourcePlayer _player : videoPlayers) {
            _player.setLooping(_loop);
        }
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.setLooping(_loop);
        }
    }

    @Override
    public void start() {
        // Video players start before audio players; pause, seekTo, setLooping, stop and release
        // use the same order.
        for (SurfaceMultiSourcePlayer _player : videoPlayers) {
            _player.start();
        }
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.start();
        }
    }

    @Override
    public long getCurrentPosition() {
        PlayerCore _player;
        // Uses the same choice as getDuration and isPlaying: first video player, else first audio
        // player, else 0.
        if (videoPlayers.size() > 0) {
            _player = videoPlayers.get(0);
        } else if (audioPlayers.size() > 0) {
            _player = audioPlayers.get(0);
        } else {
            return 0;
        }
        return _player.getCurrentPosition();

    }

    @Override
    public boolean isPlaying() {
        if (videoPlayers.size() > 0) {
            return (videoPlayers.get(0) != null && videoPlayers.get(0).isPlaying());
        } else if (audioPlayers.size() > 0) {
            return (audioPlayers.get(0) != null && audioPlayers.get(0).isPlaying());
        }
        return false;
    }

    @Override
    public void pause() {
        for (SurfaceMultiSourcePlayer _player : videoPlayers) {
            _player.pause();
        }
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.pause();
        }
    }

    @Override
    public boolean isEnded() {
        boolean _end = true;
        // Video players are checked before audio players, and both loops stop at the first player
        // that has not ended. With both lists empty the result is true.
        for (int i = 0; i < videoPlayers.size() && _end; ++i) {
            _end = videoPlayers.get(i).isEnded();
        }
        for (int i = 0; i < audioPlayers.size() && _end; ++i) {
            _end = audioPlayers.get(i).isEnded();
        }
        return _end;
    }

    @Override
    public void release() {
        for (SurfaceMultiSourcePlayer _player : videoPlayers) {
            _player.release();
        }
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.release();
        }
    }

    @Override
    public long getDuration() {
        PlayerCore _player;
        if (videoPlayers.size() > 0) {
            _player = videoPlayers.get(0);
        } else if (audioPlayers.size() > 0) {
            _player = audioPlayers.get(0);
        } else {
            return 0;
        }
        return _player.getDuration();
    }

    @Override
    public int getTrackCount() {
        // Counts video players only, so an audio-only load reports 0 tracks.
        return videoPlayers.size();
    }

    @Override
    public void stop() {
        for (SurfaceMultiSourcePlayer _player : videoPlayers) {
            _player.stop();
        }
        for (MultiSourcePlayer _player : audioPlayers) {
            _player.stop();
        }
    }

    /**
     * True once either list holds a player; release leaves the lists as they are, so this stays
     * true until prepare clears them.
     */
    @Override
    public boolean isPrepared() {
        // The wrappers prepare synchronously in setDataSources, so loaded players are prepared.
        return videoPlayers.size() > 0 || audioPlayers.size() > 0;
    }
}
