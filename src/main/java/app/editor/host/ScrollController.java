/*
 * Scrolling for items of type T: move to a position or item, read the position, and toggle
 * scrolling; moves and reads take a smooth flag.
 */
package app.editor.host;

/**
 * 滚动协调者
 */
public interface ScrollController<T> {

    void scrollToPosition(int position, boolean smooth);

    int getScrollPosition(boolean smooth);

    void scrollToItem(T item, boolean smooth);

    void setScrollEnabled(boolean enabled);

}
