/*
 * Image view whose drawable shows a rounded, stroked and filled rectangle when not selected, and a
 * rounded filled rectangle with a tinted check icon when selected. It does not change its own
 * selection; callers drive it through setSelected. init runs only from the two-argument
 * constructor and only when attributes are given. It reads the corner radius, ring color and
 * width, normal fill and checked background color, each with a default.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.editor.log.DisplayUtil;
import app.ui.res.AttrRes2;
import app.ui.res.ColorIds;
import app.ui.res.DrawableIds;
import app.ui.res.DrawableTints;

public class CommonB11_2 extends AppCompatImageView {

    public CommonB11_2(@NonNull Context context) {
        super(context);
    }

    public CommonB11_2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommonB11_2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrRes2.styleableArrayTwo);
            // A 10dp default radius that both state backgrounds share.
            int cornerRadius = typedArray.getDimensionPixelSize(AttrRes2.CommonB11_2_cornerRadius, DisplayUtil.dpToPx(10));

            GradientDrawable gradientDrawableNormal = new GradientDrawable();
            gradientDrawableNormal.setShape(GradientDrawable.RECTANGLE);
            gradientDrawableNormal.setCornerRadius(cornerRadius);
            int ringColor = typedArray.getColor(AttrRes2.CommonB11_2_ringColor, ContextCompat.getColor(getContext(), ColorIds.color_ring_secondary));
            int ringWidth = typedArray.getDimensionPixelSize(AttrRes2.CommonB11_2_ringWidth, DisplayUtil.dpToPx(2));
            // The unselected shape also gets a fill color here, unlike the outline-only
            // CommonB11_1 drawable.
            int normalColor = typedArray.getColor(AttrRes2.CommonB11_2_normalColor, ContextCompat.getColor(getContext(), ColorIds.color_normal));
            gradientDrawableNormal.setStroke(ringWidth, ringColor);
            gradientDrawableNormal.setColor(normalColor);

            GradientDrawable gradientDrawableSelected = new GradientDrawable();
            gradientDrawableSelected.setShape(GradientDrawable.RECTANGLE);
            gradientDrawableSelected.setCornerRadius(cornerRadius);
            int checkedBgColor = typedArray.getColor(AttrRes2.CommonB11_2_checkedBgColor, ContextCompat.getColor(getContext(), ColorIds.color_checked_bg));
            gradientDrawableSelected.setColor(checkedBgColor);

            // The same check icon is used on every API level.
            Drawable checkedDrawable = DrawableTints
                .getTintedDrawable(getContext(), DrawableIds.ic_check, ColorIds.color_check_tint);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawableSelected, checkedDrawable});

            // On API 23 and above the check icon is inset 5dp on each side; below that it fills
            // the whole background.
            if (Build.VERSION.SDK_INT >= 23) {
                int paddingSize = DisplayUtil.dpToPx(5);
                layerDrawable.setLayerInset(1, paddingSize, paddingSize, paddingSize, paddingSize);
            }

            StateListDrawable drawable = new StateListDrawable();
            // The selected entry must precede the empty state set, which would otherwise match
            // first.
            drawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
            drawable.addState(new int[]{}, gradientDrawableNormal);
            setImageDrawable(drawable);

            // Recycled only after every attribute has been read.
            typedArray.recycle();
        }
    }
}
