/*
 * Default MediaPlayerCallback in which every method is empty or returns a fixed value, so an
 * instance fills the interface without reacting to any call.
 */
package app.player.callback;

import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.media.MediaObject;

import java.util.Map;

public class MediaPlayerCallbackImpl implements MediaPlayerCallback {

    @Override
    public float getVolume() {
        // Reports a volume of 0 whatever the player is doing.
        return 0;
    }

    @Override
    public void onPrepared() {
    }

    public void onVideoPause() {
    }

    public void seekTo(int watermarkSelected) {
    }

    @Override
    public VirtualVideoView getMediaPlayer() {
        // Returns null, as do getCurrentMedia and getSelectedMedia, so callers of these getters
        // must handle a null result.
        return null;
    }

    public void setDurations(Map<String, Long> durations) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public MediaObject getCurrentMedia() {
        return null;
    }

    @Override
    public void setCurrentMedia(MediaObject videoTrack) {
    }

    public void release() {
    }

    @Override
    public MediaObject getSelectedMedia() {
        return null;
    }
}
