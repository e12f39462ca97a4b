/*
 * Callbacks for T items: added, changed at an index, selected by track index, plus an index
 * validity check.
 */
package app.editor.host;

public interface ItemListener<T> {

    void onItemAdded(T item);

    void onItemChanged(int selectIndex, T item);

    void onItemSelected(int trackSelectIndex);

    boolean isItemValid(int currentIndex);

}
