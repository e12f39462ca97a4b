/*
 * Callback receiving the index of the tab title that was tapped.
 */
package app.ui.tabs;

public interface OnTabClickListener {
    void onTabClick(int index);
}
