/*
 * Loads banners, the text font list, background categories and sticker categories through the core
 * services and passes each result to the ScanView.ScanDataCallback given to the constructor. Each
 * list entry point first calls toolsModule.checkInit for its endpoint and starts loading only on
 * code 0; other codes go to view.onCountChanged. The background and sticker loaders call
 * themselves with the next page number and share the same accumulator lists across those calls. On
 * the last page, items the user already added are ordered by add time and placed in front. Rx
 * subscriptions are registered through addDisposable.
 */
package app.tools.config

import android.graphics.Color
import android.text.TextUtils
import android.util.ArrayMap
import app.media.FileCheckUtils
import app.scan.view.ScanView
import app.share.SafeParser
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.agent.ModuleTimeEvent
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.SortEntities
import com.cylerix.core.api.entities.TextFontEntities
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.core.dao.model.TextFontNewDBInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.model.ISortApi
import com.cylerix.model.TtfInfo
import java.util.Random

/**
 * Implements ScanView by turning each of its calls into a store request; results and error codes
 * all go back through the view passed to the constructor.
 */
class MaterialStorePresenter(val view: ScanView.ScanDataCallback) :
    DisposableLifecycleDelegate(),
    ScanView {

    /**
     * Seven opaque colors; a font without a stored background color gets one at random, saved as
     * the decimal string of its packed ARGB int, so #343434 becomes "-13355980".
     */
    private var tagColors = intArrayOf(
        Color.parseColor("#4e5781"),
        Color.parseColor("#a82425"),
        Color.parseColor("#0e2f39"),
        Color.parseColor("#c2a58a"),
        Color.parseColor("#53855b"),
        Color.parseColor("#9ca3ad"),
        Color.parseColor("#343434")
    )

    override fun showLoading() {
        // Without a sessionKey2 no banner request is made and the view gets no callback, not even
        // an error code.
        if (TextUtils.isEmpty(CoreService.getInstance().accountModule.sessionKey2)) {
            return
        }
        // On success the banner list is copied into a new ArrayList before it reaches the view; a
        // null body with code 0 still goes to onCountChanged, with code 0.
        ConfigService.getInstance().toolsModule.getBanners(3, object :
            ApiCallback<BannerEntities>(DefaultApiRecycler()) {
            override fun onResult(code: Int, entities: BannerEntities?) {
                if (code == 0 && entities != null) {
                    val bannerList = ArrayList(entities.list)
                    view.showBanners(bannerList)
                } else {
                    view.onCountChanged(code)
                }
            }
        })
    }

    override fun hideLoading() {
        // Fonts are fetched only after checkInit reports 0 for the typeface endpoint, and the load
        // always starts at page 1.
        ConfigService.getInstance().toolsModule.checkInit("/material/typefaceList", object :
            CoreServiceModule.InitCallBack {
            override fun onResult(code: Int) {
                if (code == 0) {
                    loadFirstPage()
                } else {
                    view.onCountChanged(code)
                }
            }

        })
    }

    override fun updateProgress(currentPosition: Int, fromCache: Boolean) {
        //获取配置的列表
        val backgroundCategoryLists = ArrayList<BackgroundEntitises.Entities>()
        // These collections live for the whole chain of page requests that loadBackgroundPage
        // makes for this one call, so each call starts with empty lists.
        var addedMap = HashMap<Int, ShoppingAddInfo>()
        val iShoppingBgCategroryAdded = ArrayList<BackgroundEntitises.Entities>()
        // In cache mode the added map stays empty, so no category is marked as added; otherwise
        // the type 3 entries are looked up by category id.
        if (!fromCache) {
            addedMap = CoreService.getInstance().shoppingModule.getAddInfoMap(3) as HashMap<Int, ShoppingAddInfo>
        }

        ConfigService.getInstance().toolsModule.checkInit(
            "/material/backgroundCategoryList",
            object : CoreServiceModule.InitCallBack {
                override fun onResult(code: Int) {
                    if (code == 0) {
                        loadBackgroundPage(
                            currentPosition,
                            fromCache,
                            backgroundCategoryLists,
                            addedMap,
                            iShoppingBgCategroryAdded
                        )
                    } else {
                        view.onCountChanged(code)
                    }
                }
            })
    }

    override fun setSelectedItem(fromCache: Boolean, page: Int) {
        // 获取配置的列表
        var addedMap = HashMap<Int, ShoppingAddInfo>()
        // stickerList and addedList are shared by every page request in this chain; the added map
        // is only filled outside cache mode, here with type 2.
        val stickerList = ArrayList<ISortApi>()
        val addedList = ArrayList<ISortApi>()
        if (!fromCache) {
            addedMap = CoreService.getInstance().shoppingModule.getAddInfoMap(2) as HashMap<Int, ShoppingAddInfo>
        }
        ConfigService.getInstance().toolsModule.checkInit("/material/stickersCategoryList", object :
            CoreServiceModule.InitCallBack {
            override fun onResult(code: Int) {
                if (code == 0) {
                    // No sticker page is requested unless checkInit for the sticker endpoint
                    // returns 0.
                    loadStickerPage(fromCache, page, addedMap, stickerList, addedList)
                } else {
                    view.onCountChanged(code)
                }
            }
        })
    }

    private fun loadFirstPage() {
        loadTextFontPage(1, ArrayList(), ArrayList())
    }

    /**
     * Loads one page of fonts and merges it into the local font table inside the map step; the
     * subscriber then shows every font that listLocalFonts returns, not only this page.
     */
    private fun loadTextFontPage(page: Int, fontFileList: ArrayList<TtfInfo>, fontList: ArrayList<TextFontNewDBInfo>) {
        addDisposable(
            CoreService.getInstance().textModule.loadFontList(page, 2, 0)
                .map { data: BaseData<TextFontEntities> ->
                    if (data.isSuccess && data.datasets != null) {
                        // fillTextFontList looks fonts up here by url.hashCode().toLong(), so a
                        // server font matches an existing row only when the map's keys use that
                        // same value.
                        val fontsMap = CoreService.getInstance().textModule.mapAllFonts()
                        // New fonts get order indexes counted upward from this minimum.
                        val startOrder = CoreService.getInstance().textModule.minOrderIndex
                        fillTextFontList(data, fontsMap, fontList, fontFileList, 0, startOrder)
                        // Sort ids are updated and the merged rows inserted inside map, so both
                        // finish before the subscriber reads listLocalFonts.
                        CoreService.getInstance().textModule.updateFontSortIds(true, "", null)
                        CoreService.getInstance().textModule.insertFonts(fontList)
                    }
                    // fontFileList is wrapped with the response code even on failure so the
                    // subscriber can check it; on success its contents are not what the view
                    // receives.
                    return@map BaseData(data.code, data.msg, fontFileList)
                }
                .compose(RxHandler.generalHandle())
                .subscribeWith(object : HttpCallback<ArrayList<TtfInfo>>() {
                    override fun onResult(baseData: BaseData<ArrayList<TtfInfo>>) {
                        if (baseData.isSuccess) {
                            val list = ArrayList<TtfInfo>()
                            convertTextFontDbInfos(CoreService.getInstance().textModule.listLocalFonts(), list)
                            // Passes whether this was page 1 along with the rebuilt list.
                            view.showTtfFiles(list, page == 1)
                        } else {
                            view.onCountChanged(baseData.code)
                        }
                    }
                })
        )
    }

    /**
     * Requests one page of background categories. Outside cache mode it keeps requesting the next
     * page until the last, reusing the same three collections, so every showBackgrounds call
     * receives the whole list gathered so far.
     */
    fun loadBackgroundPage(
        currentPosition: Int,
        fromCache: Boolean,
        backgroundCategoryLists: ArrayList<BackgroundEntitises.Entities>,
        addedMap: HashMap<Int, ShoppingAddInfo>,
        iShoppingBgCategroryAdded: ArrayList<BackgroundEntitises.Entities>
    ) {
        // isLastPage stays false unless the stop test below matches; nextPage is replaced by each
        // successful response.
        var isLastPage = false
        var nextPage = 1
        val startTime = System.currentTimeMillis()
        CoreService.getInstance().shoppingModule.requestBackgroundCategoryList(
            1,
            currentPosition,
            object : ApiCallback<BackgroundEntitises>(DefaultApiRecycler()) {
                override fun onResult(code: Int, entities: BackgroundEntitises?) {
                    if (code == 0 && entities != null) {
                        val list = entities.list
                        // currentPosition is the page being requested; the returned nextPage is
                        // both the stop signal and the page for the follow-up request.
                        nextPage = entities.nextPage
                        // 记录最近有数据更新的时间
                        if (null != entities.newRecordTime) {
                            val newRecordTime = entities.newRecordTime
                            ConfigMng.getInstance().putLong2("key_background_store_new_record_time", newRecordTime)
                            ConfigMng.getInstance().commit()
                        }

                        // && binds before ||, so this is the last page when nextPage is positive
                        // and the list is empty, or when nextPage equals the page just requested;
                        // for example, requesting page 3 and getting nextPage 3 ends the loop.
                        if (entities.nextPage > 0 && entities.list.size == 0 || entities.nextPage == currentPosition) {
                            isLastPage = true
                        }
                        if (!fromCache) {
                            val newRecordTime = ConfigMng.getInstance().getLong(
                                "key_background_store_new_record_time",
                                0
                            )
                            val clickTime = ConfigMng.getInstance().getLong(
                                "key_background_store_last_click_time",
                                0
                            )
                            // Refresh is shown when data changed after the last click or when no
                            // click was ever stored; newRecordTime 200 and clickTime 150 gives
                            // true, while 100 against 150 gives false.
                            val refreshToShow = (newRecordTime > clickTime) || clickTime == 0L
                            for (entities in list) {
                                // Categories are matched to the added map by cid parsed with
                                // SafeParser.toInt.
                                val info = addedMap[SafeParser.toInt(entities.cid)]
                                if (info != null) {
                                    // The contains check keeps a category from entering the added
                                    // list twice across pages; a category seen again is left as it
                                    // is, payStatus included.
                                    if (!iShoppingBgCategroryAdded.contains(entities)) {
                                        entities.isAdded = true
                                        entities.addTime = info.insertTime
                                        val payStatus = entities.payStatus
                                        // payStatus is normalized: VIP items become 2, and a
                                        // non-VIP status of 2 becomes 1, so isVip 0 with payStatus
                                        // 2 gives 1; other statuses pass through.
                                        entities.payStatus = if (
                                            entities.isVip == 1
                                        ) {
                                            2
                                        } else {
                                            if (payStatus == 2) {
                                                1
                                            } else payStatus
                                        }
                                        iShoppingBgCategroryAdded.add(entities)
                                    }
                                } else {
                                    // Categories not in the added map go straight into the main
                                    // list in server order, with their flag cleared explicitly.
                                    entities.isAdded = false
                                    val payStatus = entities.payStatus
                                    entities.payStatus = if (
                                        entities.isVip == 1
                                    ) {
                                        2
                                    } else {
                                        if (payStatus == 2) {
                                            1
                                        } else payStatus
                                    }
                                    backgroundCategoryLists.add(entities)
                                }
                            }
                            // Added categories are held back until the last page, then sorted with
                            // MaterialAddTimeComparator and inserted at index 0, so only the final
                            // showBackgrounds call has them in front.
                            if (isLastPage && iShoppingBgCategroryAdded.size > 0) {
                                iShoppingBgCategroryAdded.sortWith(MaterialAddTimeComparator)
                                backgroundCategoryLists.addAll(0, iShoppingBgCategroryAdded)
                            }

                            // The same growing list instance is passed on every page;
                            // currentPosition == 1 marks the first page.
                            view.showBackgrounds(backgroundCategoryLists, refreshToShow, currentPosition == 1, isLastPage, nextPage)
                            // Each recursive call starts its own timer, so each page logs its own
                            // background_time event.
                            if (!isLastPage) {
                                loadBackgroundPage(
                                    nextPage,
                                    fromCache,
                                    backgroundCategoryLists,
                                    addedMap,
                                    iShoppingBgCategroryAdded
                                )
                            }
                        } else {
                            // In cache mode only this page's categories are normalized and shown,
                            // with refreshToShow false and no follow-up request, so further pages
                            // depend on the caller asking for them.
                            if (!list.isEmpty()) {
                                for (entities in list) {
                                    val payStatus = entities.payStatus
                                    entities.payStatus = if (
                                        entities.isVip == 1
                                    ) {
                                        2
                                    } else {
                                        if (payStatus == 2) {
                                            1
                                        } else payStatus
                                    }
                                }
                                view.showBackgrounds(list, false, currentPosition == 1, isLastPage, nextPage)
                            } else {
                                // An empty page is reported as the last one, with currentPosition
                                // given back as the next page.
                                val entities = emptyList<BackgroundEntitises.Entities>()
                                view.showBackgrounds(entities, false, currentPosition == 1, true, currentPosition)
                            }
                        }
                    } else {
                        // A nonzero code or a null body is shown as an empty last page instead of
                        // going through onCountChanged.
                        val entities = emptyList<BackgroundEntitises.Entities>()
                        view.showBackgrounds(entities, false, currentPosition == 1, true, currentPosition)
                    }
                    // 背景
                    ModuleTimeEvent.onEvent((System.currentTimeMillis() - startTime), "background_time")
                }
            })
    }

    /**
     * Fetches one page of sticker categories and converts each one to an ISortApi inside the map
     * step. Outside cache mode it starts the next page's request from within that step, sharing
     * stickerList and addedList, and on the last page it writes the merged list to the cache.
     */
    private fun loadStickerPage(
        fromCache: Boolean,
        page: Int,
        addedMap: HashMap<Int, ShoppingAddInfo>,
        stickerList: ArrayList<ISortApi>,
        addedList: ArrayList<ISortApi>
    ) {
        var isLastPage = false
        var nextPage = 1
        val startTime = System.currentTimeMillis()
        addDisposable(
            CoreService.getInstance().stickerModule.fetchStickerSortList(true, page)
                .map { data: BaseData<SortEntities> ->
                    if (data.isSuccess && data.datasets != null) {
                        // The new record time is stored with apply, unlike the commit used for the
                        // cache list, and the subscriber reads it back as an int.
                        ConfigMng.getInstance().putInt2("key_sticker_store_new_record_time", data.datasets.newRecordTime)
                        ConfigMng.getInstance().apply()
                        if (data.datasets.list != null && data.datasets.list.size > 0) {
                            val list = data.datasets.list
                            for (entities in list) {
                                val payStatus = entities.payStatus
                                // Same rule as for backgrounds: VIP gives 2, a non-VIP status of 2
                                // becomes 1, and anything else is kept.
                                val isPay = if (
                                    entities.isVip == 1
                                ) {
                                    2
                                } else {
                                    if (payStatus == 2) {
                                        1
                                    } else payStatus
                                }
                                val stickerCategoryEntity = ISortApi(
                                    entities.id, entities.name, entities.icon, entities.cover,
                                    isPay
                                )
                                // In cache mode nothing is treated as added, so every category
                                // stays in server order.
                                if (fromCache) {
                                    stickerList.add(stickerCategoryEntity)
                                } else {
                                    // Matched by id parsed with SafeParser.toInt; unlike the
                                    // background loader, there is no duplicate check before adding
                                    // to addedList.
                                    val info = addedMap[SafeParser.toInt(entities.id)]
                                    if (info != null) {
                                        stickerCategoryEntity.isAdded = true
                                        stickerCategoryEntity.addTime = info.insertTime
                                        addedList.add(stickerCategoryEntity)
                                    } else
                                        stickerList.add(stickerCategoryEntity)
                                }
                            }
                        }
                        nextPage = data.datasets.nextPage
                        // Same stop test as for backgrounds, with a null list counted as empty: a
                        // positive nextPage with no items, or a nextPage equal to the requested
                        // page.
                        if (data.datasets.nextPage > 0 && (data.datasets.list == null || data.datasets.list.size == 0)
                            || data.datasets.nextPage == page
                        ) {
                            isLastPage = true
                            // Added stickers are sorted with StickerAddTimeComparator and put
                            // before the rest once, on the last page.
                            if (addedList.size > 0) {
                                addedList.sortWith(StickerAddTimeComparator)
                                stickerList.addAll(0, addedList)
                            }
                            // 增加缓存数据
                            ConfigMng.getInstance().putList(buildSortCacheKey(fromCache), stickerList)
                            ConfigMng.getInstance().commit()
                        } else {
                            // In cache mode no further page is requested, so a non-last page is
                            // neither merged nor cached.
                            if (!fromCache)
                                loadStickerPage(fromCache, data.datasets.nextPage, addedMap, stickerList, addedList)
                        }
                    }
                    // Every page returns the shared stickerList, so each subscriber shows
                    // everything gathered so far.
                    return@map BaseData(data.code, data.msg, stickerList)
                }
                .compose(RxHandler.generalHandle())
                .subscribeWith(object : HttpCallback<ArrayList<ISortApi>>() {
                    override fun onResult(baseData: BaseData<ArrayList<ISortApi>>) {
                        val key = buildSortCacheKey(fromCache)
                        if (baseData.isSuccess) {
                            //贴图
                            ModuleTimeEvent.onEvent((System.currentTimeMillis() - startTime), "sticker_time")
                            val newRecordTime = ConfigMng.getInstance().getInt("key_sticker_store_new_record_time", 0)
                            val clickTime = ConfigMng.getInstance().getInt("key_sticker_store_last_click_time", 0)
                            // Same refresh rule as for backgrounds, on int values: a stored click
                            // time of 0 always shows the refresh.
                            val refreshToShow = newRecordTime > clickTime || clickTime == 0
                            val list = baseData.datasets as List<ISortApi>
                            // isLastPage and nextPage were set in the map step of this same chain
                            // before this callback runs.
                            view.showSortedItems(list, refreshToShow, page == 1, isLastPage, nextPage)
                        } else {
                            // On failure the cached list for this mode is shown first, if present,
                            // and the code is reported afterwards; isLastPage and nextPage keep
                            // whatever the map step left, false and 1 if it skipped its block.
                            val decorations =
                                ConfigMng.getInstance().getList(key, Array<ISortApi>::class.java) as List<ISortApi>?
                            if (decorations != null)
                                view.showSortedItems(decorations, false, page == 1, isLastPage, nextPage)
                            view.onCountChanged(baseData.code)
                        }
                    }
                })
        )
    }

    /**
     * Builds one key per mode from the class name, a fixed tag and the flag, so the cache-mode and
     * normal lists never overwrite each other.
     */
    private fun buildSortCacheKey(fromCache: Boolean): String {
        val key = MaterialStorePresenter::class.java.name + "_SORT20201118_" + fromCache
        return key
    }

    /**
     * Builds a TtfInfo for display and a TextFontNewDBInfo for storage from each server font. When
     * the url hash matches a stored font, it reuses that row's id, order, color and visibility;
     * otherwise it numbers the font from startOrder.
     */
    private fun fillTextFontList(
        data: BaseData<TextFontEntities>,
        fontsMap: ArrayMap<Long, TextFontNewDBInfo>,
        fontList: ArrayList<TextFontNewDBInfo>,
        fontFileList: ArrayList<TtfInfo>,
        sortId: Int,
        startOrder: Int
    ) {
        var order = startOrder

        data.datasets.list?.apply {
            // The server list is reversed in place, so the last font is numbered first; with
            // startOrder 5 and three new fonts, the original third gets orderIndex 6 and the first
            // gets 8.
            reverse()
        }

        for (entities in data.datasets.list) {
            val url = entities.url
            val index = url.hashCode().toLong()
            val codeInfo = TtfInfo()
            codeInfo.code = entities.name
            codeInfo.url = entities.url
            codeInfo.icon = entities.icon
            // id and index are hashes of name and url, derived the same way as in
            // convertTextFontDbInfos, so both paths give matching values.
            codeInfo.id = codeInfo.code.hashCode()
            codeInfo.index = codeInfo.url.hashCode()
            codeInfo.payStatus = entities.payStatus
            codeInfo.fid = entities.id

            val textFontInfo = fontsMap[index]
            var newFontInfo: TextFontNewDBInfo
            if (null != textFontInfo) {
                codeInfo.fontLan = textFontInfo.fontLan
                codeInfo.fontSource = textFontInfo.fontSource
                codeInfo.fontShow = textFontInfo.fontShow
                // A stored color is kept; only an empty one is replaced by a random tag color.
                codeInfo.fontBackGroundColor = if (TextUtils.isEmpty(textFontInfo.fontBackGroundColor))
                    tagColors[Random().nextInt(tagColors.size)].toString() else textFontInfo.fontBackGroundColor

                // A path that fails FileCheckUtils.isValidPath leaves the font not downloaded, and
                // takeIf then passes null, so the record gets no local path.
                if (FileCheckUtils.isValidPath(textFontInfo.localPath)) {
                    codeInfo.local_path = textFontInfo.localPath
                    codeInfo.isdownloaded = true
                }
                newFontInfo = toTextFontDbInfo(entities, codeInfo.local_path.takeIf { codeInfo.isdownloaded })
                // The stored row's id, updateTime, visibility and order carry over into the record
                // handed to insertFonts.
                newFontInfo.id = textFontInfo.id
                newFontInfo.sortId = sortId.toString()
                newFontInfo.updateTime = textFontInfo.updateTime
                newFontInfo.fontShow = textFontInfo.fontShow
                newFontInfo.orderIndex = textFontInfo.orderIndex
                newFontInfo.fontBackGroundColor = codeInfo.fontBackGroundColor
                codeInfo.orderIndex = textFontInfo.orderIndex
                codeInfo.pid = textFontInfo.id
                fontList.add(newFontInfo)
            } else {
                newFontInfo = toTextFontDbInfo(entities, null)
                newFontInfo.sortId = sortId.toString()
                // updateTime uses order before the increment and orderIndex uses it after, so with
                // startOrder 5 the first new font gets now + 5 and orderIndex 6.
                newFontInfo.updateTime = System.currentTimeMillis() + order
                newFontInfo.fontShow = 1
                newFontInfo.orderIndex = (++order)
                newFontInfo.fontBackGroundColor = tagColors[Random().nextInt(tagColors.size)].toString()
                codeInfo.fontShow = newFontInfo.fontShow
                codeInfo.fontLan = newFontInfo.fontLan
                codeInfo.fontSource = newFontInfo.fontSource
                codeInfo.orderIndex = newFontInfo.orderIndex
                codeInfo.fontBackGroundColor = newFontInfo.fontBackGroundColor
                fontList.add(newFontInfo)
            }
            // Only fonts with fontShow above 0 go into fontFileList, while every font, hidden or
            // not, goes into fontList for storage.
            if (codeInfo.fontShow > 0) {
                fontFileList.add(codeInfo)
            }
        }
    }

    /**
     * isDownLoaded is null when no path is given and true only for a non-empty path. index is the
     * url hash widened to Long, the key fillTextFontList uses to find stored rows. Language is set
     * to the current one and source to 0.
     */
    private fun toTextFontDbInfo(info: TextFontEntities.Entities, localPath: String?): TextFontNewDBInfo {
        val textFontInfo = TextFontNewDBInfo()
        textFontInfo.fontId = info.id
        textFontInfo.isDownLoaded = localPath?.isNotEmpty()
        textFontInfo.icon = info.icon
        textFontInfo.index = info.url.hashCode().toLong()
        textFontInfo.localPath = localPath
        textFontInfo.name = info.name
        textFontInfo.url = info.url
        textFontInfo.payStatus = info.payStatus
        textFontInfo.fontLan = LanguageUtil.getCurrentLanguage()
        textFontInfo.fontSource = 0
        return textFontInfo
    }

    /**
     * Maps each stored font row to a TtfInfo in list order, hidden rows included. id and index
     * come from the name and url hashes, and a font counts as downloaded only when its local path
     * passes FileCheckUtils.isValidPath.
     */
    private fun convertTextFontDbInfos(textFontsList: List<TextFontNewDBInfo>, ttfFileList: ArrayList<TtfInfo>) {
        for (textFont in textFontsList) {
            val info = TtfInfo()
            info.pid = textFont.id
            info.code = textFont.name
            info.url = textFont.url
            info.icon = textFont.icon
            info.id = info.code.hashCode()
            info.index = info.url.hashCode()
            if (FileCheckUtils.isValidPath(textFont.localPath)) {
                info.local_path = textFont.localPath
                info.isdownloaded = true
            }
            info.payStatus = textFont.payStatus
            info.fid = textFont.fontId
            info.fontLan = textFont.fontLan
            info.orderIndex = textFont.orderIndex
            info.fontSource = textFont.fontSource
            info.fontShow = textFont.fontShow
            info.fontBackGroundColor = textFont.fontBackGroundColor
            ttfFileList.add(info)
        }
    }
}
