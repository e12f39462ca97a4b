/*
 * Lifecycle hooks for an overlay bound to a Context: attach, load by id, position changes, detach,
 * and a deprecated update that takes a position and a string.
 */
package app.player.callback;

import android.content.Context;

public interface OverlayCallback {
    void onAttach(Context context);

    @Deprecated
    void onLegacyUpdate(Context context, int position, String visible);

    void onPositionChanged(Context context, int width, float width1, float x);

    void onDetach(Context context);

    void onLoad(Context context, int id);
}
