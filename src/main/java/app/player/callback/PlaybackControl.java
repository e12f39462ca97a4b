/*
 * Controls playback per position (enabled state, speed) and as a whole (mute, looping), reports
 * paused and playing state, and exposes the EditorView controller.
 */
package app.player.callback;

import app.editor.host.EditorView;

public interface PlaybackControl {
    void setEnabledAt(int position, boolean enable);

    boolean isPaused();
    boolean isPlaying();

    void setSpeedAt(int position, Float speed);

    void setMuted(boolean muted);

    EditorView getController();

    void setLooping(boolean looping);
}
