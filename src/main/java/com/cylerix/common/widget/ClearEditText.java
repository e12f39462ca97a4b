/*
 * Edit text with a clear icon in the right compound-drawable slot. The icon appears while the text
 * is non-empty and the field is enabled, and it is hidden when focus is lost or the field is
 * disabled. A touch release over the icon's area empties the text. The icon is kept in a field so
 * that hiding it, by passing null for that slot, does not lose it; the setCompoundDrawables
 * overrides store any non-null end drawable as the new icon. The class also offers a horizontal
 * shake animation.
 */
package com.cylerix.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.editor.log.DisplayUtil;
import app.ui.res.DrawableIds;
import app.ui.res.DrawableTints;
import app.ui.res.ThemeAttrs;
import app.text.SlashSpanBuilder;
import app.prefs.ThemeUtil;

public class ClearEditText extends AppCompatEditText {
    /**
     * The icon to show; the overrides below replace it only with non-null values, so it survives
     * while the slot is empty.
     */
    public Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        init(null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public static Animation createShakeAnimation(int counts) {
        // Moves from 0 to 10 px on x; CycleInterpolator(counts) swings it back and forth counts
        // times within 1000 ms, so 5 cycles take 200 ms each.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public final void init(AttributeSet attrs) {
        // A right drawable declared in XML (index 2 of left, top, right, bottom) is reused as the
        // clear icon.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            clearIcon = drawables[2];
        }
        // Otherwise a theme-tinted built-in icon is used, 10dp square, with 10dp padding between
        // the text and the icon.
        if (clearIcon == null) {
            clearIcon = DrawableTints.getTintedDrawableById(getContext(), DrawableIds.ic_clear, ThemeUtil
                .getThemeColor(getContext(), ThemeAttrs.clearIconTint));
            clearIcon.setBounds(0, 0, DisplayUtil.dpToPx(10), DisplayUtil.dpToPx(10));
            setCompoundDrawablePadding(DisplayUtil.dpToPx(10));
        }
        // Skipped in the layout editor, so a declared right drawable stays visible in the preview.
        if (!isInEditMode()) {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // On gaining focus the icon comes back only if the field is enabled and not empty.
            setClearIconVisible(isEnabled() && getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Runs on every edit, including the setText("") from a tap on the icon, which then hides
        // it.
        setClearIconVisible(text.length() > 0 && isEnabled());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && isEnabled()) {
            Drawable drawable = drawables[2];
            if (drawable != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        float x = event.getX();
                        int width = drawable.getIntrinsicWidth();
                        // The icon area ends at the right padding. For example, a width of 300, an
                        // icon of 30 and a padding of 20 give a start of 250, so a release with x
                        // strictly between 250 and 280 clears the text.
                        int start = getWidth() - width - getPaddingRight();
                        boolean hit = x > start && x < start + width;
                        if (hit) {
                            setText("");
                        }
                    }
                    break;
                }
            }
        }
        // The event always goes on to the superclass, so cursor placement and focus still happen
        // on a hit.
        return super.onTouchEvent(event);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the other three slots and swaps only the right one; the intrinsic-bounds setter
        // sizes the icon from its own size, replacing the bounds set in init, and passes through
        // the setCompoundDrawables override below.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawables(start, top, end, bottom);
        // A non-null end drawable becomes the clear icon; the null used for hiding keeps the old
        // one.
        if (end != null) {
            clearIcon = end;
        }
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        if (end != null) {
            clearIcon = end;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling shows the icon only for non-empty text, and disabling always hides it.
        if (enabled) {
            if (getText().length() > 0) {
                setClearIconVisible(true);
            } else {
                setClearIconVisible(false);
            }
        } else {
            setClearIconVisible(false);
        }
    }

    public void setShakeAnimation() {
        // Attaches a 5-cycle shake through setAnimation, which, unlike startAnimation, does not
        // call start.
        this.setAnimation(createShakeAnimation(5));
    }
}
