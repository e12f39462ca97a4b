/*
 * Styles a plain text view as a fixed section label. Every constructor ends in initView, which
 * sets the padding, a 14 sp text size, and the text color and background from app resources, so
 * instances built in XML and in code look the same.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.editor.log.DisplayUtil;
import app.ui2.ColorRes2;
import app.ui2.DimenRes;

public class CommonL5_1 extends AppCompatTextView {

  public CommonL5_1(Context context) {
    super(context);
    initView();
  }

  public CommonL5_1(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CommonL5_1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public final void initView() {
    // Left and right padding share one dimension resource, the top gap is 20 dp converted to
    // pixels, and the bottom is zero.
    setPadding(getResources().getDimensionPixelOffset(DimenRes.dimenId), DisplayUtil.dpToPx(20), getResources().getDimensionPixelOffset(DimenRes.dimenId), 0);
    setTextSize(14);
    setTextColor(ContextCompat.getColor(getContext(), ColorRes2.textColor));
    setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes2.backgroundColor));
  }
}
