package lib.common.grade.res;

import com.cylerix.android.videoeditor.R;

/**
 * Layout of the rating view.
 */
public final class LayoutIds {
    public static final int secondResId = R.layout.grade_view;
}
