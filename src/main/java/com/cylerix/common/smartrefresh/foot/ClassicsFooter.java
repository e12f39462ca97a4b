/*
 * Load-more footer for a SmartRefresh layout that shows a rotating arrow view while loading and
 * swaps it for a text label when the layout reports there is no more data. setNoMoreData switches
 * between the two displays and also uses the arrow's tag as a switch: onStateChanged reacts only
 * while that tag is non-null. onStateChanged records the latest state, onMoving starts the
 * rotation once a Loading state is seen after the drag ends, and onFinish stops it. While
 * noMoreData is set, the superclass finish delay and start animation are skipped.
 */
package com.cylerix.common.smartrefresh.foot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.cylerix.common.view.CommonN2;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.ui.res.LayoutIds;
import app.ui.res.StyleRes;
import app.ui.res.ViewIds;

/**
 * 经典上拉加载
 */
public class ClassicsFooter extends InternalAbstract implements RefreshFooter {
    public TextView textView;
    public CommonN2 arrowView;
    /**
     * Last state recorded by onStateChanged; onMoving consumes a Loading value by resetting it to
     * null.
     */
    public RefreshState state;
    /**
     * Text put into textView when setNoMoreData(true) runs; setNoMoreDataText can replace it.
     */
    public String noMoreDataText;
    public boolean noMoreData = false;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflates the footer layout into this view, so the findViewById calls below must come
        // after it.
        View.inflate(context, LayoutIds.layout_classics_footer, this);
        arrowView = findViewById(ViewIds.view_arrow);
        textView = findViewById(ViewIds.tv_footer);
        noMoreDataText = getResources().getString(StyleRes.styleResId);
        setMinimumHeight(DisplayUtil.dpToPx(60));
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Rotation is stopped on every finish, before the early return for the no-more-data case.
        arrowView.stopRotation();
        // With no more data, the footer returns a zero duration instead of the superclass value,
        // so the layout does not wait on a finish animation.
        if (noMoreData) return 0;
        return super.onFinish(layout, success);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
        // Reacts only once the finger is lifted; during a drag, a recorded Loading state is kept
        // until release.
        if (!isDragging) {
            if (state == RefreshState.Loading) {
                // Clearing the state before rotating stops later onMoving calls in the same load
                // from starting the rotation again.
                state = null;
                arrowView.startRotation();
            }
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        if (!noMoreData) {
            super.onStartAnimator(layout, height, extendHeight);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The arrow tag acts as a gate: setNoMoreData(true) sets it to null, which turns state
        // tracking off, and setNoMoreData(false) sets it to false, a non-null value that turns it
        // back on.
        if (arrowView.getTag() != null) {
            state = newState;
            switch (newState) {
                // Returning to None restores the arrow and hides the label without changing the
                // noMoreData flag.
                case None:
                    UiLogger.logLink(" setNoMoreData onStateChanged");
                    arrowView.setVisibility(VISIBLE);
                    textView.setVisibility(GONE);
                    arrowView.stopRotation();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean setNoMoreData(boolean noMoreData) {
        // A call with the current value changes nothing, not even the texts or the tag.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                UiLogger.logLink(" setNoMoreData true");
                textView.setText(noMoreDataText);
                textView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
                arrowView.setTag(null);
            } else {
                UiLogger.logLink(" setNoMoreData false");
                textView.setText("");
                textView.setVisibility(GONE);
                arrowView.setVisibility(VISIBLE);
                arrowView.setTag(false);
            }
        }
        // Returns true whether or not the flag changed.
        return true;
    }

    public void setNoMoreDataText(String noMoreDataText) {
        this.noMoreDataText = noMoreDataText;
        // The label is updated at once, even while it is hidden; the next setNoMoreData(true)
        // applies the stored text again anyway.
        if (textView != null) {
            textView.setText(noMoreDataText);
        }
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // Colors are forwarded only for the FixedBehind spinner style; for any other style the
        // call is ignored.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }
}
