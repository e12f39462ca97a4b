/*
 * Default PlaybackControl whose setters ignore their arguments and whose queries return fixed
 * values.
 */
package app.player.callback;

import app.editor.host.EditorView;

public class PlaybackControlImpl implements PlaybackControl {
    @Override
    public void setEnabledAt(int position, boolean enable) {
    }

    @Override
    public boolean isPaused() {
        // Both isPaused and isPlaying return false, so this instance reports neither state.
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setSpeedAt(int position, Float speed) {
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public EditorView getController() {
        // Returns null, so callers must not assume a controller is present.
        return null;
    }

    @Override
    public void setLooping(boolean looping){

    }
}
