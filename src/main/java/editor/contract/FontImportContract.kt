/*
 * Contract for importing fonts from file paths and notifying a view afterwards.
 */
package editor.contract

import app.ui.lifecycle.LifecycleListener

interface FontImportContract : LifecycleListener {
    fun importFonts(fontPaths: ArrayList<String>)

    interface FontImportView {
        fun onImported()
    }

}
