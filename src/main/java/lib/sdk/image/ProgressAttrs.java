package lib.sdk.image;

import com.cylerix.android.videoeditor.R;

/**
 * Attributes of the circular progress bar: ring colour, track colour and whether the track is
 * filled.
 */
public final class ProgressAttrs {
    public static final int primaryColor = R.attr.progressPrimaryColor;
    public static final int backgroundColor = R.attr.progressBackgroundColor;
    public static final int backgroundStyle = R.attr.progressFilled;
}
