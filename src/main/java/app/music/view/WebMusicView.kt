/*
 * Contract for a web music screen. The view side controls refresh, loading and load-more state,
 * paging, a single track's display and the selected ids. The nested callback reports returned
 * files, scan output, cancellation and completion.
 */
package app.music.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.WebMusicInfo

interface WebMusicView : LifecycleListener {
    fun setRefreshEnabled(enabled: Boolean)
    fun showLoading()
    fun setLoadMoreEnabled(enabled: Boolean)
    fun getNextPage(): Int
    fun isLoading(): Boolean
    fun showMusicInfo(musicInfo: WebMusicInfo)
    /**
     * Selected ids are strings held in a hash set, so duplicates collapse.
     */
    fun setSelectedIds(hashSet: HashSet<String>)

    interface WebMusicLoadCallback {
        fun onReturnFile(musicInfo: WebMusicInfo)
        fun onReturnFiles(arrayList: ArrayList<WebMusicInfo>)
        fun onScanFile(retString: String)
        fun onCancelLoad()
        fun onLoadOver(b: Boolean)
    }
}
