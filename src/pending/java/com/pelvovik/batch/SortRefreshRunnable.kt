/*
 * Refreshes the activity's batch items, passing the index carried by SortFinishRunnable.
 */
package com.pelvovik.batch

class SortRefreshRunnable(private val finish: SortFinishRunnable) : Runnable {
    override fun run() {
        finish.callback.activity.invokeRefreshBatchItems(finish.index)
    }
}
