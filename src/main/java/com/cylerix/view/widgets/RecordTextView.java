/*
 * A text view that always claims focus, so a marquee ellipsize keeps animating without the view
 * actually holding focus.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class RecordTextView extends AppCompatTextView {

    public RecordTextView(Context context) {
        super(context);
    }

    public RecordTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Unlike the other widgets, this override does not check the ellipsize mode before returning
     * true.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
