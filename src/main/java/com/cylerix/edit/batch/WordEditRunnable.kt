/*
 * Calls the activity's deleteWord when run, wherever a Runnable is expected.
 */
package com.cylerix.edit.batch

class WordEditRunnable(
    val activity: BatchWordEditActivity
) : Runnable {
    override fun run() {
        activity.deleteWord()
    }
}
