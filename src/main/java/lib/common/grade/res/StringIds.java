package lib.common.grade.res;

import com.cylerix.android.videoeditor.R;

/**
 * Text the rating view shows where its attributes name none.
 */
public final class StringIds {
    public static final int resId = R.string.grade_default;
}
