/*
 * Drives a pull-to-refresh header for the SmartRefresh layout: an 82 dp circle holding a Lottie
 * animation, framed by spacer views above and below. While the user drags, onMoving stretches the
 * header and scrubs the animation. onStateChanged then plays the animation on release, records the
 * release time and keeps it running for at least getMinRefreshTime() before run() pauses it. After
 * release, onLayout collapses the header once the list's first item has scrolled to the top.
 */
package com.cylerix.common.view.smartrefresh.head;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

import app.common.ui.res.R;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class SmartRefreshHeader extends InternalAbstract implements RefreshHeader, Runnable {

    public LottieAnimationView lottieView;
    public View topView;
    public View bottomView;
    public View circleView;
    /**
     * Upper bound in px for the circle's width and height; onMoving shrinks the circle below this
     * only while the drag offset is smaller.
     */
    public int circleSize;
    public int baseHeight;

    /**
     * Item view at adapter position 0, captured on release; onLayout reads its top to decide when
     * to collapse the header.
     */
    public View firstItemView;

    public SmartRefreshHeader(Context context) {
        super(context, null, 0);
        initViews();
    }

    public SmartRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), getLayoutId(), this);
        // Resting height that onMoving adds the drag offset to; subclasses change it through
        // getMinHeight().
        baseHeight = getMinHeight();
        setMinimumHeight(baseHeight);
        topView = findViewById(R.id.top_view);
        circleView = findViewById(R.id.circle_view);
        bottomView = findViewById(R.id.bottom_view);
        lottieView = findViewById(R.id.lottie_view);
        circleSize = DisplayUtil.dpToPx(82.0f);
        // Scale style makes the layout resize this header with the drag instead of sliding it,
        // which onMoving relies on.
        mSpinnerStyle = SpinnerStyle.Scale;
    }

    /**
     * Scans the refresh layout's direct children; for each RecyclerView whose layout manager has
     * attached children, it takes the view at position 0, so the last such list wins and the
     * result is null if position 0 is not laid out.
     */
    public final void findFirstItemView(@NonNull RefreshLayout refreshLayout) {
        int childCount = refreshLayout.getLayout().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = refreshLayout.getLayout().getChildAt(i);
            if (childAt instanceof RecyclerView && ((RecyclerView) childAt).getLayoutManager() != null) {
                RecyclerView recyclerView = (RecyclerView) childAt;
                if (recyclerView.getLayoutManager().getChildCount() == 0) {
                    continue;
                }
                firstItemView = recyclerView.getLayoutManager().findViewByPosition(0);
            }
        }
    }

    public void startAnimation() {
        lottieView.playAnimation();
    }

    public void stopAnimation() {
        lottieView.pauseAnimation();
    }

    public int getLayoutId() {
        return R.layout.layout_smart_refresh_header;
    }

    /**
     * Wall-clock time of the last release into refreshing, or 0 when idle; the releaseTime > 0
     * checks skip timing math while it is 0.
     */
    public long releaseTime = 0;
    public RefreshState refreshState;

    /**
     * Tells the layout how long to hold the finished state: the remaining minimum refresh time
     * plus 300 ms, e.g. 400 ms after release gives 1000 - 400 + 300 = 900.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        int delayMillis = 0;
        if (releaseTime > 0) {
            delayMillis = getMinRefreshTime() - getMarginTime();
        }
        return delayMillis + 300;
    }

    public int getMinRefreshTime() {
        return 1000;
    }


    /**
     * Milliseconds since release; only meaningful while releaseTime is non-zero, otherwise it is
     * the full epoch time.
     */
    public int getMarginTime() {
        return (int) (System.currentTimeMillis() - releaseTime);
    }

    /**
     * Once the first list item reaches or passes the top edge, the header's height is set to 0 so
     * it no longer takes space above the list.
     */
    @Override
    public void onLayout(boolean isLayout, int left, int top, int right, int bottom) {
        super.onLayout(isLayout, left, top, right, bottom);
        if (firstItemView != null && firstItemView.getTop() <= 0) {
            getLayoutParams().height = 0;
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
        // Header grows one pixel per pixel of drag past its resting height.
        getLayoutParams().height = baseHeight + offset;
        int topheight;
        int bottomHeight;
        // Space left after the circle is split above and below it; with offset 200 and circleSize
        // 164, both get 18, or with a non-zero storage height bottom gets 12 and top 29.
        if (getStorageHeight() == 0) {
            topheight = (offset - circleSize) / 2;
            bottomHeight = (offset - circleSize) / 2;
        } else {
            bottomHeight = (offset - circleSize) / 3;
            topheight = (offset - circleSize) / 2 + 11;
        }
        int size = Math.min(circleSize, offset);
        circleView.getLayoutParams().height = size;
        circleView.getLayoutParams().width = size;
        circleView.requestLayout();
        topView.getLayoutParams().height = topheight;
        bottomView.getLayoutParams().height = bottomHeight;
        // After release the animation plays on its own, so drag progress only scrubs it before
        // that; a full pull reaches half of the animation.
        if (refreshState == RefreshState.RefreshReleased || refreshState == RefreshState.RefreshFinish) {
        } else {
            lottieView.setProgress(percent * 0.5f);
            this.emptyHook();
        }
        this.requestLayout();
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onReleased(refreshLayout, height, maxDragHeight);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onStartAnimator(refreshLayout, height, maxDragHeight);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        UiLogger.logLink("onStateChanged " + newState);
        refreshState = newState;
        switch (newState) {
            case None: {
                // 闲置状态
                releaseTime = 0;
                stopAnimation();
            }
            break;
            case RefreshReleased: {
                // 释放进入刷新状态
                releaseTime = System.currentTimeMillis();
                startAnimation();
                findFirstItemView(refreshLayout);
            }
            break;
            case RefreshFinish: {
                // If less than the minimum time has passed since release, stopping is posted for
                // the remainder, e.g. 300 ms elapsed posts run() after 700 ms.
                if (getMarginTime() < getMinRefreshTime() && releaseTime > 0) {
                    int delayMillis = getMinRefreshTime() - getMarginTime();
                    UiLogger.logLink("onStateChanged 1 " + newState + " delayMillis:" + delayMillis);
                    this.postDelayed(this, delayMillis);
                } else {
                    UiLogger.logLink("onStateChanged 2 " + newState);
                    stopAnimation();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Posted from the RefreshFinish branch so the animation stops only once the minimum refresh
     * time is over.
     */
    @Override
    public void run() {
        stopAnimation();
    }

    public final void emptyHook() {

    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    /**
     * A non-zero value switches onMoving to an asymmetric top/bottom spacing.
     */
    public int getStorageHeight() {
        return 0;
    }

    public int getMinHeight() {
        return DisplayUtil.dpToPx(82.0f);
    }
}
