package l.common.image;

import com.cylerix.android.videoeditor.R;

/**
 * Images that loads fall back to.
 */
public final class ImageRes {
    public static final int defaultImage = R.drawable.default_image;
}
