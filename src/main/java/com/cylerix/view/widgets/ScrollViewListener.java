package com.cylerix.view.widgets;

import android.view.View;

/**
 * 重写的scrollview关注滚动过程
 */

public interface ScrollViewListener {

    /**
     * 开始滚动
     *
     * @param scrollView
     * @param progress   当前进度
     * @param scrollX    当前X值
     * @param touching   是否正在手指滑屏
     */
    void onScrollBegin(View scrollView, int progress, int scrollX, boolean touching);

    /**
     * 正在滚动
     *
     * @param scrollView
     * @param progress   当前进度
     * @param scrollX    当前X值
     * @param touching   是否正在手指滑屏
     */
    void onScrollProgress(View scrollView, int progress, int scrollX, boolean touching);

    /**
     * 停止滚动
     *
     * @param scrollView
     * @param progress   当前进度
     * @param scrollX    当前X值
     * @param touching   是否正在手指滑屏
     */
    void onScrollEnd(View scrollView, int progress, int scrollX, boolean touching);

}
