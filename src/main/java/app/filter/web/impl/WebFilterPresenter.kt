/*
 * Loads filter categories and paged filter lists for a view, each only after the tools module's
 * checkInit reports code 0 for the matching endpoint path. Categories pass through SortConverter,
 * are forwarded and stored in ConfigMng on success, and are replayed from there before an error.
 * Filter pages are chained: each response is converted into view items named by category and
 * position, its database rows collect in one shared list, and the next page is requested until the
 * stop condition holds. The sort's database rows are then replaced, and a failed first page falls
 * back to those rows.
 */
package app.filter.web.impl

import android.util.ArrayMap
import app.filter.web.WebFilterContract
import app.filter.web.WebFilterContract.FilterView
import app.media.MediaFileUtils
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.FilterEntities
import com.cylerix.core.api.entities.SortEntities
import com.cylerix.core.dao.model.FilterDBInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.utils.ConfigMng
import com.cylerix.model.ISortApi
import com.cylerix.model.WebFilterInfo
import io.reactivex.functions.Function

class WebFilterPresenter constructor(private val view: FilterView) : DisposableLifecycleDelegate(), WebFilterContract {

    /**
     * Any nonzero init code goes straight to view.onError and no request is made.
     */
    override fun loadFilterCategories() {
        ConfigService.getInstance().toolsModule.checkInit("/material/filterCategoryList", object: CoreServiceModule.InitCallBack{
            override fun onResult(code: Int) {
                if (code == 0) {
                    fetchSortList()
                }
                else {
                    view.onError(code)
                }
            }

        })
    }

    override fun loadFilters(sortApi: ISortApi, page: Int) {
        ConfigService.getInstance().toolsModule.checkInit("/material/v1/filterList", object: CoreServiceModule.InitCallBack{
            override fun onResult(code: Int) {
                if (code == 0) {
                    // This list is shared by every page of the chain started here, so the final
                    // replaceFilters call stores the rows of all pages.
                    val cacheList = ArrayList<FilterDBInfo>()
                    // The callback is bound to the requested page, so only page 1 is reported as
                    // the first page and can fall back to the database.
                    val callback: HttpCallback<List<@JvmSuppressWildcards WebFilterInfo>> = createFilterCallback(page, sortApi)
                    requestFilterPage(sortApi, page, cacheList, callback)
                }
                else {
                    view.onError(code)
                }
            }

        })
    }


    private fun fetchSortList() {
        this@WebFilterPresenter.addDisposable(
                CoreService.getInstance().filterModule.loadSortList().map(SortConverter).compose(RxHandler.generalHandle()).subscribeWith(object : HttpCallback<List<ISortApi>>() {
                    override fun onResult(resp: BaseData<List<ISortApi>>) {
                        // Inside the object expression, javaClass is the anonymous callback's
                        // class, so the key is that class name plus a fixed suffix, and it differs
                        // from the effect presenter's key.
                        val cacheKey = javaClass.name + "_SORT_20201118"
                        if (resp.isSuccess) {
                            view.onSortListLoaded(resp.datasets)
                            // The list is stored only on success, so the fallback branch can only
                            // return the last successful list.
                            ConfigMng.getInstance().putList(cacheKey, resp.datasets)
                            ConfigMng.getInstance().commit()
                        } else {
                            //load cache
                            val cacheList = ConfigMng.getInstance().getList(cacheKey, Array<ISortApi>::class.java)
                            // With no stored list, the view gets only the error, which is sent in
                            // either case.
                            if(cacheList != null) {
                                view.onSortListLoaded(cacheList)
                            }
                            view.onError(resp.code)
                        }
                    }
                }))
    }

    private fun requestFilterPage(sortApi: ISortApi,
                                  page: Int,
                                  cacheList: ArrayList<FilterDBInfo>,
                                  callback: HttpCallback<List<WebFilterInfo>>) {

        // The map step runs before generalHandle. It converts the page, drives the chain, and
        // rewraps the list with the original code and message.
        val filterObs = CoreService.getInstance().filterModule.loadFilterList2(sortApi.id, page)
                .map {
                    val filterInfos = ArrayList<WebFilterInfo>()
                    // A failed response, or one without datasets, yields an empty list that keeps
                    // the response's code.
                    if (it.isSuccess && (null != it.datasets)) {
                        if (it.isSuccess && (null != it.datasets)) {
                            // These are the saved rows for this sort, which toWebFilterInfos looks
                            // up by URL hash to reuse the local paths of downloaded filters.
                            val map = CoreService.getInstance().filterModule.getFilterMapBySortId(sortApi.id)
                            filterInfos.addAll(toWebFilterInfos(it, sortApi, map, cacheList))
                            // The chain stops when a further page is reported but no items arrive,
                            // or when nextPage equals the current page; otherwise the next page is
                            // requested with its own callback. Example: page 1 returns nextPage 2
                            // with 15 items, so page 2 is requested. Page 2 returns 0 items with
                            // nextPage 3, so the rows are replaced by the 15 gathered ones.
                            if ((it.datasets.nextPage > 0 && it.datasets.list.size == 0) || it.datasets.nextPage == page) {
                                //delete
                                CoreService.getInstance().filterModule.deleteBySortId(sortApi.id)
                                //save to database
                                CoreService.getInstance().filterModule.replaceFilters(sortApi.id, cacheList)
                            } else {
                                //load next page
                                requestFilterPage(sortApi, it.datasets.nextPage, cacheList, createFilterCallback(it.datasets.nextPage, sortApi))
                            }
                        }
                    }
                    // This is built for each response, so the callback also sees failed pages with
                    // their code.
                    BaseData<List<WebFilterInfo>>(it.code, it.msg, filterInfos)
                }
                .compose(RxHandler.generalHandle())

        // The callback receives each converted page after generalHandle, and the subscription goes
        // to addDisposable.
        this.addDisposable(filterObs.subscribeWith(callback))
    }

    private fun createFilterCallback(page: Int,
                                     sortApi: ISortApi): HttpCallback<List<WebFilterInfo>> {
        return object : HttpCallback<List<WebFilterInfo>>() {
            override fun onResult(resp: BaseData<List<WebFilterInfo>>) {
                if (resp.isSuccess) {
                    // isFirstPage is true only for page 1; chained pages pass false.
                    view.onFilterListLoaded(resp.datasets, page == 1)
                }
                else {
                    // On a failed first page the view gets the sort's database rows, then the error.
                    if (page == 1) {
                        // Reads the rows stored for this sort, which a finished chain writes
                        // through replaceFilters.
                        val dbList = CoreService.getInstance().filterModule.getFiltersBySortId(sortApi.id)
                        val cacheList = toFilterInfosFromCache(sortApi, dbList)
                        view.onFilterListLoaded(cacheList, page == 1)
                    }
                    view.onError(resp.code)
                }
            }
        }
    }

    /**
     * Converts one page of entities in server order and also appends one database row per entity
     * to dbList. These rows are later written by replaceFilters.
     */
    private fun toWebFilterInfos(it: BaseData<FilterEntities>,
                                 api: ISortApi,
                                 cacheMap: ArrayMap<Long, FilterDBInfo>,
                                 dbList: ArrayList<FilterDBInfo>): ArrayList<WebFilterInfo> {
        val filterInfos = ArrayList<WebFilterInfo>()
        for (entity in it.datasets.list) {
            // The URL hash is both the lookup key and the index of the new row, so a changed URL
            // loses its saved path.
            val hashIndex = entity.url.hashCode().toLong()
            // The display name is the category name plus the 1-based position in this call's list:
            // for a category named Film, the third entity becomes Film3. The counter restarts for
            // each page because filterInfos is local to one call. The entity's own name goes only
            // into the database row.
            val webFilterInfo = WebFilterInfo(entity.url, entity.icon, api.name + (filterInfos.size + 1), null, System.currentTimeMillis())
            webFilterInfo.sortId = api.id
            webFilterInfo.contentId = entity.id
            webFilterInfo.payStatus = entity.payStatus
            val dbInfo = cacheMap[hashIndex]
            // A saved path is reused only if MediaFileUtils.isValidPath accepts it; otherwise the
            // new row gets a null path.
            if (dbInfo != null && MediaFileUtils.isValidPath(dbInfo.localPath)) {//本地已下载
                webFilterInfo.localPath = dbInfo.localPath
                dbList.add(buildFilterDBInfo(api, entity, webFilterInfo.localPath))
            } else {//本地未下载
                dbList.add(buildFilterDBInfo(api, entity, null))
            }
            filterInfos.add(webFilterInfo)
        }
        return filterInfos
    }

    /**
     * Uses the stored row's name, not the numbered name, and does not set sortId or contentId. A
     * path rejected by isValidPath is set to null, overriding the value passed to the constructor.
     */
    private fun toFilterInfosFromCache(api: ISortApi, dbList: List<FilterDBInfo>): ArrayList<WebFilterInfo> {
        val filterInfos = ArrayList<WebFilterInfo>()
        for (info in dbList) {
            val filterInfo = WebFilterInfo(info.url, info.icon, info.name, info.localPath, System.currentTimeMillis())
            filterInfo.payStatus = info.payStatus
            if (MediaFileUtils.isValidPath(info.localPath)) {
                filterInfo.localPath = info.localPath
            } else {
                filterInfo.localPath = null
            }

            filterInfos.add(filterInfo)
        }
        return filterInfos
    }


    /**
     * Maps the category response to ISortApi items. When the response failed or has no datasets,
     * it returns an empty list with the original code and message.
     */
    private object SortConverter : Function<BaseData<SortEntities>, BaseData<List<ISortApi>>?> {
        @Throws(Exception::class)
        override fun apply(response: BaseData<SortEntities>): BaseData<List<ISortApi>> {
            val sortApis = ArrayList<ISortApi>()
            if (response.isSuccess && (null != response.datasets)) {
                // Example: isVip 0 with payStatus 2 gives 1, payStatus 0 stays 0, and isVip 1
                // gives 2.
                for (entities in response.datasets.list) {
                    //VIP categories get pay status 2, other categories with pay status 2 are shown as 1
                    val sortApi = ISortApi(entities.id, entities.name, if (entities.isVip == 1) 2 else if (entities.payStatus != 2) entities.payStatus else 1)
                    sortApi.type = entities.type
                    sortApis.add(sortApi)
                }
            }
            return BaseData(response.code, response.msg, sortApis)
        }
    }


    /**
     * Builds the row that replaceFilters stores. isDownLoaded is null for a null path and
     * otherwise true only when the path is non-empty; unlike the effect rows, no static icon is
     * set.
     */
    private fun buildFilterDBInfo(api: ISortApi,
                                  entity: FilterEntities.Entities,
                                  localPath: String?): FilterDBInfo {
        val dbInfo = FilterDBInfo()
        dbInfo.isDownLoaded = localPath?.isNotEmpty()
        dbInfo.icon = entity.icon
        // This is the same URL hash that toWebFilterInfos uses for lookup on the next load.
        dbInfo.index = entity.url.hashCode().toLong()
        dbInfo.localPath = localPath
        dbInfo.name = entity.name
        dbInfo.sortId = api.id
        dbInfo.url = entity.url
        dbInfo.sortType = api.type
        dbInfo.payStatus = entity.payStatus
        return dbInfo
    }

}
