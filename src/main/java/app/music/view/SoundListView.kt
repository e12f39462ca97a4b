/*
 * Sound list counterpart of the music list contract. The outer interface covers appending, refresh
 * completion, paging and item updates. The nested callback delivers categories, which may be null,
 * along with loaded lists and deletions.
 */
package app.music.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.MusicInfo
import com.cylerix.model.WebMusicInfo

interface SoundListView : LifecycleListener {
    fun appendSoundList(soundLists: ArrayList<WebMusicInfo>)
    fun onSoundRefreshComplete()
    fun getNextPage(): Int
    fun showSoundPageResult(equals: Boolean, page: Int)
    fun updateSoundInfo(musicInfo: WebMusicInfo)

    interface SoundListCallback {
        fun getSoundCategoryList(categoryList: List<MusicInfo>?)
        fun onGetSoundList(load: Boolean, arrayList: java.util.ArrayList<WebMusicInfo>)
        fun onDelSound()
    }
}
