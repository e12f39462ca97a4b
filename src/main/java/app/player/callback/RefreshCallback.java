/*
 * Single-method callback invoked to request a refresh.
 */
package app.player.callback;

public interface RefreshCallback {
    void onRefresh();
}
