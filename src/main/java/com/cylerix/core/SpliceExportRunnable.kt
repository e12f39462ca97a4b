/*
 * A Runnable whose run method does nothing when executed.
 */
package com.cylerix.core

class SpliceExportRunnable: Runnable {
    override fun run() {
    }
}
