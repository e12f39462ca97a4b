package com.cylerix.common.res.view.progress.square;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small square progress of the style download dialogs.
 */
public class SmallProgressView extends SquareProgressBar {

    public SmallProgressView(Context context) {
        super(context);
    }

    public SmallProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
