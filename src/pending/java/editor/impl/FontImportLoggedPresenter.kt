package editor.impl

import android.util.Log
import app.ui.lifecycle.DisposableLifecycleDelegate
import editor.contract.FontImportLoggedContract
import k.f
import k.g_2

class FontImportLoggedPresenter(val view: FontImportLoggedContract.FontImportLoggedView): DisposableLifecycleDelegate(), FontImportLoggedContract {

    override fun importFonts(fontPaths: ArrayList<String>) {
        // The start time is captured before the task is handed off, so the logged time spans
        // queueing and the whole import.
        val startTime = System.currentTimeMillis()
        g_2.d(FontImportLoggedTask(fontPaths)).i(object: f<Any,Any> {
            override fun a(task: g_2<Any>?): Any? {
                val importTime = System.currentTimeMillis() - startTime
                Log.e("inputTextFontList:", "inputTextFontList:$importTime")
                view.onImportedLogged()
                return null
            }
        }, g_2.j)
    }
}
