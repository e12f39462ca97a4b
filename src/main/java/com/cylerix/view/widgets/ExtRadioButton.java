/*
 * A radio button whose compound drawables are replaced after inflation by copies tinted with a
 * colour-state selector. On every check change, it retints those drawables and its text between
 * two palette colours. It reports itself focused whenever it ellipsizes by marquee, because a
 * TextView only runs a marquee while focused or selected. On API 19 and below, it also clears
 * CompoundButton's private button drawable by reflection, so only the compound drawables remain.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.cylerix.R;

import java.lang.reflect.Field;

import app.ui.res.DrawableTints;
import app.textdirection.TextDirectionUtils;

public class ExtRadioButton extends AppCompatRadioButton {
    public ExtRadioButton(Context context, AttributeSet attrs) {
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

        // Four slots follow the left, top, right, bottom order of getCompoundDrawables, and sides
        // without a drawable stay null.
        Drawable result[] = new Drawable[4];
        Drawable drawable[] = this.getCompoundDrawables();
        if (drawable != null) {
            for (int i = 0; i < drawable.length; ++i) {
                Drawable temp = drawable[i];
                if (temp == null) {
                    result[i] = null;
                } else {
                    // The original drawable is replaced by the tinted one that
                    // getTintedDrawableFrom returns, rather than being tinted where it is.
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

        // If the reflective lookup or write fails, the stack trace is printed and inflation
        // carries on with the default button drawable.
        if (Build.VERSION.SDK_INT <= 19) {
            try {
                Field radioButtonDrawable = CompoundButton.class.getDeclaredField("mButtonDrawable");
                radioButtonDrawable.setAccessible(true);
                radioButtonDrawable.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // The current compound drawables are retinted on each call: t6 when checked, t1 when not.
        // The text colour below uses the same pair.
        Drawable drawables[] = this.getCompoundDrawables();
        for (Drawable temp : drawables) {
            if (temp != null) {
                DrawableTints.wrapAndTint(temp, ContextCompat.getColor(getContext(), checked ? R.color.t6 : R.color.t1), null);
            }
        }
        setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.t6 : R.color.t1));
    }
}
