/*
 * Turns a RecyclerView into a one-item-per-page pager with a PagerSnapHelper, and reports page
 * events to a SnapPageListener. A child attaching reports its position as selected with the
 * last-page flag false. When scrolling settles, the snapped view's position is reported with a
 * flag that is true on the final item. A child detaching reports a release whose direction comes
 * from the last vertical scroll delta. Both public fields must be assigned before the view is
 * attached.
 */
package com.pelvovik.layoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.common.listener.SnapPageListener;

public class LinearManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    public PagerSnapHelper snapHelper;
    public SnapPageListener pageListener;
    public int lastScrollDy;

    protected LinearManager() {
        super(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Removing first keeps the listener registered once when the same manager is attached to a
        // window again.
        view.removeOnChildAttachStateChangeListener(this);
        view.addOnChildAttachStateChangeListener(this);
        this.snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        int pos = getPosition(view);
        pageListener.onPageSelected(pos, false);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        int viewPosition = getPosition(view);
        //页面滑动的方向>0 是往上滑动 <0是往下滑动
        if (lastScrollDy > 0) {
            pageListener.onPageRelease(true, viewPosition);
        } else {
            pageListener.onPageRelease(false, viewPosition);
        }
    }


    @Override
    public void onScrollStateChanged(int state) {
        //滑动停止状态
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View view = snapHelper.findSnapView(this);
            int pos = getPosition(view);

            boolean isLastPageVisible = false;
            // With 5 items, a snap to position 4 sets the flag.
            if (pos == getItemCount() - 1) {
                isLastPageVisible = true;
            }
            pageListener.onPageSelected(pos, isLastPageVisible);
        }
        // The page is reported before the base class updates its own scroll state.
        super.onScrollStateChanged(state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stored so the detach callback can tell which way the list was moving when the child left
        // the screen.
        lastScrollDy = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
