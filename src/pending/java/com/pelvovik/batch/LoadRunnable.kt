/*
 * Saves batch data on the calling thread, then posts LoadDoneRunnable to the UI thread.
 */
package com.pelvovik.batch

class LoadRunnable(val activity: BatchEditActivity, val showResult: Boolean) : Runnable {
    override fun run() {
        activity.invokeSaveBatchData()
        activity.runOnUiThread(LoadDoneRunnable(this))
    }
}
