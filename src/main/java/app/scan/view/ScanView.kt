/*
 * Scan screen contract: it inherits lifecycle callbacks, sets an item's selection by position,
 * shows progress and loading state, and nests a callback for delivering data and count changes.
 */
package app.scan.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.model.ISortApi
import com.cylerix.model.TtfInfo

interface ScanView : LifecycleListener {

    interface ScanDataCallback {
        /**
         * Backgrounds and sorted items carry the same refresh, main-theme, scanning and
         * selected-count flags alongside their lists.
         */
        fun showBackgrounds(items: List<BackgroundEntitises.Entities>, isRefresh: Boolean, isMainTheme: Boolean, isScanning: Boolean, selectedCount: Int)
        fun onCountChanged(count: Int)
        fun showSortedItems(items: List<ISortApi>, isRefresh: Boolean, isMainTheme: Boolean, isScanning: Boolean, selectedCount: Int)
        fun showTtfFiles(files: List<TtfInfo>, isMainTheme: Boolean)
        fun showBanners(entitisesList: ArrayList<BannerEntities.Entities>)
    }

    fun setSelectedItem(selected: Boolean, position: Int)
    fun updateProgress(i: Int, isCheckAll: Boolean)
    fun showLoading()
    fun hideLoading()
}
