package lib.common.ui;

import com.cylerix.android.videoeditor.R;

/**
 * Attributes of MaxHeightView: its height cap as a share of the screen and as a dimension.
 */
public final class WidgetAttrs {
    public static final int[] maxHeightViewAttrs = R.styleable.MaxHeightView;
    public static final int maxHeightRatioIndex = R.styleable.MaxHeightView_maxHeightRatio;
    public static final int maxHeightIndex = R.styleable.MaxHeightView_maxHeight;
}
