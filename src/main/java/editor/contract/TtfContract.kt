/*
 * Contract to fetch available fonts, save a chosen one, and show the fetched results.
 */
package editor.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.TtfInfo

interface TtfContract : LifecycleListener {
    fun fetchFonts()

    fun saveFont(info: TtfInfo)

    interface TtfView {
        fun showFonts(fonts: List<TtfInfo>)
    }
}
