/*
 * Runnable whose run method has an empty body and no effect.
 */
package com.cylerix.media

internal object NoOpRunnable : Runnable {
    override fun run() {
    }
}
