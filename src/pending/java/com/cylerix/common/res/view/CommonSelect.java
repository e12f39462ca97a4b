/*
 * Builds a selectable settings row from one inflated layout: a title, an optional leading icon,
 * and either a check icon or a right-side text in the same slot. XML attributes pick the initial
 * content. Later, setCheck swaps between the check icon and the right text when a right text
 * exists.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.common.res.Layouts;
import app.ui2.StyleRes;
import app.ui.common.res.ViewIds;

public class CommonSelect extends LinearLayout {

  public TextView titleView;
  public ImageView checkIcon;
  public ImageView iconView;
  public TextView rightTextView;

  public CommonSelect(Context context) {
    super(context);
    initView(null);
  }

  public CommonSelect(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(attrs);
  }

  public CommonSelect(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(attrs);
  }

  public final void initView(AttributeSet attrs) {
    View.inflate(getContext(), Layouts.commonSelect, this);
    setGravity(Gravity.CENTER_VERTICAL);
    titleView = findViewById(ViewIds.itemTitle);
    checkIcon = findViewById(ViewIds.checkIcon);
    iconView = findViewById(ViewIds.itemIcon);
    rightTextView = findViewById(ViewIds.rightText);
    // Without attributes, the row keeps whatever visibility and content the inflated layout gives
    // each view.
    if (attrs != null) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleRes.attrsBadge);
      titleView.setText(ta.getString(StyleRes.modeThird));
      String rightText = ta.getString(StyleRes.modeFourth);
      // A right text wins over the check icon: the icon is hidden and its selected attribute is
      // not read.
      if (!TextUtils.isEmpty(rightText)) {
        checkIcon.setVisibility(GONE);
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setText(rightText);
      } else {
        rightTextView.setVisibility(GONE);
        checkIcon.setSelected(ta.getBoolean(StyleRes.modeSecond, false));
      }
      Drawable iconDrawable = ta.getDrawable(StyleRes.modeFirst);
      if (iconDrawable != null) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(iconDrawable);
      } else {
        iconView.setVisibility(GONE);
      }
      ta.recycle();
    }
  }

  public void setData(int id) {
    titleView.setText(id);
  }

  public void setRightClickListener(OnClickListener onClickListener) {
    rightTextView.setOnClickListener(onClickListener);
  }

  public void setCheck(boolean isCheck) {
    // The swap only happens when the right text is non-empty. The text stays on the hidden label,
    // so later calls keep swapping. Example: with right text "Edit", setCheck(true) shows the
    // check icon and hides "Edit", and setCheck(false) reverses it.
    if (rightTextView.getText().toString().length() > 0) {
      if (isCheck) {
        checkIcon.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
      } else {
        checkIcon.setVisibility(GONE);
        rightTextView.setVisibility(VISIBLE);
      }
    }
    // The selected state is set in every case, so a row without right text shows checking only
    // through the icon's selected state.
    checkIcon.setSelected(isCheck);
  }
}
