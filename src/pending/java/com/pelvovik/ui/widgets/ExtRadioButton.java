/*
 * A radio button that tints its compound drawables once after inflation and recolors its text and
 * icons between two colors as the checked state changes. On KitKat and older it also clears the
 * button drawable through reflection, so only the compound drawables and text show.
 */
package com.pelvovik.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

import common.res.drawable.DrawableTintUtil;
import common.res.compat.text.LayoutDirectionUtil;

import java.lang.reflect.Field;

public class ExtRadioButton extends AppCompatRadioButton {

    public ExtRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // Reporting focus when ellipsize is MARQUEE lets TextView scroll the text without the view
        // really holding focus.
        return getEllipsize() == TextUtils.TruncateAt.MARQUEE || super.isFocused();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Drawable[] drawables = getCompoundDrawables();
        Drawable[] tempDrawables = new Drawable[4];
        // Null slots stay null, so only drawables set in XML get the selector tint.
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
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                // Uses reflection on the framework's private field; any failure is printed and the
                // default button stays.
                Field field = CompoundButton.class.getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                field.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Checked uses t6 and unchecked uses t1, for both icons and text. Each call
                // replaces the selector tint applied in onFinishInflate.
                DrawableTintUtil.applyTintColor(drawable, ContextCompat.getColor(getContext(), checked ? R.color.t6 : R.color.t1), null);
            }
        }
        setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.t6 : R.color.t1));
    }
}
