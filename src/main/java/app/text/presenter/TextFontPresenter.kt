/*
 * Loads text-font lists for a font picker view and merges server results with locally stored font
 * records. Records are matched on the url hash, the merged records are written back through the
 * text module, and `TtfInfo` lists go to the `FontView.FontCallback`. The fetch entry points first
 * run `checkInit` on the typeface-list path and continue only when it reports 0. `refreshFonts`
 * reads storage alone, and `showMaterialPage` handles a single font's details. Every Rx chain is
 * registered with `addDisposable`, and the list callbacks put a "manage" entry and a "default"
 * entry at the top of the list.
 */
package app.text.presenter

import android.text.TextUtils
import android.util.ArrayMap
import app.media.MediaFileUtils
import app.share.SafeParser
import app.text.contract.FontView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.R
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.TextFontDetailsEntities
import com.cylerix.core.api.entities.TextFontEntities
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.core.dao.model.TextFontNewDBInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.model.TtfInfo
import io.reactivex.functions.Function

/**
 * 字体的actity的MVP的P层
 */
class TextFontPresenter(var view: FontView.FontCallback) : DisposableLifecycleDelegate(), FontView {

    override fun refreshFonts() {
        // Builds the list from stored records only, with no network call.
        val localList = CoreService.getInstance().textModule.listFontsBySort("0",1)
        val list = ArrayList<TtfInfo>()
        // On the still-empty list this adds the manage entry and then the default entry, so stored
        // fonts follow at index 2 onward.
        addDefaultFonts(list)
        for (dbFont in localList) {
            val ttf = TtfInfo()
            ttf.code = dbFont.name      //字体名
            ttf.url = dbFont.url        //url ,那么有没有可能不同的字体下载的是同一个 url?默认不考虑这么数据吧
            ttf.icon = dbFont.icon      //icon
            // The id is the hash of the name, which is what `findFontIndex` returns on a match,
            // and the index is the hash of the url, the same key used to match stored records.
            ttf.id = ttf.code.hashCode()        //字体id
            ttf.index = ttf.url.hashCode()         //字体排序
            ttf.payStatus = dbFont.payStatus
            ttf.fid = dbFont.fontId
            // Unlike the other converters, which use `MediaFileUtils.isValidPath`, this only
            // checks that the stored path is non-empty.
            if (!TextUtils.isEmpty(dbFont.localPath)) {
                ttf.local_path = dbFont.localPath
                ttf.isdownloaded = true
            }
            ttf.fontLan = dbFont.fontLan
            ttf.orderIndex = dbFont.orderIndex
            ttf.fontSource = dbFont.fontSource
            ttf.fontShow = dbFont.fontShow
            list.add(ttf)
        }
        // Always passes true for the flag that the other paths compute as page == 1.
        view.onFontsLoaded(list, true)
    }

    override fun updateProgress(page: Int, sortId: Int) {
        // Fonts are requested only when `checkInit` yields code 0; any other code goes straight to
        // `onFontError` and nothing is loaded.
        ConfigService.getInstance().toolsModule.checkInit("/material/typefaceList", object : CoreServiceModule.InitCallBack {
            override fun onResult(code: Int) {
                if (code == 0) {
                    // `sortId` becomes `sortIndex` downstream, where a value above 0 selects the
                    // single-page category mode.
                    requestFontPageByIndex(page, sortId)
                } else {
                    view.onFontError(code)
                }
            }
        })
    }

    /**
     * 请求字体列表，数据会统一放入数据库
     */
    fun requestFontList(page: Int) {
        // New accumulators for each request; the fetch fills them inside its map step and reports
        // them from its subscriber.
        val ttfs = ArrayList<TtfInfo>()
        val dbInfos = ArrayList<TextFontNewDBInfo>()
        fetchFontListPage(page, ttfs, dbInfos)
    }

    /**
     * 使用排序位置获取对应字体
     */
    fun requestFontPageByIndex(page: Int, sortIndex: Int) {
        val ttfs = ArrayList<TtfInfo>()
        val dbInfos = ArrayList<TextFontNewDBInfo>()
        // These two lists are shared by every page that `fetchFontPageWithCache` follows
        // recursively, so they grow across pages.
        fetchFontPageWithCache(page, ttfs, dbInfos, sortIndex)
    }

    /**
     * Returns the name hash of the first stored font whose local path equals `localPath`, or 0
     * when the path is empty or nothing matches. 0 is also the id given to the default entry, so a
     * miss resolves to it.
     */
    override fun findFontIndex(localPath: String?): Int {
        var index = 0
        if (TextUtils.isEmpty(localPath)) {
            return index
        }
        val fontsByLanguage = CoreService.getInstance().textModule.mapFontsByLanguage()
        for (key in fontsByLanguage.keys) {
            // The key comes from the map's own key set, so the lookup finds an entry.
            val dbInfo = fontsByLanguage[key]!!
            if (dbInfo.localPath == localPath) {
                index = dbInfo.name.hashCode()
                break
            }
        }
        return index
    }

    override fun isTextSelected(fontId: Int?): Boolean {
        // `SafeParser` turns the nullable id into an Int before the lookup in the shopping module.
        return CoreService.getInstance().shoppingModule.hasAddInfo(1, SafeParser.toInt(fontId))
    }

    override fun onMaterialSelected(page: Int) {
        ConfigService.getInstance().toolsModule.checkInit("/material/typefaceList", object : CoreServiceModule.InitCallBack {
            override fun onResult(code: Int) {
                if (code == 0) {
                    requestFontList(page)
                } else {
                    view.onFontError(code)
                }
            }
        })
    }

    /**
     * Records the font in the shopping module, then ensures a stored font record exists for its
     * fid, creating one from the `TtfInfo` fields if the lookup returns null or empty.
     */
    override fun applyFont(mMaterialInfo: TtfInfo?) {
        if (mMaterialInfo != null) {
            CoreService.getInstance().shoppingModule.insertAddInfo(1, SafeParser.toInt(mMaterialInfo.fid), mMaterialInfo.payStatus)
        }
        val ids = ArrayList<Int>()
        ids.add(mMaterialInfo!!.fid)
        val dbInfos = CoreService.getInstance().textModule.listFontsByIds(ids)
        if (dbInfos == null || dbInfos.size <= 0) {
            val firstDbInfo = TextFontNewDBInfo()
            //细化数据
            firstDbInfo.fontId = mMaterialInfo.fid
            // Yields null when `local_path` is null, and false when it is empty.
            firstDbInfo.isDownLoaded = mMaterialInfo.local_path?.isNotEmpty()
            firstDbInfo.icon = mMaterialInfo.icon
            // Stores the url hash as a Long, the same key that `mapLocalFonts` lookups use
            // elsewhere in this class.
            firstDbInfo.index = mMaterialInfo.url.hashCode().toLong()
            firstDbInfo.localPath = mMaterialInfo.local_path
            firstDbInfo.name = mMaterialInfo.code
            firstDbInfo.url = mMaterialInfo.url
            firstDbInfo.sortId = mMaterialInfo.categoryId.toString()
            firstDbInfo.payStatus = mMaterialInfo.payStatus
            CoreService.getInstance().textModule.insertFont(firstDbInfo)
        }
    }

    /**
     * Only records the add info; unlike `applyFont` it writes no font record.
     */
    override fun addFont(mMaterialInfo: TtfInfo?) {
        if (mMaterialInfo != null) {
            CoreService.getInstance().shoppingModule.insertAddInfo(1, SafeParser.toInt(mMaterialInfo.fid), mMaterialInfo.payStatus)
        }
    }

    /**
     * Fetches one font's details, upserts its stored record in the map step, and forwards the
     * resulting `TtfInfo` to `onFontDownloaded` only when the response succeeds.
     */
    override fun showMaterialPage(fontId: Int) {
        addDisposable(
            CoreService.getInstance().textModule.loadFontDetails(fontId)
                .map(object : Function<BaseData<TextFontDetailsEntities>, BaseData<TtfInfo>> {
                    override fun apply(data: BaseData<TextFontDetailsEntities>): BaseData<TtfInfo> {
                        val oneFont = TtfInfo()
                        // On a failed or empty response, the empty `TtfInfo` is returned with the
                        // server code and message, and the subscriber ignores it.
                        if (data.isSuccess && data.datasets != null) {
                            //net entities
                            val entities = data.datasets.info
                            //local dbInfo
                            val typefaceInfoMap =
                                CoreService.getInstance().textModule.mapLocalFonts()
                            // The lowest stored order index, used to place a newly seen font one
                            // step after it.
                            val preIndexDbOrder =
                                CoreService.getInstance().textModule.minOrderIndex
                            oneFont.code = entities.name
                            oneFont.url = entities.url
                            oneFont.icon = entities.icon
                            oneFont.id = oneFont.code.hashCode()
                            oneFont.index = oneFont.url.hashCode()
                            oneFont.payStatus = entities.payStatus
                            oneFont.fid = entities.id
                            // The category is forced to 0, so `updateFontSortIds` below is called
                            // with "0" for this fid.
                            oneFont.categoryId = 0
                            oneFont.categoryName = entities.categoryName
                            //from Map onDbFont
                            val dbInfo = typefaceInfoMap[oneFont.url.hashCode().toLong()]
                            // Known font: the stored path, language, source and visibility are
                            // kept, and the record is rebuilt from the fresh entity.
                            if (dbInfo != null) {
                                oneFont.local_path = dbInfo.localPath
                                oneFont.isdownloaded = true
                                oneFont.fontLan = dbInfo.fontLan
                                oneFont.fontSource = dbInfo.fontSource
                                oneFont.fontShow = dbInfo.fontShow
                                val firstDbInfo = buildDetailDbInfoFromEntity(
                                    entities,
                                    if (oneFont.isdownloaded) oneFont.local_path else null
                                )
                                // Copies the stored sort id, time, visibility and order so
                                // re-inserting the record does not reset them.
                                firstDbInfo.sortId = dbInfo.sortId
                                firstDbInfo.updateTime = dbInfo.updateTime
                                firstDbInfo.fontShow = dbInfo.fontShow
                                firstDbInfo.orderIndex = dbInfo.orderIndex
                                oneFont.orderIndex = dbInfo.orderIndex

                                val fids = ArrayList<Int>()
                                fids.add(oneFont.fid)
                                CoreService.getInstance().textModule.updateFontSortIds(false,oneFont.categoryId.toString(), fids)
                                CoreService.getInstance().textModule.insertFont(firstDbInfo)
                            } else {
                                // Unknown font: it gets a new record with sort "0", the current
                                // time, visible flag 1 and the next order index.
                                val secondDbInfo =
                                    buildDetailDbInfoFromEntity(entities, null)
                                secondDbInfo.sortId = "0"
                                secondDbInfo.updateTime = System.currentTimeMillis()
                                secondDbInfo.fontShow = 1
                                // For example, a minimum stored order of 5 gives this font order
                                // 6.
                                secondDbInfo.orderIndex = preIndexDbOrder + 1
                                oneFont.fontShow = secondDbInfo.fontShow
                                oneFont.fontLan = secondDbInfo.fontLan
                                oneFont.fontSource = secondDbInfo.fontSource
                                oneFont.orderIndex = secondDbInfo.orderIndex
                                val fids = ArrayList<Int>()
                                fids.add(oneFont.fid)
                                CoreService.getInstance().textModule.updateFontSortIds(false,oneFont.categoryId.toString(), fids)
                                CoreService.getInstance().textModule.insertFont(secondDbInfo)
                            }
                        }
                        return BaseData(data.code, data.msg, oneFont)
                    }
                })
                .compose(RxHandler.generalHandle())
                .subscribeWith(object : HttpCallback<TtfInfo>() {
                    override fun onResult(resp: BaseData<TtfInfo>) {
                        if (resp.isSuccess) {
                            view.onFontDownloaded(resp.datasets)
                        }
                    }
                }))
    }

    /**
     * Turns one page of server entities into `TtfInfo`s for display and into records to store.
     * Records are appended to `dbDatas` for every entity, but only entries with `fontShow` above 0
     * go into `ttfDatas`. New fonts get order indexes counting up from `internalOrderIndex`.
     */
    fun convertEntitiesToTtfs(data: BaseData<TextFontEntities>, dbInfoMapWithLanguage: ArrayMap<Long, TextFontNewDBInfo>, dbDatas: ArrayList<TextFontNewDBInfo>, ttfDatas: ArrayList<TtfInfo>, sortIndex: Int, internalOrderIndex: Int) {
        var lastOrderIndex = internalOrderIndex
        if (data.datasets.list != null) {
            // Reverses the server list in place, so the last entity is processed first and
            // receives the lowest new order index.
            data.datasets.list.reverse()
        }
        for (entities in data.datasets.list) {
            val keyIndex = entities.url.hashCode().toLong()
            //group data
            val ttf = TtfInfo()
            ttf.code = entities.name      //字体名
            ttf.url = entities.url        //url ,那么有没有可能不同的字体下载的是同一个 url?默认不考虑这么数据吧
            ttf.icon = entities.icon      //icon
            ttf.id = ttf.code.hashCode()        //字体id
            ttf.index = ttf.url.hashCode()         //字体排序
            ttf.payStatus = entities.payStatus
            ttf.fid = entities.id
            // Stored records are matched by url hash, so two entities with the same url share one
            // stored record.
            val dbInfo = dbInfoMapWithLanguage[keyIndex]
            if (dbInfo != null) {
                ttf.fontLan = dbInfo.fontLan
                ttf.fontSource = dbInfo.fontSource
                ttf.fontShow = dbInfo.fontShow
                ttf.fontBackGroundColor = dbInfo.fontBackGroundColor
                // A stored path is used only if `MediaFileUtils.isValidPath` accepts it; otherwise
                // the font counts as not downloaded.
                if (MediaFileUtils.isValidPath(dbInfo.localPath)) {
                    ttf.local_path = dbInfo.localPath
                    ttf.isdownloaded = true
                }
                val localPath = if (ttf.isdownloaded) ttf.local_path else null
                val firstDbInfo = buildDbInfo(entities,localPath)
                // Carries over the stored row id, visibility, order and background color, while
                // `sortId` is replaced with the requested `sortIndex`.
                firstDbInfo.id = dbInfo.id
                firstDbInfo.sortId = sortIndex.toString()
                firstDbInfo.updateTime = dbInfo.updateTime
                firstDbInfo.fontShow = dbInfo.fontShow
                firstDbInfo.orderIndex = dbInfo.orderIndex
                firstDbInfo.fontBackGroundColor = dbInfo.fontBackGroundColor
                ttf.orderIndex = dbInfo.orderIndex
                // `pid` holds the stored row id; new fonts leave it unset.
                ttf.pid = dbInfo.id
                dbDatas.add(firstDbInfo)
            } else {
                val secondDbInfo = buildDbInfo(entities, null)
                secondDbInfo.sortId = sortIndex.toString()
                secondDbInfo.updateTime = System.currentTimeMillis()
                secondDbInfo.fontShow = 1
                // The pre-increment gives the first new font `internalOrderIndex` + 1. For
                // example, a start of 3 and new entities [A,B,C] become C=4, B=5, A=6.
                secondDbInfo.orderIndex = ++lastOrderIndex
                ttf.fontShow = secondDbInfo.fontShow
                ttf.fontLan = secondDbInfo.fontLan
                ttf.fontSource = secondDbInfo.fontSource
                ttf.orderIndex = secondDbInfo.orderIndex
                dbDatas.add(secondDbInfo)
            }
            // New records always have `fontShow` 1, so only stored records with `fontShow` 0 are
            // hidden here, yet they are still written back.
            if (ttf.fontShow > 0) {
                ttfDatas.add(ttf)
            }
        }
    }

    private fun fetchFontListPage(page: Int, ttfDatas: ArrayList<TtfInfo>, dbDatas: ArrayList<TextFontNewDBInfo>) {
        // Loads one page with the fixed arguments 2 and 0, and the merge uses `mapAllFonts`
        // instead of `mapLocalFonts`.
        val loader = CoreService.getInstance().textModule.loadFontList(page, 2, 0)
        addDisposable(loader
            .map(object : Function<BaseData<TextFontEntities>, BaseData<List<TtfInfo>>> {
                override fun apply(data: BaseData<TextFontEntities>): BaseData<List<TtfInfo>> {
                    if (data.isSuccess) {
                        if (data.datasets != null) {
                            val items = CoreService.getInstance().textModule.mapAllFonts()
                            val minOrderIndex =
                                CoreService.getInstance().textModule.minOrderIndex
                            convertEntitiesToTtfs(data, items, dbDatas, ttfDatas, 0, minOrderIndex)
                            // Calls `updateFontSortIds` with true, an empty sort id and no ids,
                            // and only then inserts this page's records.
                            CoreService.getInstance().textModule.updateFontSortIds(true,"", null)
                            CoreService.getInstance().textModule.insertFonts(dbDatas)
                        }
                    }
                    return BaseData(data.code, data.msg, ttfDatas)
                }
            })
            .compose(RxHandler.generalHandle())
            .subscribeWith(object : HttpCallback<List<TtfInfo>>() {
                // On success the page result is discarded, and the view gets every stored font
                // with show flag 1, read after the insert, plus the two fixed entries.
                override fun onResult(resp: BaseData<List<TtfInfo>>) {
                    if (resp.isSuccess) {
                        val freshList = ArrayList<TtfInfo>()
                        val dbInfos = CoreService.getInstance().textModule.listFontsByShow(1)
                        convertDbInfosToTtfs(dbInfos, freshList)
                        addDefaultFonts(freshList)
                        view.onFontsLoaded(freshList, page == 1)
                    } else {
                        // On failure the stored visible fonts are appended to `ttfDatas` and shown
                        // before the error code is reported.
                        val dbInfos = CoreService.getInstance().textModule.listFontsByShow(1)
                        convertDbInfosToTtfs(dbInfos, ttfDatas)
                        addDefaultFonts(ttfDatas)
                        view.onFontsLoaded(ttfDatas, page == 1)
                        view.onFontError(resp.code)
                    }
                }
            }))
    }

    /**
     * 拉取数据
     */
    private fun fetchFontPageWithCache(currentPage: Int, ttfDatas: ArrayList<TtfInfo>, dbDatas: ArrayList<TextFontNewDBInfo>, sortIndex: Int) {
        // Category mode (`sortIndex` above 0) passes 1 as the second load argument, and the full
        // list passes 0.
        val requestCurrentPage = if (sortIndex > 0)1 else 0
        var nextPage = 1
        // The map step sets `nextPage` and `isLastPage`, and the subscriber reads them to report
        // paging in category mode.
        var isLastPage = false
        val observable = CoreService.getInstance().textModule.loadFontList(currentPage, requestCurrentPage, sortIndex)
        addDisposable(observable
            .map(object : Function<BaseData<TextFontEntities>, BaseData<List<TtfInfo>>> {
                override fun apply(data: BaseData<TextFontEntities>): BaseData<List<TtfInfo>> {
                    if (data.isSuccess) {
                        if (data.datasets != null) {
                            val dbFonts = CoreService.getInstance().textModule.mapLocalFonts()
                            val preIndex = CoreService.getInstance().textModule.minOrderIndex
                            // Each page is merged into the shared `ttfDatas` and `dbDatas`, so
                            // later pages add to earlier ones.
                            convertEntitiesToTtfs(data, dbFonts, dbDatas, ttfDatas, sortIndex, preIndex)
                            nextPage = data.datasets.nextPage
                            // `&&` binds tighter than `||`: the page is last if a positive next
                            // page came back with no items, or if the next page equals the current
                            // one. For example, current 3 with next 3 is last.
                            if (data.datasets.nextPage > 0 && data.datasets.list.size == 0 || data.datasets.nextPage == currentPage) {
                                isLastPage = true
                                if (sortIndex <= 0) {
                                    // In full-list mode records are written only on the last page,
                                    // and that write holds the records of every page followed.
                                    CoreService.getInstance().textModule.updateFontSortIds(true,"", null)
                                } else {
                                    val fids = ArrayList<Int>()
                                    for (ttf in ttfDatas) {
                                        fids.add(ttf.fid)
                                    }
                                    // In category mode, the category's sort id is updated with the
                                    // fids of every font collected so far.
                                    CoreService.getInstance().textModule.updateFontSortIds(false,sortIndex.toString(), fids)
                                }
                                CoreService.getInstance().textModule.insertFonts(dbDatas)
                                BaseData(data.code, data.msg, ttfDatas)
                            } else {
                                if (sortIndex <= 0) {
                                    // Follows the next page with the same accumulators. Each page
                                    // adds its own subscription, so each page's subscriber later
                                    // reports the shared list.
                                    fetchFontPageWithCache(data.datasets.nextPage, ttfDatas, dbDatas, sortIndex)        //继续拉取下一页
                                } else {
                                    val fids = ArrayList<Int>()
                                    for (ttf in ttfDatas) {
                                        fids.add(ttf.fid)
                                    }
                                    // Category mode never recurses: each page is stored as it
                                    // arrives, and the view asks for `nextPage` itself.
                                    CoreService.getInstance().textModule.updateFontSortIds(false,sortIndex.toString(), fids) //就分页自己保存就好了
                                    CoreService.getInstance().textModule.insertFonts(dbDatas)
                                }
                            }
                        }
                    }
                    return BaseData(data.code, data.msg, ttfDatas)
                }
            })
            .compose(RxHandler.generalHandle())
            .subscribeWith(object : HttpCallback<List<TtfInfo>>() {
                override fun onResult(resp: BaseData<List<TtfInfo>>) {
                    //第一页：在列表前插入已添加的字体以及默认和管理项
                    if (ttfDatas != null && currentPage == 1 && sortIndex <= 0) {
                        val frescoTtfs = ArrayList<TtfInfo>()
                        val userList = CoreService.getInstance().shoppingModule.getAddInfoList(1)
                        val mounts = HashMap<Int, ShoppingAddInfo>()
                        for (op in userList) {
                            mounts[op.sortId.toInt()] = op
                        }
                        val fontIds = ArrayList<Int>()
                        for (op in userList) {
                            // The add info's `sortId` is used as the font id for the stored-record
                            // lookup.
                            fontIds.add(SafeParser.toInt(op?.sortId))
                        }
                        val dbFonts = CoreService.getInstance().textModule.listFontsByIds(fontIds)
                        // The outer loop over `fontIds` keeps the add-info order. Ids with no
                        // stored record are skipped, and a repeated id yields a repeated entry.
                        for (dbFontId in fontIds) {
                            for (dbInfo in dbFonts) {
                                if (dbInfo.fontId == dbFontId) {
                                    val frescoTtf = TtfInfo()
                                    //细化数据
                                    frescoTtf.code = dbInfo.name      //字体名
                                    frescoTtf.url = dbInfo.url        //url ,那么有没有可能不同的字体下载的是同一个 url?默认不考虑这么数据吧
                                    frescoTtf.icon = dbInfo.icon      //icon
                                    frescoTtf.id = frescoTtf.code.hashCode()        //字体id
                                    frescoTtf.index = frescoTtf.url.hashCode()         //字体排序
                                    frescoTtf.payStatus = dbInfo.payStatus
                                    frescoTtf.fid = dbInfo.fontId
                                    if (MediaFileUtils.isValidPath(dbInfo.localPath)) {
                                        frescoTtf.local_path = dbInfo.localPath
                                        frescoTtf.isdownloaded = true
                                    }
                                    frescoTtfs.add(frescoTtf)
                                    break
                                }
                            }
                        }
                        if (ttfDatas.size > 0) {
                            // Puts the added fonts before this page's fonts.
                            ttfDatas.addAll(0, frescoTtfs)
                        } else {
                            ttfDatas.addAll(frescoTtfs)
                        }
                        //默认和管理字库
                        val defaultTtf = TtfInfo()
                        defaultTtf.local_path = fallbackContext.resources.getString(R.string.text_txt_default)
                        defaultTtf.code = "defaultttf"
                        defaultTtf.isdownloaded = true
                        defaultTtf.id = 0
                        val manageTtf = TtfInfo()
                        manageTtf.local_path = fallbackContext.resources.getString(R.string.text_txt_manage)
                        manageTtf.code = "morettf"
                        manageTtf.isdownloaded = true
                        manageTtf.id = 999999999
                        // Both branches end with the manage entry at index 0 and the default entry
                        // at index 1.
                        if (ttfDatas.size > 0) {
                            ttfDatas.add(0, defaultTtf)
                            ttfDatas.add(0, manageTtf)
                        } else {
                            ttfDatas.add(manageTtf)
                            ttfDatas.add(defaultTtf)
                        }
                    }
                    // Full-list mode reports through `onFontsLoaded`; category mode reports
                    // through `onFontPageLoaded` with the last-page flag and next page set in the
                    // map step.
                    if (resp.isSuccess) {
                        if (sortIndex <= 0) {
                            view.onFontsLoaded(ttfDatas, currentPage == 1)
                        } else {
                            view.onFontPageLoaded(ttfDatas, currentPage == 1, isLastPage, nextPage)
                        }
                    } else {     //发生错误，中断
                        if (sortIndex <= 0) {
                            // On error in full-list mode, all stored local fonts are appended to
                            // whatever the list holds, including the fixed entries on page 1,
                            // before the error is reported.
                            val dbFonts = CoreService.getInstance().textModule.listLocalFonts()
                            convertDbInfosToTtfs(dbFonts, ttfDatas)
                            view.onFontsLoaded(ttfDatas, currentPage == 1)
                        } else {
                            // On error in category mode, an empty list is reported as the last
                            // page, with the current page as the next page.
                            view.onFontPageLoaded(emptyList(), currentPage == 1, true, currentPage)
                        }
                        view.onFontError(resp.code)
                    }
                }
            }))
    }

    /**
     * Appends one `TtfInfo` per stored record, in the given order, with `pid` set to the stored
     * row id; visibility is copied but not filtered.
     */
    private fun convertDbInfosToTtfs(dbFonts: List<TextFontNewDBInfo>, ttfs: ArrayList<TtfInfo>) {
        var ttf: TtfInfo
        for (dbInfo in dbFonts) {
            ttf = TtfInfo()
            //细化数据
            ttf.pid = dbInfo.id
            ttf.code = dbInfo.name      //字体名
            ttf.url = dbInfo.url        //url ,那么有没有可能不同的字体下载的是同一个 url?默认不考虑这么数据吧
            ttf.icon = dbInfo.icon      //icon
            ttf.id = ttf.code.hashCode()        //字体id
            // The url must be non-null here or `!!` throws.
            ttf.index = ttf.url!!.hashCode()         //字体排序
            if (MediaFileUtils.isValidPath(dbInfo.localPath)) {
                ttf.local_path = dbInfo.localPath
                ttf.isdownloaded = true
            }
            ttf.payStatus = dbInfo.payStatus
            ttf.fid = dbInfo.fontId
            ttf.fontLan = dbInfo.fontLan
            ttf.orderIndex = dbInfo.orderIndex
            ttf.fontSource = dbInfo.fontSource
            ttf.fontShow = dbInfo.fontShow
            ttf.fontBackGroundColor = dbInfo.fontBackGroundColor
            ttfs.add(ttf)
        }
    }

    /**
     * Builds a record from a detail entity, taking `sortId` from the entity's category; callers
     * override the sort, time, visibility and order afterwards.
     */
    private fun buildDetailDbInfoFromEntity(entity: TextFontDetailsEntities.Entities, localPath: String?): TextFontNewDBInfo {
        val firstDbInfo = TextFontNewDBInfo()
        firstDbInfo.fontId = entity.id
        // `isDownLoaded` is null for a null path, false for an empty path and true otherwise.
        firstDbInfo.isDownLoaded = localPath?.isNotEmpty()
        firstDbInfo.icon = entity.icon
        firstDbInfo.index = entity.url.hashCode().toLong()
        firstDbInfo.localPath = localPath
        firstDbInfo.name = entity.name
        firstDbInfo.url = entity.url
        firstDbInfo.sortId = entity.categoryId.toString()
        firstDbInfo.payStatus = entity.payStatus
        // Tags the record with the current app language and source 0.
        firstDbInfo.fontLan = LanguageUtil.getCurrentLanguage()
        firstDbInfo.fontSource = 0
        return firstDbInfo
    }

    /**
     * Same as the detail builder, except `sortId` is left for the caller to set.
     */
    private fun buildDbInfo(entity: TextFontEntities.Entities, localPath: String?) : TextFontNewDBInfo {
        val firstDbInfo = TextFontNewDBInfo()
        firstDbInfo.fontId = entity.id
        firstDbInfo.isDownLoaded = localPath?.isNotEmpty()
        firstDbInfo.icon = entity.icon
        firstDbInfo.index = entity.url.hashCode().toLong()
        firstDbInfo.localPath = localPath
        firstDbInfo.name = entity.name
        firstDbInfo.url = entity.url
        firstDbInfo.payStatus = entity.payStatus
        firstDbInfo.fontLan = LanguageUtil.getCurrentLanguage()
        firstDbInfo.fontSource = 0
        return firstDbInfo
    }

    /**
     * Does nothing for a null list. Otherwise it leaves the manage entry at index 0 and the
     * default entry at index 1, ahead of any existing items.
     */
    private fun addDefaultFonts(ttfs: ArrayList<TtfInfo>?) {
        if (ttfs == null) {
            return
        }
        //默认和管理字库
        val defaultTtf = TtfInfo()
        // The display text comes from string resources through `fallbackContext`, and it is stored
        // in `local_path`.
        defaultTtf.local_path = fallbackContext.resources.getString(R.string.text_txt_default)
        defaultTtf.code = "defaultttf"
        defaultTtf.isdownloaded = true
        defaultTtf.id = 0
        val manageTtf = TtfInfo()
        manageTtf.local_path = fallbackContext.resources.getString(R.string.text_txt_manage)
        manageTtf.code = "morettf"
        manageTtf.isdownloaded = true
        manageTtf.id = 999999999
        if (ttfs.size > 0) {
            ttfs.add(0, defaultTtf)
            ttfs.add(0, manageTtf)
        } else {
            ttfs.add(manageTtf)
            ttfs.add(defaultTtf)
        }
    }
}
