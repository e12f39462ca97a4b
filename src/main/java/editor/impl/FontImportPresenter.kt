/*
 * Runs FontImportTask in the background and, on the UI thread, calls the view's onImported once it
 * finishes.
 */
package editor.impl

import app.ui.lifecycle.DisposableLifecycleDelegate
import editor.contract.FontImportContract
import bolts.Continuation
import bolts.Task

class FontImportPresenter(val view: FontImportContract.FontImportView): DisposableLifecycleDelegate(), FontImportContract {

    override fun importFonts(fontPaths: ArrayList<String>) {
        System.currentTimeMillis()
        Task.callInBackground(FontImportTask(fontPaths)).continueWith(object: Continuation<Any,Any> {
            override fun then(task: Task<Any>?): Any? {
                // A faulted task rethrows its error inside the continuation, so onImported is
                // skipped and the continuation task itself faults.
                if (task != null && task.isFaulted) throw task.error
                view.onImported()
                return null
            }
        }, Task.UI_THREAD_EXECUTOR)
    }
}
