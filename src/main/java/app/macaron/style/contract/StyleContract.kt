/*
 * A presenter contract that loads style pages by number, with a view that shows the styles or a
 * load error.
 */
package app.macaron.style.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.StyleEntitises

interface StyleContract : LifecycleListener {
    fun loadPage(page: Int)

    interface StyleView {
        fun showStyles(styles: List<StyleEntitises.Entities>?)
        fun onLoadError()
    }
}
