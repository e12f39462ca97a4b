/*
 * Declares both sides of transition loading: the presenter side starts category loads, page loads
 * and downloads, and TransitionViewCallback receives lists, progress and errors.
 */
package app.transition.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.ISortApi
import com.cylerix.model.TransitionInfo

interface TransitionView : LifecycleListener {
    interface TransitionViewCallback {
        fun onSortsLoaded(sortApis: List<ISortApi>)
        fun onTransitionsLoaded(transitionInfos: List<TransitionInfo>, categoryId: Boolean)
        /**
         * Receives the init result or response code from the presenter.
         */
        fun onError(categoryId: Int)
        fun onTransitionDownloaded(position: Int, transitionInfo: TransitionInfo)
        fun onDownloadProgress(categoryId: String, position: Int, progress: Int)
        /**
         * Receives the list index as a Long, with a string resource id as the second argument.
         */
        fun onDownloadError(position: Long, categoryId: Int)
    }

    fun onTransitionDownload(position: Int, transitionInfo: TransitionInfo)

    /**
     * load category
     */
    fun loadCategories()

    /**
     * load transitions
     */
    fun loadTransitions(sortApi: ISortApi, page: Int, type: Int)
}
