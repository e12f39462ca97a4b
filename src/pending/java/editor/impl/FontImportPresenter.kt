package editor.impl

import app.ui.lifecycle.DisposableLifecycleDelegate
import editor.contract.FontImportContract
import k.f
import k.g_2

class FontImportPresenter(val view: FontImportContract.FontImportView): DisposableLifecycleDelegate(), FontImportContract {

    override fun importFonts(fontPaths: ArrayList<String>) {
        System.currentTimeMillis()
        // The view callback ignores the task argument, so the task's return value is never read.
        g_2.d(FontImportTask(fontPaths)).i(object: f<Any,Any> {
            override fun a(task: g_2<Any>?): Any? {
                view.onImported()
                return null
            }
        }, g_2.j)
    }
}
