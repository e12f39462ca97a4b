/*
 * Declares the seven paged load and search requests of the Giphy sticker presenter and the
 * callback it reports to, which receives either stickers with first-page and last-page flags or an
 * error code.
 */
package app.sticker.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.StickerMode

interface GiphyView : LifecycleListener {

    fun loadTrending(page: Int)

    fun loadRecent(page: Int)

    fun searchStickers(strSearch: String, page: Int)

    fun searchGifs(strSearch: String, page: Int)

    fun searchEmoji(strSearch: String, page: Int)

    fun loadCategory(page: Int)

    fun loadSubs(page: Int)

    interface GiphyCallback {
        fun showStickers(list: List<StickerMode>, isFirst: Boolean, isLastPage: Boolean)

        fun showError(code: Int)
    }
}
