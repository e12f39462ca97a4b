/*
 * Adds grid spacing between RecyclerView items: the horizontal spacing is split between each
 * item's left and right edges based on its column, and topSpacing goes above every item after the
 * first row.
 */
package com.cylerix.videoeditor.ui.main.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;   //RecyclerView每行的列数
    public int topSpacing;   //RecyclerView行与行之间的纵向间隔
    public int spacing;     //横向间隔

    public GridSpaceItemDecoration(int spanCount, int spacing, int topSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 0/20, 10/10 and
        // 20/0, so every item gives up 20 px in width and each gap between columns totals 30.
        outRect.left = spacing / spanCount * (pos % spanCount);
        outRect.right = spacing - (pos % spanCount + 1) * spacing / spanCount;

        if (pos >= spanCount) {
            outRect.top = topSpacing;   //item top
        }
    }
}
