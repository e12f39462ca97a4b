package lib.app.base.ui;

import com.cylerix.android.videoeditor.R;

/**
 * Pictures of the base fragment's empty and network-failure pages.
 */
public final class ImageRes2 {
    public static final int ic_empty = R.drawable.ic_empty;
    public static final int ic_network_error = R.drawable.ic_network_error;
}
