/*
 * Serves as the sticker store's data source for a SortStickerView callback: it checks that the
 * tools module is initialised for an endpoint, then pages through sticker categories or through
 * the stickers of one category, and hands the results to the view. Category pages become ISortApi
 * entries, and the final list is cached in ConfigMng. Categories found in the shopping add-info
 * map (type 2) are moved to the front, ordered by add time. Sticker pages are merged with stored
 * StickerDBInfo rows to recover local files, and after the last page the stored rows for that
 * category are replaced. Pages after the first are requested recursively from inside the map step,
 * reusing the same result collections, and every subscription is tracked with addDisposable.
 */
package app.sticker.presenter

import android.util.ArrayMap
import app.media.FileCheckUtils
import app.sticker.StickerManager
import app.share.SafeParser
import app.sticker.view.SortStickerView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.agent.ModuleTimeEvent
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.StickerEntities
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.core.dao.model.StickerDBInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.parser.StickerParserUtils
import com.cylerix.core.utils.ConfigMng
import com.cylerix.model.ISortApi
import com.cylerix.model.StickerMode
import com.cylerix.utils.GiphyParserUtils
import java.io.File

class StickerStorePresenter(val view: SortStickerView.SortStickerCallback)
    : DisposableLifecycleDelegate(), SortStickerView {

    /**
     * Records the category in the shopping add-info store under type 2, with its id parsed to an
     * int, which is what hasSticker and getShoppingInfos read back.
     */
    override fun addSortList(api: ISortApi) {
        api?.let {
            CoreService.getInstance().shoppingModule.insertAddInfo(2, SafeParser.toInt(api.id), api.payStatus)
        }
    }

    /**
     * Builds a StickerDBInfo copied from the sticker, filed under sort id "10002", marked
     * downloaded and stamped with the current time, and passes it to saveSticker.
     */
    override fun deleteSticker(styleInfo: StickerMode) {
        val info = StickerDBInfo()
        info.localPath = styleInfo.mLocalPath
        info.sortId = "10002"
        info.updateTime = System.currentTimeMillis()
        info.icon = styleInfo.icon
        info.staticIcon = styleInfo.staticIcon
        info.url = styleInfo.url
        info.isDownLoaded = true
        info.subSortId = styleInfo.category
        info.payStatus = styleInfo.payStatus
        CoreService.getInstance().stickerModule.saveSticker(info)
    }

    /**
     * Loading starts only when the init check for the sticker list endpoint returns 0, and any
     * other code goes straight to showError. Each call gets fresh lists that all later pages of
     * this category append to.
     */
    override fun loadStickersByType(id: String, page: Int) {
        ConfigService.getInstance().toolsModule.checkInit("/material/v1/stickersList", object : CoreServiceModule.InitCallBack {
            override fun onResult(result: Int) {
                if (result == 0) {
                    val list = ArrayList<StickerMode>()
                    val list1 = ArrayList<StickerDBInfo>()
                    val callback = createStickerCallback(page, id, list)
                    loadStickers(id, page, list, list1, callback)
                } else {
                    view.showError(result)
                }
            }
        })
    }

    /**
     * Copies the stored new-sticker time (0 if absent) into the refresh-time key, so both keys
     * hold the same value afterwards; apply queues the write.
     */
    override fun clearSorts() {
        ConfigMng.getInstance().putLong2("key_shop_new_sticker_refresh_time", ConfigMng.getInstance().getLong("key_shop_new_sticker_time", 0))
        ConfigMng.getInstance().apply()
    }

    override fun getShoppingInfos(): Map<Int, ShoppingAddInfo> {
        return CoreService.getInstance().shoppingModule.getAddInfoMap(2)
    }

    /**
     * With showAll false, the add-info map is read first so loadSortList can split categories into
     * added and not added; with showAll true the map stays empty and unused. The cast requires
     * getAddInfoMap to return a HashMap and throws otherwise.
     */
    override fun showLoading(showAll: Boolean, page: Int) {
        var shoppingInfos: HashMap<Int, ShoppingAddInfo> = HashMap()
        val addedSorts = ArrayList<ISortApi>()
        val sorts = ArrayList<ISortApi>()
        if (!showAll) {
            shoppingInfos = CoreService.getInstance().shoppingModule.getAddInfoMap(2) as HashMap<Int, ShoppingAddInfo>
        }
        ConfigService.getInstance().toolsModule.checkInit("/material/stickersCategoryList", object : CoreServiceModule.InitCallBack {
            override fun onResult(result: Int) {
                if (result == 0) {
                    loadSortList(showAll, page, shoppingInfos, sorts, addedSorts)
                } else {
                    view.showError(result)
                }
            }
        })
    }

    /**
     * Parses the id with the same SafeParser.toInt call that addSortList uses, so both methods
     * address the same add-info key.
     */
    override fun hasSticker(sortId: String): Boolean {
        return CoreService.getInstance().shoppingModule.hasAddInfo(2, SafeParser.toInt(sortId))
    }

    /**
     * Fetches one page of categories and accumulates them into sorts and addedSorts, which
     * showLoading passes empty and recursive calls reuse. currentPage and isEnd are locals set
     * inside the map step and read later by this call's callback, so the view learns the next page
     * number and whether paging has finished.
     */
    fun loadSortList(showAll: Boolean, page: Int, shoppingInfos: HashMap<Int, ShoppingAddInfo>, sorts: ArrayList<ISortApi>, addedSorts: ArrayList<ISortApi>) {
        var currentPage = 1
        var isEnd = false
        val startTime = System.currentTimeMillis()
        val observable = CoreService.getInstance().stickerModule.fetchStickerSortList(true, page)
                .map {
                    // A failed response or missing datasets skips all processing, but the mapped
                    // result still carries sorts, which may be empty.
                    if (it.isSuccess && it.datasets != null) {
                        ConfigMng.getInstance().putInt2("key_sticker_store_new_record_time", it.datasets.newRecordTime)
                        ConfigMng.getInstance().apply()
                        if (it.datasets.list != null && it.datasets.list.size > 0) {
                            for (entities in it.datasets.list) {
                                val isPayV2 = entities.isVip == 1
                                val payStatus = entities.payStatus
                                // Folds server flags into one pay status: isVip 1 gives 2,
                                // otherwise payStatus 2 becomes 1, and any other payStatus passes
                                // through. For example, isVip 0 with payStatus 2 yields 1.
                                val payStatusV2 = if (isPayV2) 2 else if (payStatus == 2) 1 else payStatus
                                val model = ISortApi(entities.id, entities.name, entities.icon, entities.cover, payStatusV2)
                                if (showAll) {
                                    sorts.add(model)
                                } else {
                                    // Added categories take their insert time as addTime and go to
                                    // addedSorts so they can be placed first later.
                                    val info = shoppingInfos[SafeParser.toInt(entities.id)]
                                    if (info != null) {
                                        model.added = true
                                        model.addTime = info.insertTime
                                        addedSorts.add(model)
                                    } else {
                                        sorts.add(model)
                                    }
                                }
                            }
                        }
                        currentPage = it.datasets.nextPage
                        // Paging ends when the server reports a positive next page with an empty
                        // list, or repeats the current page (page 3 answered with nextPage 3 ends
                        // here). Otherwise only the filtered view (showAll false) fetches the next
                        // page itself.
                        if ((it.datasets.nextPage > 0
                                        && (it.datasets.list == null || it.datasets.list.size == 0)) || it.datasets.nextPage == page) {
                            isEnd = true
                            // Added categories are ordered by AddTimeComparator and put ahead of
                            // the rest only on the last page, so callbacks for earlier pages see
                            // sorts without them.
                            if (addedSorts.size > 0) {
                                addedSorts.sortWith(AddTimeComparator)
                                sorts.addAll(0, addedSorts)
                            }
                            // The complete list is cached per showAll value and committed
                            // synchronously, which gives the callback's failure path something to
                            // show.
                            val key = getSortCacheKey(showAll)
                            ConfigMng.getInstance().putList(key, sorts)
                            ConfigMng.getInstance().commit()
                        } else if (!showAll) {
                            // Not the last page yet: request the next one with the same collections
                            loadSortList(showAll, it.datasets.nextPage, shoppingInfos, sorts, addedSorts)
                        }
                    }
                    // The same sorts list is returned on success and on failure, so every page's
                    // callback receives the shared, accumulating list.
                    return@map BaseData(it.code, it.msg, sorts)
                }

        addDisposable(observable.compose(RxHandler.generalHandle())
                .subscribeWith(object : HttpCallback<ArrayList<ISortApi>>() {
                    override fun onResult(resp: BaseData<ArrayList<ISortApi>>) {
                        val key = getSortCacheKey(showAll)
                        if (resp.isSuccess) {
                            ModuleTimeEvent.onEvent(System.currentTimeMillis() - startTime, "sticker_time")
                            val newTime = ConfigMng.getInstance().getInt("key_sticker_store_new_record_time", 0)
                            val lastclickTime = ConfigMng.getInstance().getInt("key_sticker_store_last_click_time", 0)
                            // The highlight shows when the server's newest record time is later
                            // than the last click time, or when no click time was stored. For
                            // example, new 120 with last click 100 gives true, and last click 0
                            // always gives true.
                            val isShowLight = newTime > lastclickTime || lastclickTime == 0
                            view.showSortList(resp.datasets as MutableList<ISortApi>, isShowLight, page == 1, isEnd, currentPage)
                        } else {
                            // On failure, the cached list for this showAll value is shown without
                            // highlight, and the error code is reported even when no cache exists.
                            val list = ConfigMng.getInstance().getList(key, Array<ISortApi>::class.java)
                            if (list != null) {
                                view.showSortList(list, false, page == 1, isEnd, currentPage)
                            }
                            view.showError(resp.code)
                        }

                    }

                }))
    }

    /**
     * Fetches one page of a category's stickers, appending converted entries to stickers and their
     * database rows to dbInfos across pages. The caller supplies the callback for the first page;
     * later pages create their own.
     */
    fun loadStickers(sortId: String, page: Int, stickers: ArrayList<StickerMode>, dbInfos: ArrayList<StickerDBInfo>, callback: HttpCallback<List<StickerMode>>) {
        val observabel = CoreService.getInstance().stickerModule.fetchStickerList(sortId, page).map<BaseData<List<StickerMode>>> { t ->
            if (!t.isSuccess || t.datasets == null) {
                return@map BaseData(t.code, t.msg, stickers)
            }
            if (t.isSuccess && t.datasets != null) {
                val dbMaps = CoreService.getInstance().stickerModule.getStickerMap(sortId)
                convertEntities(t, sortId, dbMaps, dbInfos, stickers)
                // Uses the same end test as loadSortList. Only then are the category's stored rows
                // deleted and replaced with everything collected, and the delete comes first so
                // the new rows survive. A failure partway through leaves the stored rows as they
                // were.
                if ((t.datasets.nextPage > 0 && t.datasets.list.size == 0) || t.datasets.nextPage == page) {
                    CoreService.getInstance().stickerModule.deleteBySortId(sortId)
                    CoreService.getInstance().stickerModule.saveStickers(sortId, dbInfos)
                    return@map BaseData(t.code, t.msg, stickers)
                }
                // Before the last page, the next page is requested with the same lists and a
                // callback bound to that page number, while this page still returns the lists
                // collected so far.
                loadStickers(sortId, t.datasets.nextPage, stickers, dbInfos, createStickerCallback(t.datasets.nextPage, sortId, stickers))
            } else {
                return@map BaseData(t.code, t.msg, stickers)
            }

            return@map BaseData(t.code, t.msg, stickers)
        }
        addDisposable(observabel.compose(RxHandler.generalHandle()).subscribeWith(callback))
    }

    /**
     * On success the view gets the mapped list, flagged as first only for page 1. On failure,
     * stored rows for the category are converted and appended to the shared stickers list, after
     * any entries already collected, and then the error is shown.
     */
    fun createStickerCallback(page: Int, sortId: String, stickers: ArrayList<StickerMode>): HttpCallback<List<StickerMode>> {
        return object : HttpCallback<List<StickerMode>>() {
            override fun onResult(resp: BaseData<List<StickerMode>>) {
                if (resp.isSuccess) {
                    view.showStickerList(resp.datasets as List<StickerMode>, page == 1)
                } else {
                    val list = CoreService.getInstance().stickerModule.getStickersBySortId(sortId)
                    convertDbInfos(sortId, list, stickers)
                    view.showStickerList(stickers, page == 1)
                    view.showError(resp.code)
                }
            }
        }
    }

    /**
     * Yields two distinct keys, one per showAll value, so the full and filtered category lists are
     * cached separately.
     */
    fun getSortCacheKey(showAll: Boolean): String {
        return StickerStorePresenter::class.java.name + "_SORT20201118_" + showAll
    }

    /**
     * Rebuilds StickerModes from stored rows, with pid and index starting from the url's hash
     * code. A row with a valid local path gets its parsed directory info, and pid becomes the
     * parsed type; isDownloaded is true only when parsing succeeds. Each mode is appended and
     * registered with StickerManager.
     */
    fun convertDbInfos(category: String, dbInfos: List<StickerDBInfo>,
                       stickers: ArrayList<StickerMode>) {
        for (info in dbInfos) {
            val mode = StickerMode()
            mode.url = info.url
            mode.icon = info.icon
            mode.staticIcon = info.staticIcon
            mode.pid = mode.url.hashCode()
            mode.st = GiphyParserUtils.STYPE.special
            mode.index = mode.url.hashCode().toLong()
            mode.category = category
            val payStatus = info.payStatus
            mode.payStatus = payStatus
            if (FileCheckUtils.isValidPath(info.localPath)) {
                mode.mLocalPath = info.localPath
                val parserInfo = StickerParserUtils.loadFromDir(File(mode.mLocalPath))
                if (parserInfo != null) {
                    mode.pid = parserInfo.type
                }
                mode.isDownloaded = parserInfo != null
                mode.stickerParserInfo = parserInfo
            }
            stickers.add(mode)
            StickerManager.getInstance().saveSticker(mode)
        }
    }


    /**
     * Converts one page of server stickers, matching each to a stored row by the url hash, the
     * same value that createDbInfo stores as index.
     */
    fun convertEntities(data: BaseData<StickerEntities>, category: String,
                        dbMaps: ArrayMap<Long, StickerDBInfo>,
                        dbInfos: ArrayList<StickerDBInfo>,
                        stickers: ArrayList<StickerMode>) {
        for (entities in data.datasets.list) {
            val id = entities.url.hashCode().toLong()
            val mode = StickerMode()
            mode.url = entities.url
            val url = entities.url
            mode.icon = entities.icon
            mode.staticIcon = entities.staticIcon
            mode.serviceID = entities.id
            mode.pid = url.hashCode()
            mode.st = GiphyParserUtils.STYPE.special
            mode.index = mode.url.hashCode().toLong()
            mode.category = category
            val payStatus = entities.payStatus
            mode.payStatus = payStatus

            val dbInfo = dbMaps[id]
            // A stored row with a valid path keeps that path on the mode even if parsing fails,
            // but the row to be saved carries the path only when parsing succeeded; in every other
            // case the saved row gets a null path.
            if (dbInfo != null && FileCheckUtils.isValidPath(dbInfo.localPath)) {
                mode.mLocalPath = dbInfo.localPath
                val parserInfo = StickerParserUtils.loadFromDir(File(mode.mLocalPath))
                mode.isDownloaded = parserInfo != null
                mode.stickerParserInfo = parserInfo
                if (parserInfo != null) {
                    mode.pid = parserInfo.type
                }
                dbInfos.add(createDbInfo(category, entities, if (mode.isDownloaded) mode.mLocalPath else null))
            } else {
                dbInfos.add(createDbInfo(category, entities, null))
            }
            stickers.add(mode)
            StickerManager.getInstance().saveSticker(mode)
        }
    }

    fun createDbInfo(sortId: String, entities: StickerEntities.Entities, localPath: String?): StickerDBInfo {
        val info = StickerDBInfo()
        // Because of the safe call, a null path sets isDownLoaded to null, an empty path sets it
        // to false, and any other path sets it to true.
        info.isDownLoaded = localPath?.isNotEmpty()
        info.icon = entities.icon
        info.index = entities.url.hashCode().toLong()
        info.localPath = localPath
        info.name = entities.name
        info.sortId = sortId
        info.url = entities.url
        info.payStatus = entities.payStatus
        return info
    }
}
