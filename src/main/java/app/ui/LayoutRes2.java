/*
 * Maps short names onto the app's layout resources; several names differ from their files.
 */
package app.ui;

import com.cylerix.android.videoeditor.R;

/**
 * Layouts of the shared dialogs, toasts, lists and base screens.
 */
public final class LayoutRes2 {
    /**
     * Named after its role, since the layout file is dialog_cancelable. itemLayout, listLayout,
     * simpleLayout, toastLayout and loadingDialog are renamed the same way.
     */
    public static final int cancelableLayout = R.layout.dialog_cancelable;
    public static final int classics_footer = R.layout.classics_footer;
    public static final int itemLayout = R.layout.dialog_recycler_item;
    public static final int layoutCommonList = R.layout.layout_common_list;
    public static final int layoutCommonList2 = R.layout.layout_common_list2;
    public static final int layoutEmptyButton = R.layout.layout_empty_button;
    public static final int layout_pop_tip = R.layout.layout_pop_tip;
    public static final int listLayout = R.layout.dialog_recycler_list;
    public static final int simpleLayout = R.layout.dialog_simple;
    public static final int toastLayout = R.layout.toast_layout;
    public static final int loadingDialog = R.layout.dialog_loading;
}
