/*
 * Lets a caller query and drive a media player: volume, the VirtualVideoView, the current and
 * selected MediaObject, durations keyed by string and seeking, plus prepare, start, pause and
 * release notifications.
 */
package app.player.callback;

import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.media.MediaObject;

import java.util.Map;

public interface MediaPlayerCallback {
    float getVolume();

    void onPrepared();

    void onVideoPause();

    void seekTo(int watermarkSelected);

    VirtualVideoView getMediaPlayer();

    void setDurations(Map<String, Long> durations);

    void onStart();

    MediaObject getCurrentMedia();

    void setCurrentMedia(MediaObject videoTrack);

    void release();

    MediaObject getSelectedMedia();
}
