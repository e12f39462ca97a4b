/*
 * An ImageView that darkens itself with one shared color filter while pressed or focused, and also
 * while selected or disabled when the matching flag is on. setTint puts ShadowDrawable.shadeFilter
 * on or clears the filter. Both flags start false, so by default only press and focus tint. Each
 * state change sets the filter directly, so the latest change wins: releasing a press clears the
 * filter even if the button is still focused or selected.
 */
package com.syvitia.libs.share.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import ui.drawable.ShadowDrawable;

public class ShareLibPressedImageButton extends ImageView {
    /**
     * Read only by later setSelected calls, so it must be set before selection changes to take
     * effect.
     */
    public boolean tintSelected = false;
    /**
     * Read only by later setEnabled calls; disabling then applies the tint, and enabling clears
     * it.
     */
    public boolean tintDisabled = false;

    public ShareLibPressedImageButton(Context context) {
        super(context);
    }

    public ShareLibPressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareLibPressedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.setTint(gainFocus);
    }

    public void setTintDisabled(boolean tintDisabled) {
        this.tintDisabled = tintDisabled;
    }

    public void setTintSelected(boolean tintSelected) {
        this.tintSelected = tintSelected;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (tintDisabled) {
            this.setTint(!enabled);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setTint(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (tintSelected) {
            setTint(selected);
        }
    }

    public void setTint(boolean focus) {
        setColorFilter(focus ? ShadowDrawable.shadeFilter : null);
    }
}
