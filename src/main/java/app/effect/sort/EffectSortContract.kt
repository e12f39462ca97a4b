/*
 * Pairs the presenter's two load calls with the view callbacks that receive categories, effect
 * pages flagged as first or not, and error codes.
 */
package app.effect.sort

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.EffectFilterInfo
import com.cylerix.model.ISortApi

interface EffectSortContract: LifecycleListener {

    interface SortView {
        fun onSortListLoaded(list: List<ISortApi>)
        fun onEffectsLoaded(list: List<EffectFilterInfo>, isFirstPage: Boolean)
        fun onError(code: Int)
    }

    fun loadSortCategories()

    fun loadEffects(sortApi: ISortApi, page: Int)

}
