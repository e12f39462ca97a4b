/*
 * Linear layout manager that sizes its RecyclerView to fit up to maxCount items instead of filling
 * the parent. onMeasure measures each counted item through measureItemSize, which calls
 * measureItem and then adds decoration insets and margins. The sums get padding added, are
 * overridden by exact specs and are capped along the scrolling axis.
 */
package com.cylerix.common.widget.recyclerview;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExpandedLinearLayoutManager extends LinearLayoutManager {
    /**
     * A negative value counts every item, and zero or more caps the count. The default of 0
     * measures no items and leaves only the padding.
     */
    public int maxCount;
    
    protected ExpandedLinearLayoutManager() {
        super( null );
    }
    
    
    /**
     * Returns {width, height} for the item at position, including decoration insets and layout
     * margins, or null if fetching or measuring it throws. A child measured 100 wide, with insets
     * of 8 and 8 and margins of 4 and 4, gives a width of 124.
     */
    public final int[] measureItemSize( RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec ) {
        try {
            int[] size = new int[2];
            View child = recycler.getViewForPosition( position );
            RecyclerView.LayoutParams lp = ( RecyclerView.LayoutParams ) child.getLayoutParams();
            
            Rect tempRect = new Rect();
            
            // 先测量子View大小（可以是自己改变过后的）
            measureItem( child, widthSpec, heightSpec );
            
            calculateItemDecorationsForChild( child, tempRect );
            
            // 获取child的宽度
            int width = child.getMeasuredWidth() + tempRect.left + tempRect.right + lp.leftMargin + lp.rightMargin;
            int height = child.getMeasuredHeight() + tempRect.top + tempRect.bottom + lp.bottomMargin + lp.topMargin;
            size[0] = width;
            size[1] = height;
            return size;
        } catch ( Exception e ) {
            Log.d( "LayoutManager", e.toString() );
            return null;
        }
    }
    
    /**
     * Builds child specs from the parent's size and mode minus this manager's padding, and flags
     * the axis that matches the orientation as scrollable for getChildMeasureSpec.
     */
    public void measureItem( View child, int parentWidth, int parentHeight ) {
        int parentModeWidth = View.MeasureSpec.getSize( parentWidth );
        int parentModeHeight = View.MeasureSpec.getMode( parentWidth );
        int parentSpecWidth = View.MeasureSpec.getSize( parentHeight );
        int parentSpecHeight = View.MeasureSpec.getMode( parentHeight );
        
        RecyclerView.LayoutParams lp = ( RecyclerView.LayoutParams ) child.getLayoutParams();
        
        // 子View确定模式，分为具体值或者是fill，warp。
        final int widthSpec = getChildMeasureSpec( parentModeWidth, parentModeHeight, getPaddingLeft() + getPaddingRight(), lp.width, this.getOrientation() == HORIZONTAL );
        
        final int heightSpec = getChildMeasureSpec( parentSpecWidth, parentSpecHeight, getPaddingBottom() + getPaddingTop(), lp.height, this.getOrientation() == VERTICAL );
        
        if ( getOrientation() == VERTICAL ) {
            // Only the cross-axis spec is used. A spec of 0 is UNSPECIFIED, so the child picks its
            // own length along the scrolling direction.
            child.measure( widthSpec, 0 );
        } else {
            child.measure( 0, heightSpec );
        }
    }
    
    @Override
    public void onMeasure( RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec ) {
        
        int widthMode = View.MeasureSpec.getMode( widthSpec );
        int heightMode = View.MeasureSpec.getMode( heightSpec );
        
        int widthSize = View.MeasureSpec.getSize( widthSpec );
        int heightSize = View.MeasureSpec.getSize( heightSpec );
        
        // 计算出itemCount的数量，来算出RV的宽高
        int requiredCount;
        // For example, maxCount 3 with 5 items measures 3 items, and with 2 items it measures 2.
        if ( maxCount >= 0 ) {
            requiredCount = maxCount;
            if ( getItemCount() < requiredCount ) {
                requiredCount = getItemCount();
            }
        } else {
            requiredCount = getItemCount();
        }
        int height = 0;
        int wigth = 0;
        for ( int i = 0; i < requiredCount; i++ ) {
            int size[] = measureItemSize( recycler, i, widthSpec, heightSpec );
            if ( size == null ) return;
            if ( size.length != 2 ) return;
            // Horizontal lists add up widths and keep the tallest height; vertical lists do the
            // reverse. Vertically, three items each 200 wide and 40 tall, with padding 8 on every
            // side, give 216 by 136 before the spec checks.
            if ( getOrientation() == HORIZONTAL ) {
                wigth = wigth + size[0];
                height = Math.max( height, size[1] );
            } else {
                wigth = Math.max( wigth, size[0] );
                height = height + size[1];
            }
        }
        height = height + getPaddingBottom() + getPaddingTop();
        wigth = wigth + getPaddingLeft() + getPaddingRight();
        // 设置RV的宽高
        
        if ( heightMode == View.MeasureSpec.EXACTLY ) {
            height = heightSize;
        }
        
        if ( widthMode == View.MeasureSpec.EXACTLY ) {
            wigth = widthSize;
        }
        
        // On overflow along the scrolling axis, an UNSPECIFIED parent gets the full content size.
        // Otherwise a horizontal list falls back to the standard measurement, and a vertical list
        // is clamped to the available height so that it scrolls.
        if ( getOrientation() == HORIZONTAL && wigth > widthSize ) {
            if ( widthMode == View.MeasureSpec.UNSPECIFIED ) {
                setMeasuredDimension( wigth, height );
            } else {
                super.onMeasure( recycler, state, widthSpec, heightSpec );
            }
        } else if ( getOrientation() == VERTICAL && height > heightSize ) {
            if ( heightMode == View.MeasureSpec.UNSPECIFIED ) {
                setMeasuredDimension( wigth, height );
            } else {
                setMeasuredDimension( wigth, heightSize );
            }
        } else {
            setMeasuredDimension( wigth, height );
        }
    }
}
