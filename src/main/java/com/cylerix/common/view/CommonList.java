/*
 * Inflates a settings-row layout into itself, caches its child views in public fields and, when
 * built from XML, fills them from styled attributes: title, tips, left icon, an icon beside the
 * title, arrow, switch, and right-hand text with its color. At runtime the setters change the same
 * views. The string setters and setData hide a view when given empty text or a zero resource id,
 * and show it otherwise. Every constructor runs initView first, so the fields are set before any
 * setter can be called.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.ui.res.DrawableTints;
import lib.app.common.res.ColorRes;
import app.ui.IdRes2;
import app.ui.LayoutRes2;
import app.ui.StyleableIds;
import app.textdirection.TextDirectionUtils;

public class CommonList extends LinearLayout {
    public ImageView ivLeftIcon;
    public ImageView ivRedDot;
    public ImageView ivRightArrow;
    public SwitchCompat switchRight;
    public TextView tvTitle;
    public TextView tvTips;
    public TextView tvRightText;

    public CommonList(Context context) {
        super(context);
        initView(null);
    }

    public CommonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CommonList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * The layout is inflated with this view as its root, so findViewById finds the inflated
     * children. With null attrs (the code-only constructor) the method returns early, and each
     * child keeps the visibility its layout file gives it.
     */
    public final void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(LayoutRes2.layoutCommonList, this);
        ivLeftIcon = findViewById(IdRes2.ivLeftIcon);
        tvTitle = findViewById(IdRes2.tvTitle);
        tvTips = findViewById(IdRes2.tvTips);
        ivRedDot = findViewById(IdRes2.ivRedDot);
        ivRightArrow = findViewById(IdRes2.ivRightArrow);
        switchRight = findViewById(IdRes2.switchRight);
        tvRightText = findViewById(IdRes2.tvRightText);
        if (attrs == null) {
            return;
        }
        // The values are read from a TypedArray, which must be recycled after the last read; that
        // is why recycle is the final step.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.commonList);
        String labelTitle = typedArray.getString(StyleableIds.commonListLabelTitle);
        // Unlike tips, the title is set even when the attribute is absent: it becomes empty but
        // its visibility is left as inflated.
        tvTitle.setText(labelTitle);
        String tips = typedArray.getString(StyleableIds.commonListTips);
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(VISIBLE);
            tvTips.setText(tips);
        } else {
            tvTips.setVisibility(GONE);
        }
        Drawable leftDrawable = typedArray.getDrawable(StyleableIds.commonListLeftIcon);
        if (leftDrawable != null) {
            ivLeftIcon.setVisibility(VISIBLE);
            ivLeftIcon.setImageDrawable(leftDrawable);
        } else {
            ivLeftIcon.setVisibility(GONE);
        }
        // Both branches call the same helper, so a missing attribute passes null in every slot and
        // clears any compound drawable on the title.
        Drawable rightDrawable = typedArray.getDrawable(StyleableIds.commonListTitleRightIcon);
        if (rightDrawable != null) {
            TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(tvTitle, null, null, rightDrawable, null);
        } else {
            TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(tvTitle, null, null, null, null);
        }
        // The arrow and the switch stay hidden unless their boolean attribute is set to true.
        boolean isRightArrowShow = typedArray.getBoolean(StyleableIds.commonListShowRightArrow, false);
        ivRightArrow.setVisibility(isRightArrowShow ? VISIBLE : GONE);
        boolean isRightSwitchShow = typedArray.getBoolean(StyleableIds.commonListShowSwitch, false);
        switchRight.setVisibility(isRightSwitchShow ? VISIBLE : GONE);
        String rightTxt = typedArray.getString(StyleableIds.commonListRightText);
        if (!TextUtils.isEmpty(rightTxt)) {
            tvRightText.setVisibility(VISIBLE);
            tvRightText.setText(rightTxt);
        } else {
            tvRightText.setVisibility(GONE);
        }
        // When the attribute is unset, the color falls back to colorDefault, so the right text
        // always gets an explicit color.
        int rightTxtColor = typedArray.getColor(StyleableIds.commonListRightTextColor, ContextCompat.getColor(getContext(), ColorRes.colorDefault));
        tvRightText.setTextColor(rightTxtColor);
        typedArray.recycle();
    }

    public TextView getTvRightText() {
        return tvRightText;
    }

    /**
     * CompoundButton notifies its listener whenever setChecked actually changes the state. Set the
     * initial state before calling setSwitchListener if no callback is wanted.
     */
    public void setChecked(boolean check) {
        switchRight.setChecked(check);
    }

    /**
     * The left icon is applied without touching its visibility, so an icon hidden by initView
     * stays hidden. A zero id hides the title or the tips. For example, setData(icon, someTitle,
     * 0) shows the title and hides the tips.
     */
    public void setData(int leftIcon, @StringRes int labelTitle, @StringRes int tip) {
        ivLeftIcon.setImageResource(leftIcon);
        if (labelTitle != 0) {
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(labelTitle);
        } else {
            tvTitle.setVisibility(GONE);
        }
        if (tip != 0) {
            tvTips.setVisibility(VISIBLE);
            tvTips.setText(tip);
        } else {
            tvTips.setVisibility(GONE);
        }
    }

    /**
     * Width and height both take imgHeight, which makes the arrow square. The existing layout
     * params are changed in place. The tinted drawable is set as the background, not the image
     * source.
     */
    public void setIvRightArrow(int imgHeight, int drawableResId, int colorResId) {
        ivRightArrow.setVisibility(VISIBLE);
        ivRightArrow.getLayoutParams().width = imgHeight;
        ivRightArrow.getLayoutParams().height = imgHeight;
        Drawable drawable = DrawableTints.getTintedDrawable(getContext(), drawableResId, colorResId);
        ivRightArrow.setBackground(drawable);
    }

    /**
     * Unlike setTitle, this leaves visibility unchanged, so a title hidden earlier stays hidden.
     */
    public void setLabelTitle(int title) {
        tvTitle.setText(title);
    }

    /**
     * Expects a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setRedVisibly(int visibly) {
        ivRedDot.setVisibility(visibly);
    }

    public void setRightArrowVisibly(int visibly) {
        ivRightArrow.setVisibility(visibly);
    }

    /**
     * Null and empty strings both hide the right text instead of showing a blank view.
     */
    public void setRightTxt(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            tvRightText.setVisibility(VISIBLE);
            tvRightText.setText(rightText);
        } else {
            tvRightText.setVisibility(GONE);
        }
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        switchRight.setOnCheckedChangeListener(listener);
    }

    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(VISIBLE);
            tvTips.setText(tips);
        } else {
            tvTips.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(GONE);
        }
    }
}
