/*
 * Inflates a reduced list-row layout with only a title, tips and right-hand text. It fills them
 * from styled attributes when built from XML and from setters later. Empty strings or zero
 * resource ids hide the matching view.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.ui.IdRes2;
import app.ui.LayoutRes2;
import app.ui.StyleableIds;

public class CommonList2 extends LinearLayout {
    public TextView tvTitle;
    public TextView tvTips;
    public TextView tvRightText;

    public CommonList2(Context context) {
        super(context);
        initView(null);
    }

    public CommonList2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CommonList2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Every constructor calls this. With null attrs it stops after binding the views, and each
     * view keeps its visibility from the layout.
     */
    public final void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(LayoutRes2.layoutCommonList2, this);
        tvTitle = findViewById(IdRes2.tvTitle);
        tvTips = findViewById(IdRes2.tvTips);
        tvRightText = findViewById(IdRes2.tvRightText);

        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.commonList2);
        String labelTitle = typedArray.getString(StyleableIds.commonList2LabelTitle);
        // The title is set even when the attribute is null, so it may be blank but still visible.
        // Tips and right text are hidden instead.
        tvTitle.setText(labelTitle);
        String tips = typedArray.getString(StyleableIds.commonList2Tips);
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(VISIBLE);
            tvTips.setText(tips);
        } else {
            tvTips.setVisibility(GONE);
        }

        String rightTxt = typedArray.getString(StyleableIds.commonList2RightText);
        if (!TextUtils.isEmpty(rightTxt)) {
            tvRightText.setVisibility(VISIBLE);
            tvRightText.setText(rightTxt);
        } else {
            tvRightText.setVisibility(GONE);
        }
        // The TypedArray is recycled only after the last attribute read.
        typedArray.recycle();
    }

    /**
     * A zero id hides the view. For example, setData(0, tipRes) hides the title and shows the
     * tips.
     */
    public void setData(@StringRes int labelTitle, @StringRes int tip) {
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
     * This does not change visibility, so after setData(0, …) the title stays hidden until
     * setTitle or setData shows it.
     */
    public void setLabelTitle(int title) {
        tvTitle.setText(title);
    }

    /**
     * Null or empty text hides the right text. Any other string shows it.
     */
    public void setRightTxt(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            tvRightText.setVisibility(VISIBLE);
            tvRightText.setText(rightText);
        } else {
            tvRightText.setVisibility(GONE);
        }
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
