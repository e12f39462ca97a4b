/*
 * Same import contract shape, with its own view callback for the logged import variant.
 */
package editor.contract

import app.ui.lifecycle.LifecycleListener

interface FontImportLoggedContract : LifecycleListener {
    fun importFonts(fontPaths: ArrayList<String>)

    interface FontImportLoggedView {
        fun onImportedLogged()
    }
}
