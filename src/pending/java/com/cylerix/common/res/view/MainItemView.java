/*
 * Builds a menu row from one inflated layout with a title, an optional icon and a background
 * container, all taken from XML attributes when present. setData later replaces the title from a
 * string resource.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.common.res.Layouts;
import app.ui2.StyleRes;
import app.ui.common.res.ViewIds;

public class MainItemView extends LinearLayout {

  public TextView titleView;
  public ImageView iconView;
  public RelativeLayout backgroundLayout;

  public MainItemView(Context context) {
    super(context);
    initView(null);
  }

  public MainItemView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(attrs);
  }

  public MainItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(attrs);
  }

  public final void initView(AttributeSet attrs) {
    View.inflate(getContext(), Layouts.mainItemView, this);
    setGravity(Gravity.CENTER_VERTICAL);
    titleView = findViewById(ViewIds.itemTitle);
    iconView = findViewById(ViewIds.itemIcon);
    backgroundLayout = findViewById(ViewIds.itemBackground);
    // Rows built in code skip this block and keep the layout's own title, icon and background.
    if (attrs != null) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleRes.attrsIndicator);
      titleView.setText(ta.getString(StyleRes.kindThird));
      Drawable iconDrawable = ta.getDrawable(StyleRes.kindSecond);
      // The icon is shown only when the attribute supplies a drawable, so rows without one take no
      // icon space.
      if (iconDrawable != null) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(iconDrawable);
      } else {
        iconView.setVisibility(GONE);
      }
      Drawable backgroundDrawable = ta.getDrawable(StyleRes.kindFirst);
      // Applied even when the attribute is absent. In that case the drawable is null and the
      // layout's own background on this container is removed.
      backgroundLayout.setBackground(backgroundDrawable);
      ta.recycle();
    }
  }

  public void setData(int id) {
    titleView.setText(id);
  }
}
