/*
 * Notifies a listener that a frame is ready, that the time changed, or that data keyed by an id
 * arrived.
 */
package app.player.callback;

public interface FrameCallback {
    void onFrameReady();
    void onTimeUpdated(long time);
    void onDataReady(int id, Object object);
}
