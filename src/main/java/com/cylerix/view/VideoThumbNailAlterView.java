package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The trim screens' thumbnail strip slot. The replace and template trim screens hide it in favour of
 * the fixed-length trim view and release it when they close.
 */
public class VideoThumbNailAlterView extends View {

    public VideoThumbNailAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the strip; it holds no frames of its own. */
    public void recycle() {
    }
}
