/*
 * Callback that SelectionItem.notifyListener() invokes with the item itself.
 */
package facebook.share.dialog;

public interface SelectionListener {
    void onItemChanged(SelectionItem item);
}
