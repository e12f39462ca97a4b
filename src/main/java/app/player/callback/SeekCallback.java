/*
 * Reports index changes, value updates by position, item removal by id and enabled-state changes
 * by id.
 */
package app.player.callback;

public interface SeekCallback {
    void onIndexChanged(int position);
    void onValueUpdated(int position, Object data);
    void onItemRemoved(int id);
    void onStateChanged(int id, boolean enable);
}
