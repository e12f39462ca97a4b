/*
 * Runs FontImportLoggedTask on a background thread, then on the UI thread logs the elapsed time
 * and either logs the failure or calls the view's onImportedLogged.
 */
package editor.impl

import android.util.Log
import app.ui.lifecycle.DisposableLifecycleDelegate
import editor.contract.FontImportLoggedContract
import bolts.Continuation
import bolts.Task

class FontImportLoggedPresenter(val view: FontImportLoggedContract.FontImportLoggedView): DisposableLifecycleDelegate(), FontImportLoggedContract {

    override fun importFonts(fontPaths: ArrayList<String>) {
        val startTime = System.currentTimeMillis()
        Task.callInBackground(FontImportLoggedTask(fontPaths)).continueWith(object: Continuation<Any,Any> {
            override fun then(task: Task<Any>?): Any? {
                // Measured from before the task was queued, so it includes waiting time as well as
                // the import itself.
                val importTime = System.currentTimeMillis() - startTime
                Log.e("inputTextFontList:", "inputTextFontList:$importTime")
                // On failure the view is not notified.
                if (task?.isFaulted == true) {
                    Log.e("inputTextFontList:", "font import failed", task.error)
                    return null
                }
                view.onImportedLogged()
                return null
            }
        }, Task.UI_THREAD_EXECUTOR)
    }
}
