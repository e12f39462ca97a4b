/*
 * Callback that receives the tick index under a ruler's centre.
 */
package com.pelvovik.ui.scaleview;

/**
 * 滚动监听
 *
 */
public interface OnScrollListener {

    void onScroll(int offset);
}
