/*
 * Inflates a motion layout holding two ring views and keeps references to them in public fields so
 * callers can reach them. The class adds no behavior of its own.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import app.ui.common.res.Layouts;
import app.ui.common.res.ViewIds;

public class CommonN1 extends MotionLayout {

  /**
   * Both are null until initView runs inside a constructor, and they stay null if the inflated
   * layout lacks the ids.
   */
  public View      firstView;
  public View      secondView;

  public CommonN1(Context context) {
    super(context);
    initView();
  }

  public CommonN1(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CommonN1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public final void initView() {
    View.inflate(getContext(), Layouts.commonN1, this);
    firstView = findViewById(ViewIds.firstRing);
    secondView = findViewById(ViewIds.secondRing);
  }
}
