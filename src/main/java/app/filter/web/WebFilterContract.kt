/*
 * Pairs the presenter's two load calls with the view callbacks that receive categories, filter
 * pages flagged as first or not, and error codes.
 */
package app.filter.web

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.ISortApi
import com.cylerix.model.WebFilterInfo

interface WebFilterContract: LifecycleListener {

    interface FilterView {
        fun onSortListLoaded(list: List<ISortApi>)
        fun onFilterListLoaded(list: List<WebFilterInfo>, isFirstPage: Boolean)
        fun onError(code: Int)
    }

    fun loadFilterCategories()

    fun loadFilters(sortApi: ISortApi, page: Int)

}
