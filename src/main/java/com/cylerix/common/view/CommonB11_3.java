/*
 * Image view drawn as a selectable round indicator: when unselected it is a stroked rounded
 * outline, and when selected it is a filled rounded background with a small white oval in the
 * middle. A size attribute, 24dp by default, drives both the corner radius and the inset of the
 * inner dot. init runs only from the two-argument constructor when attributes are supplied, and
 * selection is left to callers through setSelected.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.editor.log.DisplayUtil;
import app.ui.res.AttrRes2;
import app.ui.res.ColorIds;

public class CommonB11_3 extends AppCompatImageView  {

    public CommonB11_3(@NonNull Context context) {
        super(context);
    }

    public CommonB11_3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommonB11_3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrRes2.styleableArrayThree);
            // After this read the size is in pixels, and it is used for the inset below.
            int checkDrawableSize = typedArray.getDimensionPixelSize(AttrRes2.CommonB11_3_size, DisplayUtil.dpToPx(24));
            int cornerRadius = DisplayUtil.dpToPx(checkDrawableSize / 2);

            GradientDrawable gradientDrawableNormal = new GradientDrawable();
            gradientDrawableNormal.setShape(GradientDrawable.RECTANGLE);
            gradientDrawableNormal.setCornerRadius(cornerRadius);
            int ringColor = typedArray.getColor(AttrRes2.CommonB11_3_ringColor, ContextCompat.getColor(getContext(), ColorIds.color_ring));
            int ringWidth = typedArray.getDimensionPixelSize(AttrRes2.CommonB11_3_ringWidth, DisplayUtil.dpToPx(2));
            gradientDrawableNormal.setStroke(ringWidth, ringColor);

            GradientDrawable gradientDrawableSelected = new GradientDrawable();
            gradientDrawableSelected.setShape(GradientDrawable.RECTANGLE);
            gradientDrawableSelected.setCornerRadius(cornerRadius);
            int checkedBgColor = typedArray.getColor(AttrRes2.CommonB11_3_checkedBgColor, ContextCompat.getColor(getContext(), ColorIds.color_checked_bg));
            gradientDrawableSelected.setColor(checkedBgColor);

            GradientDrawable checkedDrawable = new GradientDrawable();
            checkedDrawable.setShape(GradientDrawable.OVAL);
            // The inner dot is always white; no attribute changes it.
            checkedDrawable.setColor(Color.WHITE);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawableSelected, checkedDrawable});

            if (Build.VERSION.SDK_INT >= 23) {
                // Each side is inset by (size - dpToPx(8)) / 2. For example, a 72px size and a
                // 24px dpToPx(8) give 24px per side, which leaves a 24px dot; a size below
                // dpToPx(8) gives a negative inset.
                int paddingSize = (checkDrawableSize - DisplayUtil.dpToPx(8)) / 2;
                layerDrawable.setLayerInset(1, paddingSize, paddingSize, paddingSize, paddingSize);
                // setLayerGravity exists only from API 23, so it stays inside this check; it
                // centers the dot layer.
                layerDrawable.setLayerGravity(1, Gravity.CENTER);
            }

            StateListDrawable drawable = new StateListDrawable();
            // The selected entry must precede the empty state set, which matches any state.
            drawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
            drawable.addState(new int[]{}, gradientDrawableNormal);
            setImageDrawable(drawable);

            typedArray.recycle();
        }
    }
}
