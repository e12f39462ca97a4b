/*
 * Callback for a speed ruler's drag and fling, giving the value, the maximum as an int and the
 * tick index.
 */
package com.cylerix.view.scaleview;

/**
 * 当前滚动到哪一格回调
 */
public interface OnSpeedScrollListener {

    void onSeekStart(float progress, int max, int index);//开始滚动时

    void onSeek(float progress, int max, int index);//滚动时

    void onSeekEnd(float progress, int max, int index);//停止滚动后
}
