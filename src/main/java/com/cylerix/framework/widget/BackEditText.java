/*
 * Edit text that reports the Back key to an optional listener before the input method consumes it,
 * so callers can react when Back is pressed while typing.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class BackEditText extends AppCompatEditText {
    public interface BackListener {
        void onBack(TextView textView);
    }

    public BackListener backListener;

    public BackEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up half is reported, so one press gives one callback; the down event passes
        // through untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backListener != null) {
                backListener.onBack(this);
            }
        }
        // Returning false never consumes the key, so the input method or window still handles Back
        // as usual.
        return false;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
