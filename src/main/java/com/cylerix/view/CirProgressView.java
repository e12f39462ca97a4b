package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring progress of the recording wait dialog.
 */
public class CirProgressView extends CircularProgressView {

    public CirProgressView(Context context) {
        super(context);
    }

    public CirProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
