/*
 * Fetches background images and background categories from the shopping module page by page,
 * merges server data with locally stored records, and reports each result to the view.
 * loadBackgroundList and loadCategories first wait for toolsModule.checkInit on an endpoint, then
 * call loadBackgrounds or fetchCategoryPage. loadPage converts each network page into
 * BackGroundDBInfo rows, saves them, appends them to the shared dbInfoList under its lock and only
 * for loadingCategoryId, then starts the next page itself. The reserved category ids 0, -1, -2 and
 * -5 are built locally as none, blur, color and custom styles. cacheBackgroundInfo snapshots
 * dbInfoList into an in-memory map that loadBackgrounds reads before going to the network.
 */
package l.d.j.f.a.background.store

import android.graphics.Color
import android.util.ArrayMap
import l.d.j.f.a.background.BackgroundPresenter
import l.d.j.f.a.background.BackgroundPresenter.BackgroundView
import app.media.FileCheckUtils
import app.ui.lifecycle.DisposableLifecycleDelegate
import app.share.SafeParser
import com.cylerix.R
import com.cylerix.core.agent.ModuleTimeEvent
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.dao.model.BackGroundDBInfo
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.utils.ConfigMng
import com.cylerix.model.ISortApi
import com.cylerix.model.IStyle
import io.reactivex.functions.Function

/**
 * The view is held for the presenter's whole lifetime, and every Rx subscription made in loadPage
 * is registered through addDisposable from DisposableLifecycleDelegate.
 */
class BackgroundPresenterImpl(view: BackgroundView) : DisposableLifecycleDelegate(), BackgroundPresenter {

    val mView: BackgroundView = view
    /**
     * Keyed by categoryId as a string. Only cacheBackgroundInfo writes it and only loadBackgrounds
     * reads it, and nothing here removes entries, so a cached category is never fetched again by
     * this presenter.
     */
    private val backgroundInfoCache = HashMap<String, ArrayList<BackGroundDBInfo>>()
    /**
     * Set by setSortApi. convertToStyles copies its name and id into every style, so styles built
     * before it is set get null sname and sortId.
     */
    private var mSortApi: ISortApi? = null
    /**
     * The colors offered by the color category. getColorStyles stores each value as drawableId
     * with the array index as sid, and findColorIndex maps a color back to that index.
     */
    private val colorPalette: IntArray = intArrayOf(
        -16777216,
        Color.parseColor("#f8f8ff"),
        Color.parseColor("#f9edb1"),
        Color.parseColor("#ffa078"),
        Color.parseColor("#fe6c6c"),
        Color.parseColor("#fe4241"),
        Color.parseColor("#7cddfe"),
        Color.parseColor("#42c5dc"),
        Color.parseColor("#0695b5"),
        Color.parseColor("#2791db"),
        Color.parseColor("#0271fe"),
        Color.parseColor("#dcffa3"),
        Color.parseColor("#c7fe64"),
        Color.parseColor("#82e23a"),
        Color.parseColor("#25ba66"),
        Color.parseColor("#017e54"),
        Color.parseColor("#fdbacc"),
        Color.parseColor("#ff5a85"),
        Color.parseColor("#ff5ab0")
    )
    /**
     * Collects every page of the category that is currently loading. It is written from loadPage's
     * map step and read by cacheBackgroundInfo, so each access synchronizes on the list itself.
     */
    val dbInfoList = ArrayList<BackGroundDBInfo>()
    /**
     * The category whose pages may be appended to dbInfoList. It is set when page 1 starts, so
     * late pages from a category requested earlier are kept out of the list.
     */
    @Volatile
    private var loadingCategoryId: Int? = null
    /**
     * Used as glidePath by every blur style. It stays null until setCoverPath is called.
     */
    private var coverPath: String? = null

    /**
     * Builds the single entry for category 0: a disabled icon with sid 0, type 0, payStatus 0 and
     * no blur.
     */
    fun getNoneStyles(): ArrayList<IStyle> {
        val styles = ArrayList<IStyle>()
        val noneStyle = IStyle()
        noneStyle.drawableId = R.drawable.svg_editor_disable_24dp
        noneStyle.type = 0
        noneStyle.sname = appContext.resources.getString(R.string.text_txt_none)
        noneStyle.sortId = 0.toString()
        noneStyle.payStatus = 0
        noneStyle.sid = 0
        noneStyle.selBlue = 0f
        styles.add(0, noneStyle)
        return styles
    }

    /**
     * Fetches one page of a category and, from inside its map step, starts the next page. Each
     * page therefore reaches the view as its own showBackgrounds or showStyles call, with isNew
     * true only for page 1.
     */
    private fun loadPage(page: Int, categoryId: Int, isBackgroundList: Boolean) {
        // Page 1 starts a new collection. The category is marked current and earlier rows are
        // dropped, under the same lock the appending step uses.
        if (page == 1) {
            synchronized(dbInfoList) {
                loadingCategoryId = categoryId
                dbInfoList.clear()
            }
        }
        // Shared by the map step, which fills it, and onResult, which hands this list (not resp's
        // payload) to the view.
        val results = ArrayList<BackGroundDBInfo>()
        addDisposable(CoreService.getInstance().shoppingModule.fetchBackgroundList(page, categoryId)
            .map(object : Function<BaseData<BackgroundEntitises>, BaseData<List<BackGroundDBInfo>>> {
                override fun apply(backgroundTemplateInfoBaseData: BaseData<BackgroundEntitises>): BaseData<List<BackGroundDBInfo>> {
                    var backgroundTemplateInfoDBEntities: BaseData<List<BackGroundDBInfo>>
                    // Only a successful response that carries datasets is converted. Any other
                    // response keeps its code and message and carries this still-empty list.
                    if (backgroundTemplateInfoBaseData.isSuccess && backgroundTemplateInfoBaseData.datasets != null) {
                        // Stored rows for this category. convertEntitiesToDbInfo looks them up by
                        // the URL's hash to keep local paths that were already downloaded.
                        val cacheBackGroundDbMap = CoreService.getInstance().shoppingModule.getBackgroundMap(categoryId.toString())
                        convertEntitiesToDbInfo(backgroundTemplateInfoBaseData, cacheBackGroundDbMap, results, categoryId)
                        val ids = ArrayList<Int>()
                        for (info in results) {
                            ids.add(info.bId)
                        }
                        // The category's stored rows are updated by deleting with this page's ids
                        // and then saving the new rows. Both steps run before the view hears about
                        // the page.
                        CoreService.getInstance().shoppingModule.deleteBackgroundsBySortId(categoryId.toString(), ids)
                        CoreService.getInstance().shoppingModule.saveBackgroundList(results)
                        synchronized(dbInfoList) {
                            // Pages from a category that is no longer current are still saved to
                            // storage, but they stay out of the in-memory list.
                            if (loadingCategoryId == categoryId) {
                                dbInfoList.addAll(results)
                            }
                        }
                        //是否加载下一页
                        val isLoadNextPage = if (backgroundTemplateInfoBaseData.datasets.nextPage > 0 && backgroundTemplateInfoBaseData.datasets.list.size == 0) {
                            false
                        } else {
                            backgroundTemplateInfoBaseData.datasets.nextPage != page
                        }
                        if (isLoadNextPage) {
                            // The recursive call runs inside the map function, so the next page's
                            // request starts before this page's result is delivered to onResult.
                            loadPage(backgroundTemplateInfoBaseData.datasets.nextPage, categoryId, isBackgroundList)
                        }
                        backgroundTemplateInfoDBEntities = BaseData(backgroundTemplateInfoBaseData.code, backgroundTemplateInfoBaseData.msg, results)
                    } else {
                        backgroundTemplateInfoDBEntities = BaseData(backgroundTemplateInfoBaseData.code, backgroundTemplateInfoBaseData.msg, results)
                    }
                    return backgroundTemplateInfoDBEntities
                }
            }).compose(RxHandler.generalHandle())
            .subscribeWith(object : HttpCallback<List<BackGroundDBInfo>>() {
                // On success the isBackgroundList flag picks the target. The raw rows go to
                // showBackgrounds, or the rows are converted to styles for showStyles.
                override fun onResult(resp: BaseData<List<BackGroundDBInfo>>) {
                    if (resp.isSuccess) {
                        if (isBackgroundList) {
                            mView.showBackgrounds(results, page == 1)
                        } else {
                            val styles = convertToStyles(results, categoryId)
                            mView.showStyles(styles, page == 1, categoryId, results)
                        }
                    } else {
                        //先展示缓存数据
                        if (categoryId > 0 || isBackgroundList) {
                            mView.showBackgrounds(emptyList(), page == 1)
                        } else {
                            val backgroundDBInfosLocal = CoreService.getInstance().shoppingModule.getBackgroundList2(categoryId.toString())
                            mView.showBackgrounds(backgroundDBInfosLocal, page == 1)
                        }
                        //再展示错误信息
                        mView.showError(resp.code)
                    }
                }
            })
        )
    }

    override fun setSortApi(iSortApi: ISortApi) {
        this.mSortApi = iSortApi
    }

    /**
     * Requests one page of the category list. Unless isCollectHeader is set, it calls itself with
     * nextPage until isEnd, reusing the three collections passed in so every view update carries
     * all categories gathered so far.
     */
    fun fetchCategoryPage(
        page: Int,
        isCollectHeader: Boolean,
        backgroundCategoryLists: ArrayList<BackgroundEntitises.Entities>,
        addedMap: HashMap<Int, ShoppingAddInfo>,
        iShoppingBgCategroryAdded: ArrayList<BackgroundEntitises.Entities>
    ) {
        // These defaults are only replaced in the success branch. On error only showError is
        // called, so they are never read.
        var nextPage = 1
        var isEnd = false
        // The time from request to callback is reported as the background_time event at the end of
        // onResult, on both success and error.
        val startTime = System.currentTimeMillis()
        CoreService.getInstance().shoppingModule.requestBackgroundCategoryList(1, page, object : ApiCallback<BackgroundEntitises>(DefaultApiRecycler()) {
            override fun onResult(errCode: Int, backgroundCategroryEntity: BackgroundEntitises?) {
                if (errCode == 0 && backgroundCategroryEntity != null) {
                    val entities = backgroundCategroryEntity.list
                    nextPage = backgroundCategroryEntity.nextPage
                    // A newRecordTime from the server is stored and committed at once, so the
                    // isShowNew check below already sees it on this page.
                    backgroundCategroryEntity.newRecordTime?.let {
                        ConfigMng.getInstance().putLong2("key_background_store_new_record_time", it)
                        ConfigMng.getInstance().commit()
                    }
                    // This is the same stop rule as in loadPage, turned around: the list ends on
                    // an empty page with a positive nextPage, or when nextPage repeats the
                    // requested page.
                    isEnd =
                        if ((backgroundCategroryEntity.nextPage > 0) && backgroundCategroryEntity.list.size == 0) {
                            true
                        } else {
                            backgroundCategroryEntity.nextPage == page
                        }
                    if (!isCollectHeader) {
                        //网络数据
                        //判断是否有最新的
                        val newRecordTime = ConfigMng.getInstance().getLong("key_background_store_new_record_time", 0)
                        val lastVisitTime = ConfigMng.getInstance().getLong("key_background_store_last_click_time", 0)
                        // New content is flagged when the stored record time is later than the
                        // last visit time, or when no visit was ever stored (0). Example: record
                        // 200 and visit 150 shows new, while record 100 and visit 150 does not.
                        val isShowNew = newRecordTime > lastVisitTime || lastVisitTime == 0L
                        //解析本地、网络数据
                        entities.forEach {
                            // Categories found in addedMap by numeric cid are held back in
                            // iShoppingBgCategroryAdded with their insert time as addTime. All
                            // other categories go straight into backgroundCategoryLists.
                            val shoppingAddInfo = addedMap[SafeParser.toInt(it.cid)]
                            if (shoppingAddInfo != null) {
                                // The contains check keeps one entity from being added twice
                                // across pages, and it depends on the entity's equals.
                                if (!iShoppingBgCategroryAdded.contains(it)) {
                                    //本地数据
                                    it.isAdded = true
                                    it.addTime = shoppingAddInfo.insertTime
                                    // A VIP category is forced to payStatus 2, and a non-VIP
                                    // category marked 2 is lowered to 1. Every branch below
                                    // repeats the same rule.
                                    if (it.isVip == 1) {
                                        //vip
                                        it.payStatus = 2
                                    } else {
                                        //免费
                                        if (it.payStatus == 2) {
                                            it.payStatus = 1
                                        }
                                    }
                                    iShoppingBgCategroryAdded.add(it)
                                }
                            } else {
                                //网络数据
                                it.isAdded = false
                                if (it.isVip == 1) {
                                    //vip
                                    it.payStatus = 2
                                } else {
                                    //免费
                                    if (it.payStatus == 2) {
                                        it.payStatus = 1
                                    }
                                }
                                backgroundCategoryLists.add(it)
                            }
                        }
                        // Added categories are put in front only once, on the last page, in
                        // BackgroundAddTimeComparator order. Earlier pages show only the
                        // categories that are not added.
                        if (isEnd && iShoppingBgCategroryAdded.size > 0) {
                            iShoppingBgCategroryAdded.sortWith(BackgroundAddTimeComparator)
                            backgroundCategoryLists.addAll(0, iShoppingBgCategroryAdded)
                        }
                        // Each call hands the view the whole collected list, not just this page.
                        // isNew is true only when the requested page is 1.
                        mView.showCategoryStyles(backgroundCategoryLists, isShowNew, page == 1, isEnd, nextPage)
                        // The recursion continues until isEnd, so one non-header loadCategories
                        // call walks through every page.
                        if (!isEnd) {
                            fetchCategoryPage(nextPage, isCollectHeader, backgroundCategoryLists, addedMap, iShoppingBgCategroryAdded)
                        }
                    } else {
                        // The header path skips the added-category merge, always passes isShowNew
                        // false and starts no further pages. An empty page is reported as the end,
                        // with nextPage equal to the requested page.
                        if (entities.isNotEmpty()) {
                            entities.forEach {
                                if (it.isVip == 1) {
                                    it.payStatus = 2
                                } else {
                                    //免费
                                    if (it.payStatus == 2) {
                                        it.payStatus = 1
                                    }
                                }
                            }
                            mView.showCategoryStyles(entities, false, page == 1, isEnd, nextPage)
                        } else {
                            mView.showCategoryStyles(emptyList(), false, page == 1, true, page)
                        }
                    }
                } else {
                    mView.showError(errCode)
                }
                ModuleTimeEvent.onEvent(System.currentTimeMillis() - startTime, "background_time")
            }
        })
    }

    /**
     * Routes by category. List screens and every category except 0, -1, -2 and -5 go through the
     * cache or the network, while those four reserved ids are built locally.
     */
    fun loadBackgrounds(page: Int, categoryId: Int, isBackgroundList: Boolean) {
        if (isBackgroundList || (categoryId != 0 && categoryId != -1 && categoryId != -2 && categoryId != -5)) {
            // A cached category is shown at once as a fresh first page, whatever page was asked
            // for, and no request is sent.
            if (backgroundInfoCache.containsKey(categoryId.toString())) {
                val info = backgroundInfoCache[categoryId.toString()]
                // The !! holds because containsKey was checked just above, and the map only ever
                // stores lists that are not null.
                val styles = convertToStyles(info!!, categoryId)
                mView.showStyles(styles, true, categoryId, info)
            } else {
                loadPage(page, categoryId, isBackgroundList)
            }
        } else {
            // Each reserved id passes an empty ArrayList as its row list, because these styles
            // have no stored rows.
            when (categoryId) {
                -1 -> {
                    mView.showStyles(getBlurStyles(), true, categoryId, ArrayList())
                }

                -2 -> {
                    mView.showStyles(getColorStyles(), true, categoryId, ArrayList())
                }

                0 -> {
                    mView.showStyles(getNoneStyles(), true, categoryId, ArrayList())
                }

                -5 -> {
                    mView.showStyles(getCustomStyles(), true, categoryId, ArrayList())
                }
            }
        }
    }

    /**
     * Waits for the tools module to confirm the background-list endpoint before loading. A nonzero
     * code goes to showError.
     */
    override fun loadBackgroundList(categoryId: Int, page: Int, isBackgroundList: Boolean) {
        ConfigService.getInstance().toolsModule.checkInit("/material/v1/backgroundList", object : CoreServiceModule.InitCallBack {
            override fun onResult(errorCode: Int) {
                if (errorCode == 0) {
                    loadBackgrounds(page, categoryId, isBackgroundList)
                } else {
                    mView.showError(errorCode)
                }
            }
        })
    }

    /**
     * Records the category under add type 3 with its numeric cid and current payStatus, and
     * ignores a null entity. loadCategories later reads the same type-3 map to mark categories as
     * added.
     */
    override fun updateBackgroundStatus(entities: BackgroundEntitises.Entities?) {
        entities?.let {
            CoreService.getInstance().shoppingModule.insertAddInfo(3, SafeParser.toInt(it.cid), it.payStatus)
        }
    }

    /**
     * Fresh collections are created on each call, so separate loads share no state. The added map
     * is only read for the non-header path, and header loads keep it empty.
     */
    override fun loadCategories(page: Int, isCollectHeader: Boolean) {
        val backgroundCategoryLists = ArrayList<BackgroundEntitises.Entities>()
        var shoppingAddInfoMap = HashMap<Int, ShoppingAddInfo>()
        val iShoppingBgCategroryAdded = ArrayList<BackgroundEntitises.Entities>()
        if (!isCollectHeader) {
            shoppingAddInfoMap = CoreService.getInstance().shoppingModule.getAddInfoMap(3) as HashMap<Int, ShoppingAddInfo>
        }
        ConfigService.getInstance().toolsModule.checkInit("/material/backgroundCategoryList", object : CoreServiceModule.InitCallBack {
            override fun onResult(errorCode: Int) {
                if (errorCode == 0) {
                    fetchCategoryPage(page, isCollectHeader, backgroundCategoryLists, shoppingAddInfoMap, iShoppingBgCategroryAdded)
                } else {
                    mView.showError(errorCode)
                }
            }
        })
    }

    /**
     * Returns the same type-3 add map that loadCategories uses to mark added categories.
     */
    override fun getShoppingAddInfoMap(): Map<Int, ShoppingAddInfo> {
        return CoreService.getInstance().shoppingModule.getAddInfoMap(3)
    }

    /**
     * Maps each server entity to one BackGroundDBInfo row, in list order and tagged with the
     * category as sortId. A stored localPath is copied over only when it still passes
     * FileCheckUtils.isValidPath.
     */
    private fun convertEntitiesToDbInfo(
        backgroundTemplateInfoBaseData: BaseData<BackgroundEntitises>,
        localPathMap: ArrayMap<Long, BackGroundDBInfo>,
        results: ArrayList<BackGroundDBInfo>,
        categoryId: Int
    ) {
        for (entities in backgroundTemplateInfoBaseData.datasets.list) {
            // The lookup key is the URL's String hashCode widened to Long, the same value that is
            // stored as index below.
            val id = entities.url.hashCode().toLong()
            val backGroundDBInfo = BackGroundDBInfo()
            backGroundDBInfo.name = entities.cname
            backGroundDBInfo.url = entities.url
            backGroundDBInfo.icon = entities.url
            backGroundDBInfo.bId = entities.cid
            backGroundDBInfo.payStatus = entities.payStatus
            backGroundDBInfo.index = backGroundDBInfo.url.hashCode().toLong()
            backGroundDBInfo.sortId = categoryId.toString()
            val info = localPathMap[id]
            info?.run {
                if (FileCheckUtils.isValidPath(info.localPath)) {
                    backGroundDBInfo.localPath = info.localPath
                    // isDownLoaded becomes true only when the copied path is not empty.
                    backGroundDBInfo.isDownLoaded = backGroundDBInfo.localPath.isNotEmpty()
                    results.add(backGroundDBInfo)
                } else {
                    results.add(backGroundDBInfo)
                }
            } ?: run {
                results.add(backGroundDBInfo)
            }
        }
    }

    /**
     * Wraps each stored row as an IStyle with drawableId 0, the category id as type and the row's
     * local path as glidePath. checkExists is called on each style after glidePath is set.
     */
    fun convertToStyles(data: ArrayList<BackGroundDBInfo>, type: Int): ArrayList<IStyle> {
        val styles = ArrayList<IStyle>()
        for (info in data) {
            val style = IStyle()
            style.drawableId = 0
            style.url = info.url
            style.type = type
            style.sname = mSortApi?.name
            style.sortId = mSortApi?.id
            style.payStatus = info.payStatus
            style.sid = info.bId
            style.glidePath = info.localPath
            style.checkExists()
            styles.add(style)
        }
        return styles
    }

    /**
     * Builds five blur presets with sid 1 to 5 and strengths 0.1, 0.25, 0.5, 0.75 and 1, all
     * previewed on coverPath. getBlurIndex maps those strengths back to positions 0 to 4.
     */
    fun getBlurStyles(): ArrayList<IStyle> {
        //本地添加默认的分类
        val styles = ArrayList<IStyle>()
        //指定封面
        for (i in 1..5) {
            val style = IStyle()
            style.drawableId = 0
            style.glidePath = coverPath
            style.type = -1
            style.sname = appContext.resources.getString(R.string.background_txt_blur) + i
            style.sortId = (-1).toString()
            style.payStatus = 0
            style.sid = i
            when (i) {
                1 -> {
                    style.selBlue = 0.1f
                }

                2 -> {
                    style.selBlue = 0.25f
                }

                3 -> {
                    style.selBlue = 0.5f
                }

                4 -> {
                    style.selBlue = 0.75f
                }

                5 -> {
                    style.selBlue = 1f
                }
            }
            styles.add(style)
        }
        return styles
    }

    /**
     * Makes one style per palette entry. The color value goes into drawableId, sid is the
     * zero-based index and the label number is index plus one. For example, the third color has
     * sid 2 and the label suffix 3.
     */
    fun getColorStyles(): ArrayList<IStyle> {
        //本地添加默认的颜色
        val styles = ArrayList<IStyle>()

        val resIds = colorPalette
        for (i in resIds.indices) {
            val resId = resIds[i]
            val style = IStyle()
            style.drawableId = resId
            style.glidePath = ""
            style.type = -2
            style.sname = appContext.resources.getString(R.string.index_txt_color) + (i + 1)
            style.sortId = (-2).toString()
            style.payStatus = 0
            style.sid = i
            styles.add(style)
        }
        return styles
    }

    /**
     * Builds two fixed entries under category -5: a custom color with sid 0 and a custom picture
     * with sid 1. Both use payStatus 2 and the same drawable.
     */
    fun getCustomStyles(): ArrayList<IStyle> {
        val styles = ArrayList<IStyle>()

        val customColorStyle = IStyle()
        customColorStyle.drawableId = R.drawable.editor_customize_bg
        customColorStyle.type = -5
        customColorStyle.sname = appContext.resources.getString(R.string.pitch_txt_custom)
        customColorStyle.sortId = (-5).toString()
        customColorStyle.payStatus = 2
        customColorStyle.sid = 0
        customColorStyle.selBlue = 0f

        val customPicStyle = IStyle()
        customPicStyle.drawableId = R.drawable.editor_customize_bg
        customPicStyle.type = -5
        customPicStyle.sname = appContext.resources.getString(R.string.common_txt_picture)
        customPicStyle.sortId = (-5).toString()
        customPicStyle.payStatus = 2
        customPicStyle.sid = 1
        customPicStyle.selBlue = 0f

        styles.add(0, customColorStyle)
        styles.add(1, customPicStyle)
        return styles
    }

    /**
     * Matches the float exactly against the five blur presets. Any other value, including 0, falls
     * back to index 0, which is also the index for 0.1.
     */
    override fun getBlurIndex(selBlue: Float): Int {
        return when (selBlue) {
            0.1f -> 0
            0.25f -> 1
            0.5f -> 2
            0.75f -> 3
            1f -> 4
            else -> 0
        }
    }

    override fun setCoverPath(coverPath: String) {
        this.coverPath = coverPath
    }

    override fun getCoverPath(): String? {
        return coverPath
    }

    override fun cacheBackgroundInfo(categoryId: Int, backGroundDBInfos: ArrayList<BackGroundDBInfo>) {
        // caches every page loaded so far for the current category
        val list = ArrayList<BackGroundDBInfo>()
        // The copy is taken under the list's lock, so a later page 1 that clears dbInfoList leaves
        // the cached list as it was.
        synchronized(dbInfoList) {
            list.addAll(dbInfoList)
        }
        backgroundInfoCache[categoryId.toString()] = list
    }

    /**
     * Searches colorPalette in order and returns the first matching position. A color that is not
     * in the palette returns 0, the same as the first entry.
     */
    override fun findColorIndex(color: Int): Int {
        var index = 0
        for (i in colorPalette.indices) {
            if (color == colorPalette[i]) {
                index = i
                break
            }
        }
        return index
    }

}
