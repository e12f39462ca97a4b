/*
 * Caps a ListView's measured size to limits taken from the screen: by default half the display
 * width less 50 px and half the height less 100 px, each as AT_MOST so the list may still be
 * smaller.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class BucketListView extends ListView {

	public int halfWidth, halfHeight;

	public BucketListView(Context context) {
		super(context);
		initHalfScreenSize();
	}

	public final void initHalfScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		halfWidth = dm.widthPixels / 2;
		halfHeight = dm.heightPixels / 2;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 1080×1920 display gives limits of 490 and 860 px; a stored half of -1 or below skips
		// that cap.
		if(halfHeight>-1){
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(halfHeight - 100, MeasureSpec.AT_MOST);
		}
		if(halfWidth>-1){
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(halfWidth - 50, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setSize(int w, int h){
		halfWidth=w;
		// An h of 0 keeps the current height, while w is always replaced.
		if(h==0){
			return;
		}
		halfHeight=h;
	}

	public BucketListView(Context context, AttributeSet attrs){
		super(context, attrs);
		initHalfScreenSize();
	}

	public BucketListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initHalfScreenSize();
	}

}
