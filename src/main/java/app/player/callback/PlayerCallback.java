/*
 * Connects a player to its host: bindPlayer supplies the VirtualVideoView and VirtualVideo,
 * status, progress and completion are pushed in, data changes arrive by id, and tracks are queried
 * or toggled by title or id.
 */
package app.player.callback;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;

public interface PlayerCallback {

    void setFlag(int flag, boolean remove);

    void onStatusChanged(int status);
    void onProgress(int progress);
    void onCompleted();

    Object getValue(int id, boolean isMetadata);

    void bindPlayer(VirtualVideoView view, VirtualVideo player);

    boolean setTrackEnabled(String title, boolean enabled);

    int getTrackIndex(int id);

    boolean hasTrack(String title, int defaultValue);

    void onDataChanged(int id, Object object);
}
