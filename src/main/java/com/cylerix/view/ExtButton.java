/*
 * An AppCompatButton with only the two standard view constructors, so it can be built in code or
 * inflated from a layout.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Text button of the editor panels.
 */
public class ExtButton extends AppCompatButton {

    public ExtButton(Context context) {
        super(context);
    }

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
