/*
 * Inflates two ring views and spins them on demand. startRotation gives each ring a new rotation
 * animation from a shared factory and starts it at once, and stopRotation clears both, so the two
 * calls can alternate any number of times.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import app.ui.common.res.Layouts;
import app.ui2.StringRes2;
import app.ui.common.res.ViewIds;
import app.share.ViewAnimations;

public class CommonN2 extends MotionLayout {

  public View      firstRing;
  public View      secondRing;

  public CommonN2(Context context) {
    super(context);
    initView();
  }

  public CommonN2(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CommonN2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public final void initView() {
    View.inflate(getContext(), Layouts.commonN2, this);
    setLayoutDirection(StringRes2.stringId);
    ImageView ringLogo = findViewById(ViewIds.ringLogo);
    firstRing = findViewById(ViewIds.firstRing);
    secondRing = findViewById(ViewIds.secondRing);
  }

  public void startRotation() {
    // First ring.
    firstRing.clearAnimation();
    RotateAnimation fastAnimation = ViewAnimations.createFastRotation();
    firstRing.setAnimation(fastAnimation);
    // setAnimation only attaches the animation to the view, and startNow stamps the current time
    // as its start.
    fastAnimation.startNow();
    // Second ring.
    secondRing.clearAnimation();
    RotateAnimation slowAnimation = ViewAnimations.createSlowRotation();
    secondRing.setAnimation(slowAnimation);
    slowAnimation.startNow();
  }

  public void stopRotation() {
    firstRing.clearAnimation();
    secondRing.clearAnimation();
  }
}
