/*
 * Singleton Runnable whose run does nothing when invoked.
 */
package com.pelvovik.media

object NoOpRunnable : Runnable {
    override fun run() {

    }
}
