/*
 * Declares the contract between a music list screen and its logic. The outer interface lists what
 * the screen must do: loading state, full or appended lists, search results, paging and per-item
 * selection state. The nested callback lists what the screen is given back: category lists, loaded
 * lists, deletions and item refreshes.
 */
package app.music.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.model.WebMusicInfo

interface MusicListView : LifecycleListener {
    fun setLoading(loading: Boolean)

    fun showMusicList(musicList: ArrayList<WebMusicInfo>)
    fun appendMusicList(musicList: ArrayList<WebMusicInfo>)
    fun onRefreshComplete()
    fun showPageResult(equals: Boolean, page: Int)
    fun getNextPage(): Int
    fun showSearchResults(data: ArrayList<WebMusicInfo>)
    fun setItemState(selected: Boolean, musicInfo: WebMusicInfo)
    fun checkMusicState(musicInfo: WebMusicInfo, path: String): Boolean

    fun updateMusicInfo(musicInfo: WebMusicInfo)

    interface MusicListCallback {
        // The category list may be null, so implementers must handle its absence.
        fun getMusicCategoryList(categoryList: List<MusicCategory>?)
        fun onGetMusicList(load: Boolean, arrayList: java.util.ArrayList<WebMusicInfo>)
        fun onDelMusic()
        fun onRefreshItem(musicInfo: WebMusicInfo)
    }
}
