/*
 * On the UI thread, refreshes batch items at the drop index DragCallback recorded.
 */
package com.cylerix.edit.batch

class PositionApplyRunnable(
    val positionRunnable: PositionUpdateRunnable
) : Runnable {
    override fun run() {
        positionRunnable.dragCallback.activity.refreshBatchItems(positionRunnable.indexRef.element)
    }
}
