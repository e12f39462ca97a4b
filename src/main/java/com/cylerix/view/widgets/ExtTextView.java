/*
 * A text view that, only below API 23, swaps its compound drawables after inflation for copies
 * tinted with a colour-state selector. On every setEnabled call, it logs the new state and retints
 * its drawables and text between two palette colours. Like the radio button, it reports focus
 * while ellipsizing by marquee, so the marquee animates without real focus.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cylerix.R;

import app.editor.log.UiLogger;
import app.ui.res.DrawableTints;
import app.textdirection.TextDirectionUtils;

public class ExtTextView extends AppCompatTextView {

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        if (getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
            return true;
        }
        return super.isFocused();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // From API 23 on, the inflated drawables are kept as they are, and the selector tinting
        // below runs only on older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        // The slots follow the left, top, right, bottom order of getCompoundDrawables, and null
        // entries leave that side empty.
        Drawable result[] = new Drawable[4];
        Drawable drawable[] = this.getCompoundDrawables();
        if (drawable != null) {
            for (int i = 0; i < drawable.length; ++i) {
                Drawable temp = drawable[i];
                if (temp == null) {
                    result[i] = null;
                } else {
                    result[i] = DrawableTints.getTintedDrawableFrom(getContext(), temp, R.color.color_menu_tint_selector);
                }
            }
        }

        TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(
                this,
                // Use null if you do not want a Drawable on the respective side
                result[0],
                result[1],
                result[2],
                result[3]);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        UiLogger.logLink("ExtTextView setEnabled:" + enabled);

        // Enabled uses t1 and disabled uses t4, for both the drawables and the text, and the
        // drawables are retinted on every call.
        Drawable drawables[] = this.getCompoundDrawables();
        for (Drawable temp : drawables) {
            if (temp != null) {
                DrawableTints.wrapAndTint(temp, ContextCompat.getColor(getContext(), enabled ? R.color.t1 : R.color.t4), null);
            }
        }

        setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.t1 : R.color.t4));
    }
}
