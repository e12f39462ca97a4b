package app.editor.host;

public interface ItemListener<T> {

    /**
     * Selection is passed by index, without the item, in onItemSelected.
     */
    void onItemAdded(T obj);

    void onItemChanged(int selectIndex, T obj);

    void onItemSelected(int trackSelectIndex);

    boolean isItemValid(int currentIndex);

}
