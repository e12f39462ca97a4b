/*
 * A text view that treats marquee text as focused and tints its compound drawables after inflation
 * below API 23. It also recolors its text and icons whenever the enabled state changes.
 */
package com.pelvovik.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

import common.res.drawable.DrawableTintUtil;
import common.res.compat.text.LayoutDirectionUtil;
import common.core.utils.Logger;

public class ExtTextView extends AppCompatTextView {

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // Reporting focus for MARQUEE lets the text scroll without the view holding focus.
        return getEllipsize() == TextUtils.TruncateAt.MARQUEE || super.isFocused();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Below API 23 only; on newer levels the drawables stay as inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable[] tempDrawables = new Drawable[4];
            // getCompoundDrawables gives four slots; null slots stay null and the others get the
            // selector tint.
            if (drawables != null) {
                for (int i = 0; i < drawables.length; i++) {
                    if (drawables[i] == null) {
                        tempDrawables[i] = null;
                    } else {
                        tempDrawables[i] = DrawableTintUtil.tintWithColorRes(getContext(), drawables[i], R.color.color_menu_tint_selector);
                    }
                }
            }
            LayoutDirectionUtil.setCompoundDrawables(this, tempDrawables[0], tempDrawables[1], tempDrawables[2], tempDrawables[3]);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Logger.e("ExtTextView setEnabled:" + enabled);
        // Enabled uses t1 and disabled uses t4, for icons and text. Each call also writes an
        // error-level log entry.
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                DrawableTintUtil.applyTintColor(drawable, ContextCompat.getColor(getContext(), enabled ? R.color.t1 : R.color.t4), null);
            }
        }
        setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.t1 : R.color.t4));
    }


}
