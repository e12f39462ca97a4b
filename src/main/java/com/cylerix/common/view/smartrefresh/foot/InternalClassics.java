/*
 * Holds the views, colours and finish delay shared by SmartRefresh classic footers. Subclasses
 * assign titleText, arrowView, progressView and arrowDrawable. This class colours them, shows the
 * progress view from onStartAnimator and hides it in onFinish. The self type T lets the colour
 * setters return the subclass, so calls can be chained.
 */
package com.cylerix.common.view.smartrefresh.foot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * Base of the classic footer: its title, arrow and progress views, the colours and the time the
 * finished text stays. The progress view runs from onStartAnimator until onFinish.
 */
public abstract class InternalClassics<T extends InternalClassics<?>> extends InternalAbstract {
    /**
     * Must be assigned by the subclass before setAccentColor is called, because that method uses
     * it without a null check.
     */
    protected TextView titleText;
    protected ImageView arrowView;
    protected ImageView progressView;
    protected ArrowDrawable arrowDrawable;
    /**
     * Returned by onFinish as the delay, in milliseconds, before the refresh layout closes. The
     * default of 500 keeps the finished state on screen for half a second.
     */
    protected int finishDuration = 500;

    protected InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    public T setPrimaryColor(@ColorInt int color) {
        setBackgroundColor(color);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setAccentColor(@ColorInt int color) {
        titleText.setTextColor(color);
        // The arrow drawable is optional, so it is recoloured only when a subclass has set one.
        if (arrowDrawable != null) {
            arrowDrawable.setColor(color);
        }
        return (T) this;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        progressView.setVisibility(VISIBLE);
        // A LottieAnimationView is also started explicitly; any other ImageView is only made
        // visible.
        if (progressView instanceof LottieAnimationView) {
            ((LottieAnimationView) progressView).playAnimation();
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Stops the Lottie animation that onStartAnimator started, then hides the view whatever
        // its type.
        if (progressView instanceof LottieAnimationView) {
            ((LottieAnimationView) progressView).cancelAnimation();
        }
        progressView.setVisibility(GONE);
        return finishDuration;
    }
}
