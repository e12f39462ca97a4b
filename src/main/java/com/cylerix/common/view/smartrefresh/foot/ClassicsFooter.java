/*
 * Implements a load-more footer for the SmartRefresh layout with a title, an arrow image and a
 * Lottie progress view. The constructor inflates the layout and applies styled attributes for
 * sizes, margin, finish duration, spinner style, colors and texts. Each state text comes from its
 * attribute, else the static default, else a string resource. onStateChanged then switches the
 * title, arrow rotation and visibility as the state moves, and onFinish shows the success or
 * failure text. setNoMoreData locks the footer on the no-more text, after which state,
 * start-animator and finish callbacks change nothing.
 */
package com.cylerix.common.view.smartrefresh.foot;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import app.ui.IdRes2;
import app.ui.LayoutRes2;
import app.ui.StringRes2;
import app.ui.StyleableIds;

/**
 * 经典上拉加载底部视图
 */
public class ClassicsFooter extends InternalClassics<ClassicsFooter> implements RefreshFooter {

    /**
     * Fallback texts shared by all instances; they apply only to footers built after they are set,
     * and only where the XML attribute is absent.
     */
    public static String defaultPullUpText;
    public static String defaultReleaseText;
    public static String defaultLoadingText;
    public static String defaultRefreshingText;
    public static String defaultSuccessText;
    public static String defaultFailureText;
    public static String defaultNoMoreText;

    /**
     * Per-instance texts, resolved once in the constructor and shown by onStateChanged, onFinish
     * and setNoMoreData.
     */
    public String pullUpText;
    public String releaseText;
    public String loadingText;
    public String refreshingText;
    public String successText;
    public String failureText;
    public String noMoreText;
    /**
     * While true, the footer keeps noMoreText and ignores state changes, finish and start-animator
     * calls.
     */
    public boolean noMoreData = false;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        inflate(context, LayoutRes2.classics_footer, this);
        ImageView arrowView = findViewById(IdRes2.footer_arrow);
        this.arrowView = arrowView;
        LottieAnimationView progressView = findViewById(IdRes2.footer_progress);
        this.progressView = progressView;
        titleText = findViewById(IdRes2.footer_title);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.ClassicsFooter);
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // One attribute sets the same right margin on the arrow and the progress view, defaulting
        // to 20 dp.
        lpArrow.rightMargin = lpProgress.rightMargin = ta.getDimensionPixelSize(StyleableIds.ClassicsFooter_drawableMarginRight, SmartUtil.dp2px(20));
        lpArrow.width = ta.getLayoutDimension(StyleableIds.ClassicsFooter_arrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(StyleableIds.ClassicsFooter_arrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(StyleableIds.ClassicsFooter_progressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(StyleableIds.ClassicsFooter_progressSize, lpProgress.height);
        // drawableSize is read after arrowSize and progressSize, so when present it overrides
        // both; each read falls back to the size already in the params.
        lpArrow.width = ta.getLayoutDimension(StyleableIds.ClassicsFooter_drawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(StyleableIds.ClassicsFooter_drawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(StyleableIds.ClassicsFooter_drawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(StyleableIds.ClassicsFooter_drawableSize, lpProgress.height);

        finishDuration = ta.getInt(StyleableIds.ClassicsFooter_finishDuration, finishDuration);
        // The spinnerStyle attribute is an index into SpinnerStyle.values, defaulting to the
        // current style's ordinal.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(StyleableIds.ClassicsFooter_spinnerStyle, mSpinnerStyle.ordinal)];

        // An arrow drawable from XML wins. Otherwise the layout's own image is kept, and a grey
        // ArrowDrawable is created only when the layout has none.
        if (ta.hasValue(StyleableIds.ClassicsFooter_arrowDrawable)) {
            arrowView.setImageDrawable(ta.getDrawable(StyleableIds.ClassicsFooter_arrowDrawable));
        } else if (arrowView.getDrawable() == null) {
            arrowDrawable = new ArrowDrawable();
            arrowDrawable.setColor(0xff666666);
            arrowView.setImageDrawable(arrowDrawable);
        }

        if (ta.hasValue(StyleableIds.ClassicsFooter_titleTextSize)) {
            // The size is read as a pixel dimension, so it is applied in COMPLEX_UNIT_PX.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(StyleableIds.ClassicsFooter_titleTextSize, SmartUtil.dp2px(16)));
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_primaryColor)) {
            // Colors go to the base class setters only when given; otherwise the base class keeps
            // its own.
            super.setPrimaryColor(ta.getColor(StyleableIds.ClassicsFooter_primaryColor, 0));
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_accentColor)) {
            super.setAccentColor(ta.getColor(StyleableIds.ClassicsFooter_accentColor, 0));
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_pullUpText)) {
            pullUpText = ta.getString(StyleableIds.ClassicsFooter_pullUpText);
        } else {
            // The same precedence holds for every text: XML attribute, then static default, then
            // string resource.
            pullUpText = defaultPullUpText != null ? defaultPullUpText : context.getString(StringRes2.footer_pull_up);
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_releaseText)) {
            releaseText = ta.getString(StyleableIds.ClassicsFooter_releaseText);
        } else {
            releaseText = defaultReleaseText != null ? defaultReleaseText : context.getString(StringRes2.footer_release);
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_loadingText)) {
            loadingText = ta.getString(StyleableIds.ClassicsFooter_loadingText);
        } else {
            loadingText = defaultLoadingText != null ? defaultLoadingText : context.getString(StringRes2.footer_loading);
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_refreshingText)) {
            refreshingText = ta.getString(StyleableIds.ClassicsFooter_refreshingText);
        } else {
            refreshingText = defaultRefreshingText != null ? defaultRefreshingText : context.getString(StringRes2.footer_refreshing);
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_successText)) {
            successText = ta.getString(StyleableIds.ClassicsFooter_successText);
        } else {
            successText = defaultSuccessText != null ? defaultSuccessText : context.getString(StringRes2.footer_success);
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_failureText)) {
            failureText = ta.getString(StyleableIds.ClassicsFooter_failureText);
        } else {
            failureText = defaultFailureText != null ? defaultFailureText : context.getString(StringRes2.footer_failure);
        }
        if (ta.hasValue(StyleableIds.ClassicsFooter_noMoreText)) {
            noMoreText = ta.getString(StyleableIds.ClassicsFooter_noMoreText);
        } else {
            noMoreText = defaultNoMoreText != null ? defaultNoMoreText : context.getString(StringRes2.footer_no_more);
        }
        // Last read of the TypedArray; it must not be used after recycle.
        ta.recycle();

        progressView.animate().setInterpolator(null);
        titleText.setText(isInEditMode() ? loadingText : pullUpText);
        // In the layout editor the footer previews its loading look, with the arrow hidden. At
        // runtime it starts in the pull-up look, with the progress view hidden.
        if (isInEditMode()) {
            arrowView.setVisibility(GONE);
        } else {
            progressView.setVisibility(GONE);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // In no-more mode it returns 0 and keeps the no-more text. Otherwise the result text is
        // shown before the base class computes the return value.
        if (noMoreData) {
            return 0;
        }
        titleText.setText(success ? successText : failureText);
        return super.onFinish(layout, success);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Skipped in no-more mode, so the base start step does not run under the no-more text.
        if (!noMoreData) {
            super.onStartAnimator(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        ImageView arrowView = this.arrowView;
        // Checked before the switch, so no state can replace the no-more text or show the arrow
        // again.
        if (noMoreData) {
            return;
        }
        switch (newState) {
            // None falls through into PullUpToLoad: it makes the arrow visible again, then shares
            // the pull-up text and 180-degree rotation.
            case None:
                arrowView.setVisibility(VISIBLE);
            case PullUpToLoad:
                titleText.setText(pullUpText);
                arrowView.animate().rotation(180);
                break;
            case Loading:
            case LoadReleased:
                arrowView.setVisibility(GONE);
                titleText.setText(loadingText);
                break;
            case ReleaseToLoad:
                titleText.setText(releaseText);
                // Rotation switches between 180 for pull-up and 0 for release, animated, so the
                // arrow flips as the state moves between the two.
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
                titleText.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
            // RefreshFinish, like any state not listed, leaves the views unchanged.
            case RefreshFinish:
                break;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Only a change of value touches the views; repeated calls with the same flag do nothing.
        // Clearing it restores the pull-up text and the arrow. The result is true in every case.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            ImageView arrowView = this.arrowView;
            if (noMoreData) {
                titleText.setText(noMoreText);
                arrowView.setVisibility(GONE);
            } else {
                titleText.setText(pullUpText);
                arrowView.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // Colors reach the base class only in the FixedBehind spinner style; in any other style
        // the call has no effect.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }
}
