/*
 * Drives a pull-to-refresh header for the SmartRefresh layout: a 44 dp circle between two spacer
 * views, with two arrow views. While the user drags, onMoving stretches the header and turns the
 * arrows in step with the offset. On release, onStateChanged records the time and starts looping
 * rotation animations after 100 ms. On finish or idle, resetRotation clears those animations and
 * zeroes the arrows' rotation. After release, onLayout collapses the header once the list's first
 * item reaches the top.
 */
package com.cylerix.common.view.smartrefresh.head;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

import app.share.ViewAnimations;
import app.common.ui.res.R;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class SmartRefreshTimeHeader extends InternalAbstract implements RefreshHeader, Runnable {

    /**
     * Item view at adapter position 0, captured on release; onLayout checks its top to collapse
     * the header.
     */
    public View firstItemView;
    public View leftArrowView;
    public View rightArrowView;
    public View topView;
    public View bottomView;
    public View circleView;
    /**
     * Maximum circle width and height in px, 44 dp; onMoving uses the smaller of this and the drag
     * offset.
     */
    public int circleSize;
    public int baseHeight;

    public SmartRefreshTimeHeader(Context context) {
        super(context, null, 0);
        initViews();
    }

    public SmartRefreshTimeHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), getLayoutId(), this);
        // Resting height, 80 dp by default, that onMoving adds the drag offset to.
        baseHeight = getMinHeight();
        setMinimumHeight(baseHeight);
        topView = findViewById(R.id.top_view);
        circleView = findViewById(R.id.circle_view);
        bottomView = findViewById(R.id.bottom_view);
        leftArrowView = findViewById(R.id.left_arrow);
        rightArrowView = findViewById(R.id.right_arrow);
        circleSize = DisplayUtil.dpToPx(44.0f);
        mSpinnerStyle = SpinnerStyle.Scale;
    }

    /**
     * Same scan as the other header, but it does not check for a null layout manager, so every
     * RecyclerView child must have one by release.
     */
    public final void findFirstItemView(@NonNull RefreshLayout refreshLayout) {
        int childCount = refreshLayout.getLayout().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = refreshLayout.getLayout().getChildAt(i);
            if (childAt instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) childAt;
                if (recyclerView.getLayoutManager().getChildCount() == 0) {
                    continue;
                }
                firstItemView = recyclerView.getLayoutManager().findViewByPosition(0);
            }
        }
    }

    /**
     * Removes running animations only; the arrows' static rotation values are left as they are.
     */
    public final void clearAnimations() {
        rightArrowView.clearAnimation();
        leftArrowView.clearAnimation();
    }

    /**
     * Replaces any running animation on each arrow with a new rotation from ViewAnimations and
     * starts it at once. The right arrow uses startAnimation and the left uses setAnimation.
     */
    private void startRotateAnimation() {
        rightArrowView.clearAnimation();
        RotateAnimation rotateAnimation = ViewAnimations.createFastRotation();
        rightArrowView.startAnimation(rotateAnimation);
        rotateAnimation.startNow();
        leftArrowView.clearAnimation();
        RotateAnimation rotateSlowAnimation = ViewAnimations.createSlowRotation();
        leftArrowView.setAnimation(rotateSlowAnimation);
        rotateSlowAnimation.startNow();
    }

    /**
     * Rotation starts 100 ms after the release state is entered.
     */
    public void startRotateDelayed() {
        postDelayed(() -> startRotateAnimation(), 100);
    }

    /**
     * Returns both arrows to their unrotated pose, which the drag-time rotation in onMoving starts
     * from.
     */
    public void resetRotation() {
        clearAnimations();
        leftArrowView.setRotation(0);
        rightArrowView.setRotation(0);
    }

    public int getLayoutId() {
        return R.layout.layout_smart_refresh_time_header;
    }

    /**
     * Set on release and zeroed when idle; the releaseTime > 0 checks keep the timing math off
     * while it is 0.
     */
    public long releaseTime = 0;
    public RefreshState refreshState;

    /**
     * With a minimum refresh time of 0, the hold is 300 ms minus the time since release, e.g. 100
     * ms elapsed returns 200.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        int delayMillis = 0;
        if (releaseTime > 0) {
            delayMillis = getMinRefreshTime() - getMarginTime();
        }
        return delayMillis + 300;
    }

    /**
     * Zero means the RefreshFinish branch resets the arrows at once instead of posting a delayed
     * reset.
     */
    public int getMinRefreshTime() {
        return 0;
    }


    public int getMarginTime() {
        return (int) (System.currentTimeMillis() - releaseTime);
    }

    /**
     * Setting the height to 0 collapses the header once the first list item's top is at or above
     * the header's bottom edge.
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
        // Header height follows the drag exactly: resting height plus offset.
        getLayoutParams().height = baseHeight + offset;
        int topHeight;
        int bottomHeight;
        // Remaining height around the circle is split evenly, or unevenly with an extra 11 px on
        // top when getStorageHeight() is non-zero.
        if (getStorageHeight() == 0) {
            topHeight = (offset - circleSize) / 2;
            bottomHeight = (offset - circleSize) / 2;
        } else {
            bottomHeight = (offset - circleSize) / 3;
            topHeight = (offset - circleSize) / 2 + 11;
        }
        int size = Math.min(circleSize, offset);
        circleView.getLayoutParams().height = size;
        circleView.getLayoutParams().width = size;
        circleView.requestLayout();
        topView.getLayoutParams().height = topHeight;
        bottomView.getLayoutParams().height = bottomHeight;
        if (refreshState == RefreshState.RefreshReleased || refreshState == RefreshState.RefreshFinish) {
        } else {
            // Before release, the arrows turn with the drag: offset 60 gives -30 degrees on the
            // left and -90 on the right. Any running animation is cleared so these static angles
            // show.
            leftArrowView.setRotation(-offset / 2);
            rightArrowView.setRotation(-offset / 2 * 3);
            clearAnimations();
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
            // Idle: clears the release time and puts the arrows back at rest.
            case None: {
                // 闲置状态
                releaseTime = 0;
                resetRotation();
            }
            break;
            // Release: starts the delayed spin and captures the first list item for onLayout.
            case RefreshReleased: {
                // 释放进入刷新状态
                releaseTime = System.currentTimeMillis();
                startRotateDelayed();
                findFirstItemView(refreshLayout);
            }
            break;
            case RefreshFinish: {
                // Reset is deferred only while the elapsed time is below the minimum, which with
                // the default of 0 does not happen.
                if (getMarginTime() < getMinRefreshTime() && releaseTime > 0) {
                    int delayMillis = getMinRefreshTime() - getMarginTime();
                    UiLogger.logLink("onStateChanged 1 " + newState + " delayMillis:" + delayMillis);
                    this.postDelayed(this, delayMillis);
                } else {
                    UiLogger.logLink("onStateChanged 2 " + newState);
                    resetRotation();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs from the delayed post in RefreshFinish and resets the arrows.
     */
    @Override
    public void run() {
        resetRotation();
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
        return DisplayUtil.dpToPx(80.0f);
    }
}
