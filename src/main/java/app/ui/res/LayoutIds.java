/*
 * Holds layout ids from R, nearly all under their file names, for dialogs and common views.
 */
package app.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Layouts of the dialogs and the common views.
 */
public final class LayoutIds {
    public static final int dialogDefault = R.layout.dialog_default;
    public static final int dialogInput = R.layout.dialog_input;
    public static final int dialogList = R.layout.dialog_list;
    public static final int dialogWide = R.layout.dialog_wide;
    public static final int item_image = R.layout.item_image;
    public static final int layoutRotate = R.layout.layout_rotate;
    public static final int layout_common_l3_11 = R.layout.layout_common_l3_11;
    public static final int layout_common_l3_6 = R.layout.layout_common_l3_6;
    /**
     * The one renamed entry: the layout file is dialog_list_item.
     */
    public static final int listItem = R.layout.dialog_list_item;
    public static final int refresh_time_header = R.layout.refresh_time_header;
    /**
     * A different file from LayoutRes2.classics_footer, which reads R.layout.classics_footer.
     */
    public static final int layout_classics_footer = R.layout.layout_classics_footer;
}
