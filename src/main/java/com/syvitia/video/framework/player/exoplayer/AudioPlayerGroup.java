/*
 * Fans one set of playback controls out to several audio players, one per segment list, so that
 * several audio tracks play side by side. setDataSources builds the players and sends the first
 * player's prepared and completion events to the single stored listener. Transport calls go to
 * every player in list order, while position, duration and playing state come from the first
 * player alone. setDataSources appends, so players from an earlier load stay in the list unless
 * prepare, which releases and empties it, runs first.
 */
package com.syvitia.video.framework.player.exoplayer;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import vdeg.framework.MediaSegment;
import vdeg.framework.MultiSourcePlayer;
import vdeg.framework.PlayerCallback;
import vdeg.framework.SequencePlayer;

public class AudioPlayerGroup implements SequencePlayer {
    private static final String TAG = "OooO00o";
    /**
     * Kept in the order of the outer list given to setDataSources; index 0 is the reference for
     * position, duration and playing state.
     */
    private final ArrayList<MultiSourcePlayer> players;
    /**
     * The forwarding callback reads this field when an event fires, so setListener works whether
     * it is called before or after setDataSources.
     */
    private PlayerCallback listener;

    public AudioPlayerGroup() {
        players = new ArrayList<>();
    }

    @Override
    public void prepare() {
        for (MultiSourcePlayer _player : players) {
            _player.release();
        }
        players.clear();
    }

    @Override
    public void seekTo(long _seconds) {
        for (MultiSourcePlayer _player : players) {
            _player.seekTo(_seconds);
        }
    }

    @Override
    public void setDataSources(Context _context, ArrayList<ArrayList<MediaSegment>> _data) throws IOException {
        // A null outer list loads nothing, but an empty inner list still gets a player of its own.
        if (_data != null) {
            int index = 0;
            for (ArrayList<MediaSegment> _subset : _data) {
                AudioExoPlayerWrapper _player = new AudioExoPlayerWrapper(_context);
                // Only the first player reports back to the listener.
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
                // Added before its data is set, so if setDataSources throws, the player is already
                // in the list and the next prepare releases it.
                players.add(_player);
                _player.setDataSources(_context, _subset);
                index++;
            }
        }
    }

    @Override
    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setLooping(boolean _loop) {
        for (MultiSourcePlayer _player : players) {
            _player.setLooping(_loop);
        }
    }

    @Override
    public void start() {
        for (MultiSourcePlayer _player : players) {
            _player.start();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (players.size() > 0) {
            return players.get(0).getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // False for an empty list; only the first player is asked, so another player that is still
        // playing does not make this true.
        return (players.size() > 0 && players.get(0) != null && players.get(0).isPlaying());

    }

    @Override
    public void pause() {
        for (MultiSourcePlayer _player : players) {
            _player.pause();
        }
    }

    @Override
    public boolean isEnded() {
        boolean _end = true;
        // Stops at the first player that has not ended, and an empty list gives true; for example,
        // ended, not ended, ended returns false after checking the second.
        for (int i = 0; i < players.size() && _end; ++i) {
            _end = players.get(i).isEnded();
        }
        return _end;
    }

    @Override
    public void release() {
        // The released players stay in the list; only prepare removes them.
        for (MultiSourcePlayer _player : players) {
            _player.release();
        }
    }

    @Override
    public long getDuration() {
        if (players.size() > 0) {
            return players.get(0).getDuration();
        }
        return 0;
    }
}
