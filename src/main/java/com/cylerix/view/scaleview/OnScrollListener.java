/*
 * Callback that receives the index a ruler has scrolled to, as an int.
 */
package com.cylerix.view.scaleview;

/**
 * 当前滚动到哪一格回调
 */
public interface OnScrollListener {

    void onScroll(int progress);

}
