/*
 * Groups integer codes for two indexes, four modes and three kinds, plus arrays of attribute ids
 * for tabs, badges and indicators.
 */
package app.ui2;

import com.cylerix.android.videoeditor.R;

public final class StyleRes {

    public static final int INDEX_FIRST = 0;

    public static final int INDEX_SECOND = 1;

    public static final int MODE_FIRST = 0;

    public static final int MODE_SECOND = 1;

    public static final int MODE_THIRD = 2;

    public static final int MODE_FOURTH = 3;

    public static final int KIND_FIRST = 0;

    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;

    /**
     * Each array keeps its attribute ids in a fixed order, and any lookup by position in one of
     * them relies on that order.
     */
    public static final int[] attrsTabsPair = {R.attr.tabRippleColor, R.attr.tabIndicatorColor};
    public static final int[] attrsBadge = {R.attr.iconHeight, R.attr.iconWidth, R.attr.titleFontColor, R.attr.titleFontSize};
    public static final int[] attrsIndicator = {R.attr.tabIndicatorsGradientEndColor, R.attr.tabIndicatorsGradientStartColor, R.attr.tabIndicatorsHeight};
}
