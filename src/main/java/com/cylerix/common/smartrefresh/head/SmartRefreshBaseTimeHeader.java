/*
 * Implements a pull-to-refresh header for the SmartRefresh layout that draws a clock whose hands
 * turn as the user drags and spin while a refresh runs. initViews inflates the layout from
 * getLayoutId and keeps the spacer, icon and hand views, which onMoving resizes and rotates on
 * each drag offset. onStateChanged drives the cycle: on release it stamps releaseTime, schedules
 * the spin and remembers the list's first item; on finish it resets at once or after the rest of
 * the minimum refresh time; on None it clears everything. Subclasses can change the layout,
 * minimum height, minimum refresh time and spacer split by overriding the public getters.
 */
package com.cylerix.common.smartrefresh.head;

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

import app.ui.res.LayoutIds;
import app.ui.res.ViewIds;
import app.prefs.RotateAnimations;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

/**
 * 刷新 header
 */
public class SmartRefreshBaseTimeHeader extends InternalAbstract implements RefreshHeader, Runnable {
    /**
     * Spacers above and below the clock icon; onMoving sets their heights from the drag offset.
     */
    public View                              topSpacer;
    public View                              iconView;
    public View                              bottomSpacer;
    public View                              hourHand;
    public View                              minuteHand;
    /**
     * View at adapter position 0 of a RecyclerView in the refresh content, looked up on release;
     * onLayout collapses the header once its top reaches zero. Stays null while no list has
     * laid-out children.
     */
    public View                              firstItemView;
    public int                               iconSize;
    public int                               baseHeight;
    public RefreshState                      refreshState;
    /**
     * Wall-clock millis of the last RefreshReleased, reset to 0 on None; a zero value means no
     * refresh is being timed.
     */
    public long                              releaseTime;

    public SmartRefreshBaseTimeHeader(@NonNull Context context) {
        super(context, null, 0);
        initViews();
    }

    public SmartRefreshBaseTimeHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each hand's old animation is cleared before the new one starts: fast for the minute hand,
     * slow for the hour hand.
     */
    private void startRotation() {
        minuteHand.clearAnimation();
        RotateAnimation fastRotateAnimation = RotateAnimations.createFastRotateAnimation();
        minuteHand.startAnimation(fastRotateAnimation);
        fastRotateAnimation.startNow();

        hourHand.clearAnimation();
        RotateAnimation slowRotateAnimation = RotateAnimations.createSlowRotateAnimation();
        hourHand.setAnimation(slowRotateAnimation);
        slowRotateAnimation.startNow();
    }

    public final void stopRotation() {
        minuteHand.clearAnimation();
        hourHand.clearAnimation();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * 头部布局 id
     */
    public int getLayoutId() {
        return LayoutIds.refresh_time_header;
    }

    public void initViews() {
        int layoutId = getLayoutId();
        inflate(getContext(), layoutId, this);

        baseHeight = getMinHeight();
        setMinimumHeight(baseHeight);
        topSpacer = findViewById(ViewIds.top_space);
        iconView = findViewById(ViewIds.icon_layout);
        bottomSpacer = findViewById(ViewIds.bottom_space);
        hourHand = findViewById(ViewIds.hour_hand);
        minuteHand = findViewById(ViewIds.minute_hand);
        iconSize = DisplayUtil.dpToPx(44);
        mSpinnerStyle = SpinnerStyle.Scale;
    }

    public void scheduleRotation() {
        postDelayed(() -> startRotation(), 100);
    }

    public void reset() {
        stopRotation();

        hourHand.setRotation(0);
        minuteHand.setRotation(0);
    }

    public int getMinHeight() {
        return DisplayUtil.dpToPx(80);
    }

    /**
     * 加载完成
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        /**
         * 判断是否超过最小刷新时长
         */
        int delayMillis = 0;
        // Without a release timestamp only the fixed 300 ms remains. Example: if getMinRefreshTime
        // returned 2000 and 500 ms had passed since release, the result is 1500 + 300 = 1800.
        if (releaseTime > 0) {
            delayMillis = getMinRefreshTime() - getMarginTime();
        }
        return delayMillis + 300;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 首个条目顶部已到顶时,头部高度置 0
        if (firstItemView != null) {
            float firstItemViewTop = firstItemView.getTop();
            if (firstItemViewTop <= 0) {
                getLayoutParams().height = 0;
            }
        }
    }

    /**
     * 状态改变监听
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        UiLogger.logLink("onStateChanged " + newState);
        refreshState = newState;
        switch (newState) {
            // Back at rest: clearing the timestamp stops onFinish and RefreshFinish from timing,
            // and the hands return to zero.
            case None:
                releaseTime = 0;
                reset();
                break;
            case RefreshReleased:
                releaseTime = System.currentTimeMillis();
                scheduleRotation();
                // Found now so that onLayout can collapse the header when the list's first item
                // reaches the top.
                findFirstItem(refreshLayout);
                break;
            case RefreshFinish:
                /**
                 * 判断是否超过最小刷新时长
                 */
                if (getMarginTime() < getMinRefreshTime() && releaseTime > 0) {
                    int delayMillis = getMinRefreshTime() - getMarginTime();
                    UiLogger.logLink("onStateChanged 1 " + newState + " delayMillis:" + delayMillis);
                    postDelayed(this, delayMillis);
                } else {
                    UiLogger.logLink("onStateChanged 2 " + newState);
                    reset();
                }
                break;
        }
    }

    @Override
    public void run() {
        reset();
    }

    /**
     * 移动事件回调
     */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
        getLayoutParams().height = baseHeight + offset;
        // 根据手动下拉拖动距离进行回弹动画高度调整
        int heightTop;
        int heightBottom;
        // With storage height 0 the space beyond the icon is split evenly; e.g. offset 200 and
        // iconSize 132 give 34 px above and below. Otherwise the bottom gets a third and the top a
        // half plus 11 px.
        if (getStorageHeight() == 0) {
            heightTop = (offset - iconSize) / 2;
            heightBottom = (offset - iconSize) / 2;
        } else {
            heightBottom = (offset - iconSize) / 3;
            heightTop = (offset - iconSize) / 2 + 11;
        }
        int size = Math.min(iconSize, offset);
        iconView.getLayoutParams().height = size;
        iconView.getLayoutParams().width = size;
        iconView.requestLayout();

        topSpacer.getLayoutParams().height = heightTop;
        bottomSpacer.getLayoutParams().height = heightBottom;

        // While dragging, the hands follow the offset instead of animating. Java reads -offset / 2
        // as (-offset) / 2, so offset 101 turns the hour hand -50 degrees and the minute hand
        // -150.
        if (refreshState != RefreshState.RefreshReleased && refreshState != RefreshState.RefreshFinish) {
            hourHand.setRotation(-offset / 2);
            minuteHand.setRotation(-offset / 2 * 3);
            stopRotation();
        }
        requestLayout();
    }

    public int getStorageHeight() {
        return 0;
    }

    /**
     * Minimum refresh time in ms; with the default 0, RefreshFinish always resets immediately.
     */
    public int getMinRefreshTime() {
        return 0;
    }

    public int getMarginTime() {
        long currentTimeMillis = System.currentTimeMillis();
        return (int) (currentTimeMillis - releaseTime);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onReleased(refreshLayout, height, maxDragHeight);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onStartAnimator(refreshLayout, height, maxDragHeight);
    }

    /**
     * Scans the refresh layout's direct children. For each RecyclerView whose layout manager has
     * children, it stores the view at adapter position 0, which is null if that position is not
     * laid out. If several lists qualify, the last one wins. Each list must have a layout manager,
     * or the call throws.
     */
    public final void findFirstItem(@NonNull RefreshLayout refreshLayout) {
        int childCount = refreshLayout.getLayout().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = refreshLayout.getLayout().getChildAt(i);
            if (child instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) child;
                int childCount1 = recyclerView.getLayoutManager().getChildCount();
                if (childCount1 == 0) {
                    continue;
                }
                firstItemView = recyclerView.getLayoutManager().findViewByPosition(0);
            }
        }
    }
}
