/*
 * Image view that acts as a checkbox: each click flips its selected state and then notifies an
 * optional listener. When XML attributes are present, init builds a StateListDrawable in which the
 * unselected state is a rounded, stroked outline and the selected state is a rounded filled
 * background with a tinted check icon layered on top. Corner radius, ring color, ring width and
 * checked background color come from styled attributes, with dp or color-resource defaults. Only
 * the two-argument constructor calls init, so only views built through it get the click handling
 * and the drawable.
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
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.editor.log.DisplayUtil;
import app.ui.res.AttrRes2;
import app.ui.res.ColorIds;
import app.ui.res.DrawableIds;
import app.ui.res.DrawableTints;

public class CommonB11_1 extends AppCompatImageView implements View.OnClickListener {

    /**
     * Callback that receives the view and its selected state after the flip.
     */
    public interface OnViewCheckListener {
        void onViewChecked(View view, boolean isChecked);
    }

    public OnViewCheckListener listener;

    public CommonB11_1(@NonNull Context context) {
        super(context);
    }

    public CommonB11_1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommonB11_1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void init(AttributeSet attrs) {
        // The view is its own click listener; a later setOnClickListener call replaces it and
        // stops the toggling.
        setOnClickListener(this);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrRes2.styleableArrayOne);
            // Defaults are a 10dp corner radius and, below, a 2dp ring width, both converted to
            // pixels.
            int cornerRadius = typedArray.getDimensionPixelSize(AttrRes2.CommonB11_1_cornerRadius, DisplayUtil.dpToPx(10));
            GradientDrawable gradientDrawableNormal = new GradientDrawable();
            gradientDrawableNormal.setShape(GradientDrawable.RECTANGLE);
            gradientDrawableNormal.setCornerRadius(cornerRadius);
            int ringColor = typedArray.getColor(AttrRes2.CommonB11_1_ringColor, ContextCompat.getColor(getContext(), ColorIds.color_ring));
            int ringWidth = typedArray.getDimensionPixelSize(AttrRes2.CommonB11_1_ringWidth, DisplayUtil.dpToPx(2));
            gradientDrawableNormal.setStroke(ringWidth, ringColor);
            GradientDrawable gradientDrawableSelected = new GradientDrawable();
            gradientDrawableSelected.setShape(GradientDrawable.RECTANGLE);
            gradientDrawableSelected.setCornerRadius(cornerRadius);
            int checkedBgColor = typedArray.getColor(AttrRes2.CommonB11_1_checkedBgColor, ContextCompat.getColor(getContext(), ColorIds.color_checked_bg));
            // The selected background is filled but has no stroke, while the normal one has a
            // stroke but no fill.
            gradientDrawableSelected.setColor(checkedBgColor);

            // Below API 23 a separate legacy check icon is used, and the layer inset below is not
            // applied to it.
            int checkDrawableId = Build.VERSION.SDK_INT < 23 ? DrawableIds.ic_check_legacy : DrawableIds.ic_check;
            Drawable checkedDrawable = DrawableTints.getTintedDrawable(getContext(), checkDrawableId, ColorIds.color_check_tint);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawableSelected, checkedDrawable});
            // Insets the icon layer by 5dp on every side inside the filled background.
            if (Build.VERSION.SDK_INT >= 23) {
                int paddingSize = DisplayUtil.dpToPx(5);
                layerDrawable.setLayerInset(1, paddingSize, paddingSize, paddingSize, paddingSize);
            }

            StateListDrawable drawable = new StateListDrawable();
            // A StateListDrawable picks the first entry that matches, so the selected entry must
            // come before the empty state set, which matches any state.
            drawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
            drawable.addState(new int[]{}, gradientDrawableNormal);
            setImageDrawable(drawable);

            // Recycled only after every attribute has been read.
            typedArray.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // The listener gets the state read back after the flip, so a view that was unselected
        // reports true.
        setSelected(!isSelected());
        if (listener != null) {
            listener.onViewChecked(v, isSelected());
        }
    }

    public void setOnViewCheckListener(OnViewCheckListener listener) {
        this.listener = listener;
    }
}
