/*
 * Makes a GridView overscroll in every case with no fading edge, and narrows the vertical
 * overscroll allowance the further the content is already pulled.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 回弹
 */
public class BounceGridView extends GridView{
	public BounceGridView(Context context) {
		super(context);
		init();
	}
	
	public final void init() {
		setFadingEdgeLength(0);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
	
	public BounceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BounceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// The vertical limit is |scrollY| + 20 / ((|scrollY| + 20) / 20) in integer math. An
		// offset of 0 gives 20, 20 gives 30, and 100 gives 103, so each step allows less extra
		// travel.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, Math.abs(scrollY)
				+ 20 /(((Math.abs(scrollY)+20)/20)), isTouchEvent);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		// Shifts the rectangle by the child's position minus its scroll offset before GridView
		// handles the request.
		rectangle.offset(child.getLeft() - child.getScrollX(),
				child.getTop() - child.getScrollY());
		return super.requestChildRectangleOnScreen(child, rectangle, immediate);
	}
}
