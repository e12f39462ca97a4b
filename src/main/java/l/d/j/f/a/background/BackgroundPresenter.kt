/*
 * Declares the contract between a background-picker screen and its presenter. The presenter loads
 * background rows, category pages and built-in styles, and sends each result back through the
 * nested BackgroundView callbacks. It also keeps a cover path and maps blur strengths and colors
 * to list positions. The presenter extends LifecycleListener, so it can follow the screen's
 * lifecycle.
 */
package l.d.j.f.a.background

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.dao.model.BackGroundDBInfo
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.model.ISortApi
import com.cylerix.model.IStyle

interface BackgroundPresenter : LifecycleListener {
    interface BackgroundView {
        /**
         * In the implementation, isNew is true when the delivered rows belong to page 1 of a load.
         */
        fun showBackgrounds(dbInfoList: List<BackGroundDBInfo>, isNew: Boolean)

        fun showStyles(
            styles: List<IStyle>,
            isNew: Boolean,
            categoryId: Int,
            dbInfoList: ArrayList<BackGroundDBInfo>
        )

        fun showError(code: Int)

        /**
         * isShowNew carries the "show new" flag. isEnd and nextPage describe paging, and categoryLists can
         * hold every page fetched so far.
         */
        fun showCategoryStyles(
            categoryLists: List<BackgroundEntitises.Entities>?,
            isShowNew: Boolean,
            isNew: Boolean,
            isEnd: Boolean,
            nextPage: Int
        )
    }

    fun setSortApi(iSortApi: ISortApi)

    fun loadBackgroundList(categoryId: Int, page: Int, isBackgroundList: Boolean)

    fun getBlurIndex(selBlue: Float): Int

    fun updateBackgroundStatus(
        entities: BackgroundEntitises.Entities?
    )

    fun loadCategories(page: Int, isCollectHeader: Boolean)

    fun getShoppingAddInfoMap(): Map<Int, ShoppingAddInfo>

    fun setCoverPath(coverPath: String)

    fun getCoverPath(): String?

    fun cacheBackgroundInfo(categoryId: Int, backGroundDBInfos: ArrayList<BackGroundDBInfo>)

    fun findColorIndex(color: Int): Int
}
