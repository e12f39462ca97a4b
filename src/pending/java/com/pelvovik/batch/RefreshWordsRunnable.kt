package com.pelvovik.batch

/**
 * Runs the activity's deleteWord when it runs.
 */
class RefreshWordsRunnable(private val activity: BatchWordEditActivity) :
    Runnable {
    override fun run() {
        activity.deleteWord()
    }
}
