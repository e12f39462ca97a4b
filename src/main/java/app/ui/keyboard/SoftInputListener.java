/*
 * Callback that receives the measured soft keyboard height and the current orientation.
 */
package app.ui.keyboard;

public interface SoftInputListener {
    void onSoftInputChanged(int height, int orientation);
}
