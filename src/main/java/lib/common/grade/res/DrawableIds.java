package lib.common.grade.res;

import com.cylerix.android.videoeditor.R;

/**
 * Backgrounds of the rating view after a good (first) or low (second) rating.
 */
public final class DrawableIds {
    public static final int firstResId = R.drawable.grade_background_good;
    public static final int secondResId = R.drawable.grade_background_bad;
}
