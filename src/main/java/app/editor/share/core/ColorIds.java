package app.editor.share.core;

import com.cylerix.android.videoeditor.R;

/**
 * Colours of the share sheet.
 */
public final class ColorIds {
    public static final int backgroundColor = R.color.share_background;
}
