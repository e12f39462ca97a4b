/*
 * Callbacks for the start, each move and the snapped end of a ruler drag.
 */
package com.pelvovik.ui.scaleview;

/**
 * 滚动监听
 *
 */
public interface OnSpeedScrollListener {
    void onSeek(float progress, int max, int toIndex);

    void onSeekStart(float progress, int max, int toIndex);

    void onSeekEnd(float progress, int max, int toIndex);
}
