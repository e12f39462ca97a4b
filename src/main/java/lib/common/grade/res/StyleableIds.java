/*
 * The *Attr constants are indexes into attrs: obtain a TypedArray with attrs and read each value
 * at its constant.
 */
package lib.common.grade.res;

import com.cylerix.android.videoeditor.R;

/**
 * The rating view's attributes and their indexes.
 */
public final class StyleableIds {
    /**
     * The array holds the attribute ids themselves, in the order those indexes assume.
     */
    public static final int[] attrs = R.styleable.GradeView;
    public static final int titleAttr = R.styleable.GradeView_gradeTitle;
    public static final int subtitleAttr = R.styleable.GradeView_gradeSubtitle;
    public static final int hintAttr = R.styleable.GradeView_gradeHint;
    public static final int submitAttr = R.styleable.GradeView_gradeSubmit;
    public static final int footerAttr = R.styleable.GradeView_gradeFooter;
    public static final int marketAttr = R.styleable.GradeView_gradeMarket;
}
