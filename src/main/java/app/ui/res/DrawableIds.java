/*
 * Gives drawable ids of R under names that mostly differ from the files.
 */
package app.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Drawables of the dialogs and lists.
 */
public final class DrawableIds {
    public static final int checkMark = R.drawable.check_mark;
    public static final int ic_check = R.drawable.ic_check;
    public static final int ic_check_legacy = R.drawable.ic_check_legacy;
    public static final int ic_clear = R.drawable.ic_clear;
    public static final int singleButtonBackground = R.drawable.single_button_background;
    /**
     * Reads the file svg_arrowleft_center_1_24dp. emptyContentIcon and emptyFailureIcon likewise
     * read ic_empty and ic_network_error.
     */
    public static final int defaultIconRes = R.drawable.svg_arrowleft_center_1_24dp;
    public static final int emptyContentIcon = R.drawable.ic_empty;
    public static final int emptyFailureIcon = R.drawable.ic_network_error;
}
