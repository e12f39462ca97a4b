/*
 * Adapts VirtualAudio to a MediaPlayer-style API. The constructor loads the native libraries if
 * they are not initialized, creates the engine and registers one playback listener. That listener
 * reads the progress, completion, error and prepared listener fields at each event, so those
 * fields can be set after construction. setDataSource wraps a path in a Music object, resets the
 * engine and adds the Music. The filter, volume, factor, speed and time-range setters act on that
 * Music, so a source must be set first. After release only seekTo checks virtualAudio for null.
 */
package com.alvaza;

import android.content.Context;
import android.util.Log;

import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.loader.LibraryLoader;

public class MusicPlayer {

    /**
     * Audio engine that receives every playback call; it is set to null by release.
     */
    private VirtualAudio virtualAudio;

    /**
     * Current track built by setDataSource and cleared by reset and release. While it is null,
     * setters that check it do nothing, and setTimeRange and setVolume return false.
     */
    private Music music;

    public MusicPlayer(Context context) {
        // If loading the libraries fails, the error is only logged and construction goes on to
        // create the engine.
        if (!AlvaZa.isInitialized()) {
            try {
                LibraryLoader.load(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e("MusicPlayer", "MusicPlayer : AlvaZa  not be initialized....");
            }
        }
        virtualAudio = new VirtualAudio(context);
        virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(final float position) {
                // The listener is fetched through the static getter at each event, so a listener
                // set or replaced later is still used.
                if (getProgressListener(MusicPlayer.this) != null) {
                    getProgressListener(MusicPlayer.this).onProgress(MusicPlayer.this, position);
                }
            }

            @Override
            public void onPlayerCompletion() {
                if (completionListener != null) {
                    completionListener.onCompletion(MusicPlayer.this);
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra, String info) {
                if (errorListener != null) {
                    return errorListener.onError(MusicPlayer.this, what, extra, info);
                }
                // When no error listener is set, PlayerListener's own handling decides the return
                // value.
                return super.onPlayerError(what, extra, info);
            }

            @Override
            public void onPlayerPrepared() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(MusicPlayer.this);

                }
            }

        });

    }

    private OnErrorListener errorListener;

    private OnPreparedListener preparedListener;

    private OnProgressListener progressListener;

    private OnCompletionListener completionListener;

    /**
     * These static accessors return the listener fields of the given player, and any of them may
     * be null.
     */
    public static OnProgressListener getProgressListener(MusicPlayer musicPlayer) {
        return musicPlayer.progressListener;
    }

    public static OnCompletionListener getCompletionListener(
            MusicPlayer musicPlayer) {
        return musicPlayer.completionListener;
    }

    public static OnErrorListener getErrorListener(MusicPlayer musicPlayer) {
        return musicPlayer.errorListener;
    }

    public static OnPreparedListener getPreparedListener(MusicPlayer musicPlayer) {
        return musicPlayer.preparedListener;
    }

    public void build() {
        virtualAudio.build();
    }

    public float getCurrentPosition() {
        return virtualAudio.getCurrentPosition();
    }

    public float getDuration() {
        return virtualAudio.getDuration();
    }


    public boolean isPlaying() {
        return virtualAudio.isPlaying();
    }

    public void pause() {
        virtualAudio.pause();

    }

    /**
     * A second call finds virtualAudio null and leaves the engine alone.
     */
    public void release() {
        if (virtualAudio != null) {
            virtualAudio.cleanUp();
            virtualAudio = null;
        }
        if (music != null) {
            music = null;
        }
    }

    /**
     * Clearing music makes the Music-based setters no-ops until setDataSource is called again.
     */
    public void reset() {
        virtualAudio.reset();
        if (music != null) {
            music = null;
        }
    }

    public void seekTo(float position) {
        if (virtualAudio != null)
            virtualAudio.seekTo(position);
    }

    public void setAutoRepeat(boolean repeat) {
        virtualAudio.setAutoRepeat(repeat);
    }

    public void setDataSource(String path) {
        setDataSource(path, 0);
    }

    /**
     * A seek of zero or less uses the one-argument Music constructor. setDataSource(path) passes 0
     * and so starts without an offset.
     */
    public void setDataSource(String path, float seek) {
        if (seek <= 0)
            music = new Music(path);
        else
            music = new Music(path, seek);

        // The engine is reset before the new Music is added, so state from the previous source is
        // discarded first.
        virtualAudio.reset();
        try {
            virtualAudio.addMusic(music);
        } catch (InvalidArgumentException e) {
            // An invalid Music is reported to the error listener with what -9 and extra 0 instead
            // of being thrown, and music stays assigned.
            if (errorListener != null) {
                errorListener.onError(this,
                        -9,
                        0, e.getMessage());
            }
        }
    }

    public void setFactor(int factor) {
        if (music != null)
            music.setMixFactor(factor);
    }

    public void setMusicFilter(MusicFilterType musicFilterType) {
        // Uses a default degree of 0.5.
        setMusicFilter(musicFilterType, 0.5f);
    }

    public void setMusicFilter(MusicFilterType musicFilterType, float degree) {
        setMusicFilter(musicFilterType, degree, null, null);
    }


    /**
     * The call is ignored when no source is set or the filter type is null. Null option arrays
     * from the shorter overloads are passed through unchanged.
     */
    public void setMusicFilter(MusicFilterType musicFilterType, float degree,
                               MusicFilterType.MusicReverbOption[] reverbOptions,
                               MusicFilterType.MusicReverbOption[] effectOptions) {
        if (music != null && musicFilterType != null) {
            music.setMusicFilter(musicFilterType, degree, reverbOptions, effectOptions);
        }

    }

    public void setOnCompletionListener(OnCompletionListener completeListener) {
        this.completionListener = completeListener;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    /**
     * Unlike the other listeners, this one is installed on the engine at once, and each call
     * replaces the engine's info listener. If infoListener is null, the installed wrapper answers
     * false.
     */
    public void setOnInfoListener(final OnInfoListener infoListener) {
        virtualAudio.setOnInfoListener(new PlayerControl.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra,
                                  Object info) {
                if (infoListener != null) {
                    return infoListener.onInfo(MusicPlayer.this, what,
                            extra, info);
                }

                return false;
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setSpeed(float s) {
        music.setSpeed(s);
    }

    /**
     * The return value tells whether the range was applied, and false means no source was set.
     */
    public boolean setTimeRange(float startTime, float endTime) {
        if (music != null) {
            music.setTimeRange(startTime, endTime);
            return true;
        } else
            return false;

    }
    /**
     * Volume is clamped to 0..1 and scaled to the 0..100 mix factor used by setFactor. For
     * example, 0.255 becomes 25 after truncation, and 1.7 is clamped to 1 and becomes 100.
     */
    public boolean setVolume(float volume) {
        if (music != null) {
            volume = Math.max(0, Math.min(1, volume));
            int factor = (int) (volume * 100);
            music.setMixFactor(factor);
            return true;
        } else
            return false;
    }

    public void start() {
        virtualAudio.start();
    }

    public void stop() {
        virtualAudio.stop();

    }

    public interface OnCompletionListener {
        void onCompletion(MusicPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MusicPlayer mp, int what, int extra, Object message);
    }

    public interface OnInfoListener {
        boolean onInfo(MusicPlayer mp, int what, int extra, Object info);
    }

    public interface OnPreparedListener {
        void onPrepared(MusicPlayer mp);
    }

    public interface OnProgressListener {
        void onProgress(MusicPlayer mp, float value);
    }


}
