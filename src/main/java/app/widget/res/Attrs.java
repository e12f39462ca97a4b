package app.widget.res;

import com.cylerix.android.videoeditor.R;

/**
 * Attributes of the circular progress bar and the card style of RadiusCardView.
 */
public final class Attrs {
    public static final int progressPrimaryColor = R.attr.progressPrimaryColor;
    public static final int progressBackgroundColor = R.attr.progressBackgroundColor;
    public static final int progressBackgroundFilled = R.attr.progressFilled;
    public static final int radiusCardViewStyle = R.attr.radiusCardViewStyle;
}
