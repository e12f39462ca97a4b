/*
 * A MotionLayout that inflates a rotation layout through a themed context and spins two child
 * views. It uses a fast and a slow RotateAnimation from RotateAnimations. startRotation replaces
 * any running animations on both views, and stopRotation clears them. Both need the views found in
 * initView, which every constructor runs.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import app.ui.res.LayoutIds;
import app.ui.res.ThemeRes;
import app.ui.res.ViewIds;
import app.prefs.RotateAnimations;

public class CommonN2 extends MotionLayout {

    public View firstRotateView;
    public View secondRotateView;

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
        // The ContextThemeWrapper applies the theme only to the views inflated here, not to the
        // rest of the host screen.
        View.inflate(new ContextThemeWrapper(getContext(), ThemeRes.themeResId), LayoutIds.layoutRotate, this);
        setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        ImageView rotateImageView = (ImageView) findViewById(ViewIds.rotateImageView);
        firstRotateView = findViewById(ViewIds.firstRotateView);
        secondRotateView = findViewById(ViewIds.secondRotateView);
    }

    public void startRotation() {
        // Each view's old animation is cleared before a new one is attached, so repeated calls
        // restart the spin instead of stacking animations.
        firstRotateView.clearAnimation();
        RotateAnimation ran1 = RotateAnimations.createFastRotateAnimation();
        firstRotateView.setAnimation(ran1);
        // startNow sets the animation's start time to the current moment.
        ran1.startNow();

        secondRotateView.clearAnimation();
        RotateAnimation ran2 = RotateAnimations.createSlowRotateAnimation();
        secondRotateView.setAnimation(ran2);
        ran2.startNow();
    }

    /**
     * This clears both animations without creating new ones, so a later startRotation starts again
     * from fresh animations.
     */
    public void stopRotation() {
        firstRotateView.clearAnimation();
        secondRotateView.clearAnimation();
    }
}
