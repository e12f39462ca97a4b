/*
 * Gives the view ids of the share sheet and the receive-share screen short names in one place.
 * Each field copies a value from the generated R.id class, so a renamed or removed view id in the
 * layouts fails the build here.
 */
package app.editor.share.core;

import com.cylerix.android.videoeditor.R;

/**
 * Views of the share sheet, its grid items and message, and of the receive-share screen.
 */
public final class WidgetIds {
    public static final int background = R.id.background;
    public static final int dialog = R.id.dialog;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int headerText = R.id.headerText;
    public static final int shareGrid = R.id.shareGrid;
    public static final int message = R.id.message;
    public static final int icon = R.id.icon;
    public static final int label = R.id.label;
    public static final int preview = R.id.preview;
    public static final int shareTitle = R.id.shareTitle;
    public static final int count = R.id.count;
    public static final int confirm = R.id.confirm;
    public static final int dim = R.id.dim;
}
