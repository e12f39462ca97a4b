/*
 * Receives the position with a playing flag and returns a boolean, plus a completion notice.
 */
package app.editor.host;

public interface PositionListener {

    boolean onGetPosition(int position, boolean isPlaying);

    /**
     * 播放完成
     */
    void onPlayerCompletion();
}
