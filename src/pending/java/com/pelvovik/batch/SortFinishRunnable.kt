/*
 * Passed to scene validation after a sort. When run, it hands the dropped scene's index to
 * SortRefreshRunnable on the UI thread.
 */
package com.pelvovik.batch

/**
 * 排序结束
 */
class SortFinishRunnable(val callback: BatchSortCallback, val index: Int) : Runnable {
    override fun run() {
        // 回到主线程刷新
        callback.activity.runOnUiThread(SortRefreshRunnable(this))
    }
}
