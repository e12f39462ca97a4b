/*
 * Callback contract through which an implementer receives integer progress updates.
 */
package app.progress.listener

interface ProgressListener {
    fun onProgress(progress: Int)
}
