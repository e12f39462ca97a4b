/*
 * Declares presenter operations for sorted stickers, covering loading by service id and type,
 * managing sort lists, checking for a sticker by path and deleting one. It also declares a
 * callback through which sort lists, sticker lists, paging and cache flags, and error statuses
 * reach the UI.
 */
package app.sticker.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.model.ISortApi
import com.cylerix.model.StickerMode

interface SortStickerView : LifecycleListener {

    fun showLoading(isLoading: Boolean, type: Int)
    fun loadStickersByType(serviceId: String, type: Int)
    fun getShoppingInfos(): Map<Int, ShoppingAddInfo>
    fun clearSorts()
    fun hasSticker(targetPath: String): Boolean
    fun addSortList(list: ISortApi)
    fun deleteSticker(sticker: StickerMode)

    interface SortStickerCallback {

        fun showSortList(list: List<ISortApi>, isFirst: Boolean, isRequestLastPage: Boolean, isLocalCache: Boolean, type: Int)

        fun showStickerList(list: List<StickerMode>, isFirst: Boolean)

        fun showError(status: Int)
    }
}
