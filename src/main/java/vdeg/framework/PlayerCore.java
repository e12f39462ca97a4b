package vdeg.framework;

/**
 * What every player of the engine does: play, pause, seek (ms) and report position and length.
 */
public interface PlayerCore {
    void start();

    void pause();

    boolean isPlaying();

    boolean isEnded();

    void release();

    long getCurrentPosition();

    long getDuration();

    void seekTo(long positionMs);

    void setListener(PlayerCallback listener);

    void setLooping(boolean looping);
}
