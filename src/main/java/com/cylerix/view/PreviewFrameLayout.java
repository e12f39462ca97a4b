/*
 * Sizes a RelativeLayout to a fixed width-to-height ratio within the space its parent offers, then
 * reports each size change to an optional listener. New instances take the static
 * defaultAspectRatio (3/4) in their constructor, so setDefaultAspectRatio affects only layouts
 * created afterwards. setAspectRatio and setParentLimit request a new layout only when their value
 * actually changes.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {
	public OnSizeChangedListener sizeChangedListener;
	public double aspectRatio;
	public boolean parentLimit;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAspectRatio(defaultAspectRatio);
	}

	public static double defaultAspectRatio = 3 / 4.d;

	public static void setDefaultAspectRatio(double _defaultAspectRatio) {
		defaultAspectRatio = _defaultAspectRatio;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ratio of 0 turns off ratio sizing, and the layout measures normally.
		if (aspectRatio <= 0d) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

			int parentHeightOfScreen = 0; // 设置它的父高度
			if (getParent() != null)
				parentHeightOfScreen = ((View) getParent()).getHeight();

			int horizontalPadding = getPaddingLeft() + getPaddingRight();
			int verticalPadding = getPaddingTop() + getPaddingBottom();

			int width = parentWidth - horizontalPadding;
			int height = parentHeight - verticalPadding;

			// Example with no padding and ratio 0.75: a 1080×1920 parent gives height 1080 / 0.75
			// = 1440, so 1080×1440. A 1080×1000 parent instead limits width to 750.
			if (height > 0) {
				if (width > (int) (height * aspectRatio + .5d)) {
					width = (int) (height * aspectRatio + .5d);
					// When the height would limit the size, parentLimit grows it back. A ratio of
					// 1 or more fills the width and recomputes the height. A smaller ratio grows
					// the height to the parent's current height and recomputes the width.
					if (parentLimit) {
						if (aspectRatio >= 1.0 && width < parentWidth - horizontalPadding) {
							width = parentWidth - horizontalPadding;
							height = (int) (width / aspectRatio);
						} else if (aspectRatio < 1.0 && width <= parentWidth - horizontalPadding && height < parentHeightOfScreen - verticalPadding) {
							height = parentHeightOfScreen - verticalPadding;
							width = (int) (height * aspectRatio + .5d);
						}
					}
				} else {
					height = (int) (width / aspectRatio + .5d);
				}
			} else {
				// With no usable height, the height comes from the width alone.
				height = (int) (width / aspectRatio);
			}
			int fullWidth = width + horizontalPadding;
			int fullHeight = height + verticalPadding;

			// EXACTLY specs make the superclass lay out the children inside the computed box.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (sizeChangedListener != null)
			sizeChangedListener.onSizeChanged(w, h);
	}

	/**
	 * Negative values are ignored. The method returns true only when the ratio changed and a
	 * layout was requested.
	 */
	public boolean setAspectRatio(double temp) {
		if (temp >= 0d && aspectRatio != temp) {
			this.aspectRatio = temp;
			requestLayout();
			return true;
		}
		return false;
	}

	public void setOnSizeChangedListener(OnSizeChangedListener temp) {
		sizeChangedListener = temp;
	}

	public void setParentLimit(boolean parentLimit) {
		if (parentLimit != this.parentLimit) {
			this.parentLimit = parentLimit;
			requestLayout();
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h);
	}
}
