/*
 * Settings-style row that inflates a layout into a LinearLayout and keeps references to its icon,
 * title, tips text, red dot, right arrow, switch and right text. All three constructors call init,
 * which finds the child views. When XML attributes are given, init also applies the title,
 * optional tips, icon, arrow and switch visibility, right text, and tint lists for the switch
 * thumb and track. The public setters then change single children at runtime: the String setters
 * hide a view when given empty text, while setData hides the title or tips when passed a resource
 * id of 0.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ui.res.AttrRes2;
import app.ui.res.DrawableTints;
import app.ui.res.LayoutIds;
import app.ui.res.ThemeAttrs;
import app.ui.res.ViewIds;
import app.prefs.ThemeUtil;

public class CommonL3_11 extends LinearLayout {
    public TextView titleView;
    public TextView tipsView;
    public ImageView redDot;
    public ImageView rightArrow;
    public ImageView iconView;
    public SwitchCompat switchCompat;
    public TextView rightTxt;

    public CommonL3_11(Context context) {
        super(context);
        init(null);
    }

    public CommonL3_11(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommonL3_11(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        // Inflates with this row as parent so the lookups below find the children; every later
        // setter relies on these lookups.
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_common_l3_11, this);
        iconView = findViewById(ViewIds.iv_icon);
        titleView = findViewById(ViewIds.tv_title);
        tipsView = findViewById(ViewIds.tv_tips);
        redDot = findViewById(ViewIds.iv_red);
        rightArrow = findViewById(ViewIds.iv_right_arrow);
        switchCompat = findViewById(ViewIds.switch_compat);
        rightTxt = findViewById(ViewIds.tv_right);
        // Without attributes, as from the one-argument constructor, each child keeps the
        // visibility and text set in the layout.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrRes2.styleableArrayFour);
            String title = typedArray.getString(AttrRes2.CommonL3_11_title);
            // The title is set even when the attribute is absent; a null string gives an empty
            // title, and the view's visibility is not touched.
            titleView.setText(title);
            String tips = typedArray.getString(AttrRes2.CommonL3_11_tips);
            // Tips, icon and right text each collapse to GONE when absent, so the row keeps only
            // the parts given in XML.
            if (!TextUtils.isEmpty(tips)) {
                tipsView.setVisibility(VISIBLE);
                tipsView.setText(tips);
            } else {
                tipsView.setVisibility(GONE);
            }
            Drawable icon = typedArray.getDrawable(AttrRes2.CommonL3_11_icon);
            if (icon != null) {
                iconView.setVisibility(VISIBLE);
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(GONE);
            }
            // The arrow and the switch stay hidden unless their attribute is true.
            boolean rightArrowVisible = typedArray.getBoolean(AttrRes2.CommonL3_11_showRightArrow, false);
            rightArrow.setVisibility(rightArrowVisible ? VISIBLE : GONE);
            boolean switchVisible = typedArray.getBoolean(AttrRes2.CommonL3_11_showSwitch, false);
            switchCompat.setVisibility(switchVisible ? VISIBLE : GONE);

            String rightTxtValue = typedArray.getString(AttrRes2.CommonL3_11_rightText);
            if (!TextUtils.isEmpty(rightTxtValue)) {
                rightTxt.setVisibility(VISIBLE);
                rightTxt.setText(rightTxtValue);
            } else {
                rightTxt.setVisibility(GONE);
            }

            // The first color of each list applies in the checked state and the second in every
            // other state; only the checked color can come from XML, and the other always comes
            // from the theme.
            int switchThumbOffColor = typedArray
                .getColor(AttrRes2.CommonL3_11_thumbColor, ThemeUtil.getThemeColor(getContext(), ThemeAttrs.switchThumbChecked));
            int swithThumbOnColor = ThemeUtil.getThemeColor(getContext(), ThemeAttrs.switchThumbUnchecked);
            // ColorStateList matches state sets in order, so the empty set must come last as the
            // fallback.
            DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{switchThumbOffColor, swithThumbOnColor}
            ));

            int switchTrackOffColor = typedArray
                .getColor(AttrRes2.CommonL3_11_trackColor, ThemeUtil.getThemeColor(getContext(), ThemeAttrs.switchTrackChecked));
            int switchTrackOnColor = ThemeUtil.getThemeColor(getContext(), ThemeAttrs.switchTrackUnchecked);
            // The track follows the same pattern: the XML trackColor or a theme color when
            // checked, and a theme color otherwise.
            DrawableCompat.setTintList(switchCompat.getTrackDrawable(), new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{switchTrackOffColor, switchTrackOnColor}));
            //回收
            typedArray.recycle();
        }
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public void setChecked(boolean isChecked) {
        switchCompat.setChecked(isChecked);
    }

    /**
     * The icon is always applied, while 0 means "none" for title and tips; for example,
     * setData(icon, title, 0) shows the icon and title and hides the tips.
     */
    public void setData(int icon, @StringRes int title, @StringRes int tips) {
        iconView.setImageResource(icon);
        if (title != 0) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }
        if (tips != 0) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(tips);
        } else {
            tipsView.setVisibility(GONE);
        }
    }

    /**
     * Makes the arrow visible and square, width by width pixels; imgTint goes to
     * setImageResourceTinted, while the ColorInt variant below passes a color value to
     * setImageResourceAndTint.
     */
    public void setIvRightArrow(int width, int resId, int imgTint) {
        rightArrow.setVisibility(VISIBLE);
        rightArrow.getLayoutParams().width = width;
        rightArrow.getLayoutParams().height = width;
        DrawableTints.setImageResourceTinted(rightArrow, resId, imgTint);
    }

    public void setIvRightArrowColorInt(int width, int resId, @ColorInt int imgTint) {
        rightArrow.setVisibility(VISIBLE);
        rightArrow.getLayoutParams().width = width;
        rightArrow.getLayoutParams().height = width;
        DrawableTints.setImageResourceAndTint(rightArrow, resId, imgTint);
    }

    /**
     * Unlike setTitle, the setLabelTitle overloads never change the title's visibility.
     */
    public void setLabelTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setRedVisibly(int visibly) {
        redDot.setVisibility(visibly);
    }

    public void setRightArrowVisibly(int visibly) {
        rightArrow.setVisibility(visibly);
    }

    /**
     * Empty or null text hides the right text view instead of showing a blank.
     */
    public void setRightTxt(String value) {
        if (!TextUtils.isEmpty(value)) {
            rightTxt.setVisibility(VISIBLE);
            rightTxt.setText(value);
        } else {
            rightTxt.setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        switchCompat.setOnCheckedChangeListener(listener);
    }

    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(tips);
        } else {
            tipsView.setVisibility(GONE);
        }
    }

    /**
     * Empty or null text hides the title view, whereas setLabelTitle(String) sets the text as
     * given.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setLabelTitle(String title) {
        titleView.setText(title);
    }
}
