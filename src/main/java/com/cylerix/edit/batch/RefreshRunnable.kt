/*
 * Saves batch data, then posts RefreshUiRunnable to the UI thread; finishAfter tells it to exit
 * the editor.
 */
package com.cylerix.edit.batch

class RefreshRunnable(
    val activity: BatchEditActivity,
    val finishAfter: Boolean
) : Runnable {
    override fun run() {
        activity.saveBatchData()
        activity.runOnUiThread(
            RefreshUiRunnable(refreshRunnable = this)
        )
    }
}
