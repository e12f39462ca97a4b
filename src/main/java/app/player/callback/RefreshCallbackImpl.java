/*
 * Default RefreshCallback whose onRefresh does nothing.
 */
package app.player.callback;

public class RefreshCallbackImpl implements RefreshCallback {
    @Override
    public void onRefresh() {
    }
}
