/*
 * Each constant equals the app's view id of the same name, giving the rating view its child ids in
 * one place.
 */
package lib.common.grade.res;

import com.cylerix.android.videoeditor.R;

/**
 * Views of the rating view.
 */
public final class ViewIds {
    /**
     * The values are R ids fixed at build time; removing one of these views from the layout
     * resources makes this class fail to compile.
     */
    public static final int closeIcon = R.id.closeIcon;
    public static final int counterView = R.id.counterView;
    public static final int firstLayout = R.id.firstLayout;
    public static final int footerText = R.id.footerText;
    public static final int inputEdit = R.id.inputEdit;
    public static final int inputLayout = R.id.inputLayout;
    public static final int market = R.id.market;
    public static final int maxCountText = R.id.maxCountText;
    public static final int ratingBar = R.id.ratingBar;
    public static final int rootLayout = R.id.rootLayout;
    public static final int secondLayout = R.id.secondLayout;
    public static final int submit = R.id.submit;
    public static final int subtitleView = R.id.subtitleView;
    public static final int titleView = R.id.titleView;
}
