/*
 * Turns paged sticker, gif and text results from the sticker module into StickerMode lists for a
 * GiphyView.GiphyCallback. Each of the seven load and search methods runs the same Rx chain. It
 * fetches a page, passes it through a mapper, applies the shared Giphy handler and hands the
 * result to handleSearchResult with the requested page. handleSearchResult runs buildStickerModes
 * on a background thread, which checks the disk cache, reads gif durations and saves each sticker.
 * It then reports either the list or an error on the UI thread.
 */
package app.sticker.presenter

import app.media.PathUtils
import app.sticker.StickerManager
import app.sticker.view.GiphyView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.callback.GiphyHttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.GiphyBaseData
import com.cylerix.core.api.entities.GiphySearchEntities
import com.cylerix.core.module.CoreService
import app.util.DigestUtils
import com.cylerix.model.StickerMode
import com.cylerix.utils.GiphyParserUtils
import app.share.SafeParser
import app.editor.log.UiLogger
import bolts.Task
import io.reactivex.functions.Function
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.util.concurrent.Callable

/**
 * The only state is the callback, so every request stands alone and nothing here cancels or orders
 * overlapping requests.
 */
class GiphyPresenter constructor(val view: GiphyView.GiphyCallback) : DisposableLifecycleDelegate(), GiphyView {
    override fun loadTrending(page: Int) {
        // The page number goes both to the module call and to handleSearchResult, where page == 1
        // sets the isFirst flag passed to the view.
        CoreService.getInstance().stickerModule.getEmojiDefList(page)
            .map(TrendingMapper)
            .compose(RxHandler.generalGiphyHandle())
            .subscribeWith(object : GiphyHttpCallback<List<GiphySearchEntities>>() {
                override fun onResult(data: GiphyBaseData<List<GiphySearchEntities>>) {
                    handleSearchResult(data, page)
                }

            })
            .apply { addDisposable(this) }
    }

    override fun loadRecent(page: Int) {
        CoreService.getInstance().stickerModule.getGifDefList(page)
            .map(RecentGifMapper)
            .compose(RxHandler.generalGiphyHandle())
            .subscribeWith(object : GiphyHttpCallback<List<GiphySearchEntities>>() {
                override fun onResult(data: GiphyBaseData<List<GiphySearchEntities>>) {
                    handleSearchResult(data, page)
                }

            })
            .apply { addDisposable(this) }
    }

    override fun searchStickers(strSearch: String, page: Int) {
        // The query text is forwarded unchanged, and an empty query is not checked here, so it
        // goes straight to the module.
        CoreService.getInstance().stickerModule.getStickerList(strSearch, page)
            .map(SearchMapper)
            .compose(RxHandler.generalGiphyHandle())
            .subscribeWith(object : GiphyHttpCallback<List<GiphySearchEntities>>() {
                override fun onResult(data: GiphyBaseData<List<GiphySearchEntities>>) {
                    handleSearchResult(data, page)
                }

            })
            .apply { addDisposable(this) }
    }

    override fun searchEmoji(strSearch: String, page: Int) {
        CoreService.getInstance().stickerModule.getTextList(strSearch, page)
            .map(EmojiMapper)
            .compose(RxHandler.generalGiphyHandle())
            .subscribeWith(object : GiphyHttpCallback<List<GiphySearchEntities>>() {
                override fun onResult(data: GiphyBaseData<List<GiphySearchEntities>>) {
                    handleSearchResult(data, page)
                }

            })
            .apply { addDisposable(this) }
    }

    override fun searchGifs(strSearch: String, page: Int) {
        CoreService.getInstance().stickerModule.getGifList(strSearch, page)
            .map(GifSearchMapper)
            .compose(RxHandler.generalGiphyHandle())
            .subscribeWith(object : GiphyHttpCallback<List<GiphySearchEntities>>() {
                override fun onResult(data: GiphyBaseData<List<GiphySearchEntities>>) {
                    handleSearchResult(data, page)
                }

            })
            .apply { addDisposable(this) }
    }

    override fun loadCategory(page: Int) {
        CoreService.getInstance().stickerModule.getStickerDefList(page)
            .map(CategoryMapper)
            .compose(RxHandler.generalGiphyHandle())
            .subscribeWith(object : GiphyHttpCallback<List<GiphySearchEntities>>() {
                override fun onResult(data: GiphyBaseData<List<GiphySearchEntities>>) {
                    handleSearchResult(data, page)
                }

            })
            .apply { addDisposable(this) }
    }

    override fun loadSubs(page: Int) {
        CoreService.getInstance().stickerModule.getTextDefList(page)
            .map(SubsMapper)
            .compose(RxHandler.generalGiphyHandle())
            .subscribeWith(object : GiphyHttpCallback<List<GiphySearchEntities>>() {
                override fun onResult(data: GiphyBaseData<List<GiphySearchEntities>>) {
                    handleSearchResult(data, page)
                }

            })
            .apply { addDisposable(this) }
    }

    fun handleSearchResult(data: GiphyBaseData<List<GiphySearchEntities>>, page: Int) {
        // Only a successful response is built into stickers; otherwise meta.status is passed to
        // showError as it is.
        if (data.isSuccess) {
            UiLogger.logDebug("loadStickerSortList", "loadStickerSortList:size:${data.datasets.size}")
            // The background task fills modes and the continuation reads it; continueWith runs
            // only after the callable returns, so the UI thread sees the complete list.
            val modes = ArrayList<StickerMode>()
            // build the stickers in the background, then report on the UI thread
            Task.callInBackground(Callable<GiphyBaseData<List<GiphySearchEntities>>> {
                buildStickerModes(data.datasets, modes)
                return@Callable data
            }).continueWith<Any?>({
                // A fault means buildStickerModes threw, for example when a cached gif cannot be
                // opened. A null pagination also fails because isLastPage needs it. Both report
                // -65534, and stickers saved before a throw stay saved.
                if (it.isFaulted || data.pagination == null) {
                    view.showError(-65534)
                } else {
                    // A page is last when offset + count reaches or exceeds totalCount. For example,
                    // totalCount 60, offset 50 and count 25 gives 60 <= 75, so it is last.
                    view.showStickers(modes, page == 1, data.pagination.totalCount <= data.pagination.offset + data.pagination.count)
                }
                // The continuation's value is unused; returning null just completes it.
                null
            }, Task.UI_THREAD_EXECUTOR)
        } else {
            view.showError(data.meta.status)
        }
    }

    /**
     * Appends one StickerMode per dataset, in input order, and saves each through StickerManager
     * as soon as it is built. If a later dataset throws, the earlier ones are already saved and
     * the list is only partly filled. It reads files and decodes gifs, which is why
     * handleSearchResult calls it off the UI thread.
     */
    fun buildStickerModes(
        datasets: List<GiphySearchEntities>,
        list: ArrayList<StickerMode>
    ) {
        for (dataset in datasets) {
            val sticker = StickerMode()
            // Dropping the query string lets the same image with different query parameters map to
            // one url, and so to one hash and one cache file.
            val url = cutAtSeparator(dataset.images.original.url, "?")
            sticker.url = url
            sticker.icon = url
            sticker.serviceID = dataset.id
            // pid comes from the service id and index from the trimmed url, so the same gif gets
            // the same values on every load.
            sticker.pid = dataset.id.hashCode()
            sticker.st = GiphyParserUtils.STYPE.special
            sticker.index = sticker.url.hashCode().toLong()
            // Width and height arrive as strings and are converted with SafeParser.toFloat.
            sticker.width = SafeParser.toFloat(dataset.images.original.width)
            sticker.height = SafeParser.toFloat(dataset.images.original.height)
            // This is the same value that RecentStickerPresenter.toStickerMode routes to
            // buildGifSticker.
            sticker.category = "10000"
            sticker.payStatus = 1
            // A sticker counts as downloaded when its gif file exists in the url's parent
            // directory.
            if (File(PathUtils.parentDir(url) + "/${DigestUtils.md5String(url)}" + ".gif").exists()) {
                sticker.isDownloaded = true
                sticker.mLocalPath = PathUtils.parentDir(url) + "/${DigestUtils.md5String(url)}" + ".gif"
                val file = File(sticker.mLocalPath)
                var duration = 0
                if (file.exists()) {
                    // GifDrawable decodes the file only to read its total duration in
                    // milliseconds, and recycle then frees its native resources right away.
                    val gif = GifDrawable(file)
                    duration = gif.duration
                    gif.recycle()
                }
                // setupGifSticker receives the path from getLocalPathForUrl and the duration,
                // which stays 0 if the file was gone by the second check.
                GiphyParserUtils.setupGifSticker(PathUtils.getLocalPathForUrl(url), sticker, duration)
            } else {
                // A sticker that is not downloaded has no local path but is still listed and
                // saved.
                sticker.isDownloaded = false
            }
            list.add(sticker)
            StickerManager.getInstance().saveSticker(sticker)
        }
    }

    /**
     * Keeps the text before the first separator. For example, "a.gif?x=1" gives "a.gif". An index
     * of -1 (no separator) or 0 (separator first) returns the url unchanged.
     */
    fun cutAtSeparator(url: String, separator: String): String {
        var mUrl = url
        var index = url.indexOf(separator)
        if (index > 0) {
            mUrl = mUrl.substring(0, index)
        }
        return mUrl
    }

    /**
     * Each mapper rebuilds a GiphyBaseData from the same meta, pagination, msg and datasets, so
     * the response passes through unchanged and the seven objects behave alike.
     */
    object TrendingMapper : Function<GiphyBaseData<List<GiphySearchEntities>>, GiphyBaseData<List<GiphySearchEntities>>> {
        override fun apply(t: GiphyBaseData<List<GiphySearchEntities>>): GiphyBaseData<List<GiphySearchEntities>> {
            return GiphyBaseData(t.meta, t.pagination, t.msg, t.datasets)
        }
    }

    object RecentGifMapper : Function<GiphyBaseData<List<GiphySearchEntities>>, GiphyBaseData<List<GiphySearchEntities>>> {
        override fun apply(t: GiphyBaseData<List<GiphySearchEntities>>): GiphyBaseData<List<GiphySearchEntities>> {
            return GiphyBaseData(t.meta, t.pagination, t.msg, t.datasets)
        }
    }

    object SearchMapper : Function<GiphyBaseData<List<GiphySearchEntities>>, GiphyBaseData<List<GiphySearchEntities>>> {
        override fun apply(t: GiphyBaseData<List<GiphySearchEntities>>): GiphyBaseData<List<GiphySearchEntities>> {
            return GiphyBaseData(t.meta, t.pagination, t.msg, t.datasets)
        }
    }

    object GifSearchMapper : Function<GiphyBaseData<List<GiphySearchEntities>>, GiphyBaseData<List<GiphySearchEntities>>> {
        override fun apply(t: GiphyBaseData<List<GiphySearchEntities>>): GiphyBaseData<List<GiphySearchEntities>> {
            return GiphyBaseData(t.meta, t.pagination, t.msg, t.datasets)
        }
    }

    object EmojiMapper : Function<GiphyBaseData<List<GiphySearchEntities>>, GiphyBaseData<List<GiphySearchEntities>>> {
        override fun apply(t: GiphyBaseData<List<GiphySearchEntities>>): GiphyBaseData<List<GiphySearchEntities>> {
            return GiphyBaseData(t.meta, t.pagination, t.msg, t.datasets)
        }
    }

    object CategoryMapper : Function<GiphyBaseData<List<GiphySearchEntities>>, GiphyBaseData<List<GiphySearchEntities>>> {
        override fun apply(t: GiphyBaseData<List<GiphySearchEntities>>): GiphyBaseData<List<GiphySearchEntities>> {
            return GiphyBaseData(t.meta, t.pagination, t.msg, t.datasets)
        }
    }

    object SubsMapper : Function<GiphyBaseData<List<GiphySearchEntities>>, GiphyBaseData<List<GiphySearchEntities>>> {
        override fun apply(t: GiphyBaseData<List<GiphySearchEntities>>): GiphyBaseData<List<GiphySearchEntities>> {
            return GiphyBaseData(t.meta, t.pagination, t.msg, t.datasets)
        }
    }
}
