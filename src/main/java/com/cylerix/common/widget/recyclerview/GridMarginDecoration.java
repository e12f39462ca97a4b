/*
 * Gives every item the same spacing on all four sides. With spacing 8, neighbouring items end up
 * 16 apart and edge items sit 8 from the list border.
 */
package com.cylerix.common.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridMarginDecoration extends RecyclerView.ItemDecoration {
    
    public int spacing;
    
    @Override
    public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
        outRect.left = spacing;
        outRect.top = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
