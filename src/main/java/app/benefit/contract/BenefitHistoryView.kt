/*
 * Contract for a paged benefit history view: the view shows a page, and its callback receives
 * loaded history data and page changes.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.benefit.bean.BenefitHistoryInfo

interface BenefitHistoryView : LifecycleListener {
    fun showHistoryPage(page: Int, load: Boolean)

    interface HistoryCallback {
        fun onHistoryLoaded(data: BenefitHistoryInfo, load: Boolean)
        fun onHistoryPageChanged(page: Int, load: Boolean)
    }
}
