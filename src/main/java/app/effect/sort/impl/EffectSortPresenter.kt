/*
 * Loads effect categories and paged effect lists for a view, each only after the tools module's
 * checkInit reports code 0 for the matching endpoint path. Categories pass through SortConverter.
 * A successful list is forwarded to the view and stored in ConfigMng, and a failure replays that
 * stored list before the error. Effect pages are requested in a chain: each response is converted,
 * its database rows go into one list shared by the whole chain, and the next page is requested
 * until the stop condition holds. At that point the sort's database rows are replaced by the
 * gathered list, and a failed first page falls back to those rows.
 */
package app.effect.sort.impl

import android.util.ArrayMap
import app.editor.log.FileUtils2
import app.effect.sort.EffectSortContract
import app.effect.sort.EffectSortContract.SortView
import app.media.MediaFileUtils
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.agent.ModuleTimeEvent
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.EffectEntities
import com.cylerix.core.api.entities.SortEntities
import com.cylerix.core.dao.model.EffectDBInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.utils.ConfigMng
import com.cylerix.model.EffectFilterInfo
import com.cylerix.model.ISortApi
import io.reactivex.functions.Function

class EffectSortPresenter constructor(private val view: SortView) : DisposableLifecycleDelegate(), EffectSortContract {

    /**
     * Any nonzero init code goes straight to view.onError and no request is made.
     */
    override fun loadSortCategories() {
        ConfigService.getInstance().toolsModule.checkInit("/material/specialEffectCategoryList", object: CoreServiceModule.InitCallBack{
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

    override fun loadEffects(sortApi: ISortApi, page: Int) {
        ConfigService.getInstance().toolsModule.checkInit("/material/v2/specialEffectList", object: CoreServiceModule.InitCallBack{
            override fun onResult(code: Int) {
                if (code == 0) {
                    // One list per loadEffects call collects database rows from every page of the
                    // chain. requestEffectPage passes this same instance to each later page, so
                    // the final database write covers all of them.
                    val cacheList = ArrayList<EffectDBInfo>()
                    // The callback is bound to the requested page, so only a call with page 1
                    // marks its results as the first page and can fall back to the database.
                    val callback: HttpCallback<List<@JvmSuppressWildcards EffectFilterInfo>> = createEffectCallback(page, sortApi)
                    requestEffectPage(sortApi, page, cacheList, callback)
                }
                else {
                    view.onError(code)
                }
            }

        })
    }


    private fun fetchSortList() {
        // Start time for the elapsed-time event, which is recorded only when a successful response
        // is handled.
        val start = System.currentTimeMillis()
        this@EffectSortPresenter.addDisposable(
                CoreService.getInstance().effectModule.loadSortList().map(SortConverter).compose(RxHandler.generalHandle()).subscribeWith(object : HttpCallback<List<ISortApi>>() {
                    override fun onResult(resp: BaseData<List<ISortApi>>) {
                        // Inside the object expression, javaClass is the anonymous callback's
                        // class, so the key is that class name plus a fixed suffix. Writing and
                        // reading use this same expression, so both must keep it.
                        val cacheKey = javaClass.name + "_SORT_20201118"
                        if (resp.isSuccess) {
                            view.onSortListLoaded(resp.datasets)
                            // The list is stored and committed only on success, so the fallback
                            // branch can only return the last successful list.
                            ConfigMng.getInstance().putList(cacheKey, resp.datasets)
                            ConfigMng.getInstance().commit()
                            val cost: Long = System.currentTimeMillis() - start
                            // Cost is in milliseconds, counted from before the request was built.
                            ModuleTimeEvent.onEvent(cost, "effect_time")
                        } else {
                            //load cache
                            val cacheList = ConfigMng.getInstance().getList(cacheKey, Array<ISortApi>::class.java)
                            // With no stored list, the view gets only the error.
                            if(cacheList != null) {
                                view.onSortListLoaded(cacheList)
                            }
                            // The error is reported even after the stored list was shown.
                            view.onError(resp.code)
                        }
                    }
                }))
    }

    private fun requestEffectPage(sortApi: ISortApi,
                                  page: Int,
                                  cacheList: ArrayList<EffectDBInfo>,
                                  callback: HttpCallback<List<EffectFilterInfo>>) {

        // The map step runs on the raw response before generalHandle. It converts the entities and
        // drives the paging chain, then wraps the converted list in a new BaseData with the
        // original code and message.
        val effectObs = CoreService.getInstance().effectModule.loadEffectList2(sortApi.id, page)
                .map {
                    val filterInfos = ArrayList<EffectFilterInfo>()
                    // Failed responses, or responses without datasets, skip conversion and produce
                    // an empty list that keeps the response's code.
                    if (it.isSuccess && (null != it.datasets)) {
                        if (it.isSuccess && (null != it.datasets)) {
                            // These are the saved rows for this sort, which toEffectFilterInfos
                            // looks up by URL hash to keep the local paths of effects that were
                            // already downloaded.
                            val map = CoreService.getInstance().effectModule.getEffectMapBySortId(sortApi.id)
                            filterInfos.addAll(toEffectFilterInfos(it, sortApi, map, cacheList))
                            // The chain stops when the server reports a further page but sends no
                            // items, or when nextPage equals the current page. Otherwise the next
                            // page is requested from inside this map step with its own callback,
                            // so its items reach the view separately with isFirstPage false.
                            // Example: page 1 returns 20 items with nextPage 2, so page 2 is
                            // requested. Page 2 returns nextPage 2, so the sort's rows are deleted
                            // and replaced by the page-1 and page-2 rows in cacheList.
                            if ((it.datasets.nextPage > 0 && it.datasets.list.size == 0) || it.datasets.nextPage == page) {
                                //delete
                                CoreService.getInstance().effectModule.deleteBySortId(sortApi.id)
                                //save to database
                                CoreService.getInstance().effectModule.replaceEffects(sortApi.id, cacheList)
                            } else {
                                //load next page
                                requestEffectPage(sortApi, it.datasets.nextPage, cacheList, createEffectCallback(it.datasets.nextPage, sortApi))
                            }
                        }
                    }
                    // This is built for every response, so a failed page still reaches the
                    // callback with its code and an empty list.
                    BaseData<List<EffectFilterInfo>>(it.code, it.msg, filterInfos)
                }
                .compose(RxHandler.generalHandle())

        // The callback gets the converted page after generalHandle, and the subscription is handed
        // to addDisposable.
        this.addDisposable(effectObs.subscribeWith(callback))
    }

    private fun createEffectCallback(page: Int,
                                     sortApi: ISortApi): HttpCallback<List<EffectFilterInfo>> {
        return object : HttpCallback<List<EffectFilterInfo>>() {
            override fun onResult(resp: BaseData<List<EffectFilterInfo>>) {
                if (resp.isSuccess) {
                    // isFirstPage is true only for page 1; a chained callback for page 3 passes
                    // false.
                    view.onEffectsLoaded(resp.datasets, page == 1)
                }
                else {
                    // A failed first page falls back to the sort's database rows, so the view still gets
                    // a list before the error.
                    if (page == 1) {
                        // Reads the rows stored for this sort, which a finished chain writes
                        // through replaceEffects.
                        val dbList = CoreService.getInstance().effectModule.getEffectsBySortId(sortApi.id)
                        val cacheList = toFilterInfosFromCache(sortApi, dbList)
                        view.onEffectsLoaded(cacheList, page == 1)
                    }
                    view.onError(resp.code)
                }
            }
        }
    }

    /**
     * Converts one page of entities in server order and also appends one database row per entity
     * to dbList. A row keeps a local path only when the saved row with the same URL hash has a
     * path that FileUtils2.pathExists accepts; otherwise its path is null.
     */
    private fun toEffectFilterInfos(it: BaseData<EffectEntities>,
                                    api: ISortApi,
                                    cacheMap: ArrayMap<Long, EffectDBInfo>,
                                    dbList: ArrayList<EffectDBInfo>): ArrayList<EffectFilterInfo> {
        val filterInfos = ArrayList<EffectFilterInfo>()
        for (entity in it.datasets.list) {
            // The URL hash is both the lookup key for the saved row and the index of the new row,
            // so an effect whose URL changes loses its saved path.
            val hashIndex = entity.url.hashCode().toLong()
            // Each item is stamped with the current time, and its type comes from the category,
            // not from the entity.
            val effectFilterInfo = EffectFilterInfo(entity.name, entity.url, entity.icon, System.currentTimeMillis(), api.type)
            effectFilterInfo.staticCover = entity.staticIcon
            effectFilterInfo.sortId = api.id
            effectFilterInfo.contentId = entity.id
            effectFilterInfo.payStatus = entity.payStatus
            val dbInfo = cacheMap[hashIndex]
            // Only categories whose type equals this literal get a fixed 1.0f duration; the others
            // leave duration unset here.
            if ("转场" == api.type) {//转场时长设为1秒
                effectFilterInfo.duration = 1.0f
            }
            if (dbInfo != null && FileUtils2.pathExists(dbInfo.localPath)) {//本地已下载
                effectFilterInfo.localPath = dbInfo.localPath
                dbList.add(buildEffectDBInfo(api, entity, effectFilterInfo.localPath))
            } else {//本地未下载
                dbList.add(buildEffectDBInfo(api, entity, null))
            }
            filterInfos.add(effectFilterInfo)
        }
        return filterInfos
    }

    /**
     * Rebuilds view items from stored rows and keeps a local path only when
     * MediaFileUtils.isValidPath accepts it. Unlike toEffectFilterInfos, it sets neither sortId
     * nor contentId on these items.
     */
    private fun toFilterInfosFromCache(api: ISortApi, dbList: List<EffectDBInfo>): ArrayList<EffectFilterInfo> {
        val filterInfos = ArrayList<EffectFilterInfo>()
        for (info in dbList) {
            val filterInfo = EffectFilterInfo(info.name, info.url, info.icon, System.currentTimeMillis(), api.type)
            filterInfo.staticCover = info.staticIcon
            filterInfo.payStatus = info.payStatus
            if (MediaFileUtils.isValidPath(info.localPath)) {
                filterInfo.localPath = info.localPath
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
                for (entities in response.datasets.list) {
                    //VIP categories get pay status 2
                    val isVip = if (entities.isVip == 1) 2 else entities.payStatus
                    // Example: isVip 1 gives 2 whatever payStatus is, while isVip 0 with payStatus
                    // 1 passes 1 through.
                    val sortApi = ISortApi(entities.id, entities.name, isVip)
                    sortApi.type = entities.type
                    sortApis.add(sortApi)
                }
            }
            return BaseData(response.code, response.msg, sortApis)
        }
    }


    /**
     * Builds the row that replaceEffects stores. isDownLoaded is null when localPath is null;
     * otherwise it is true only for a non-empty path.
     */
    private fun buildEffectDBInfo(api: ISortApi,
                                  entity: EffectEntities.Entities,
                                  localPath: String?): EffectDBInfo {
        val dbInfo = EffectDBInfo()
        dbInfo.isDownLoaded = localPath?.isNotEmpty()
        dbInfo.icon = entity.icon
        // This is the same URL hash that toEffectFilterInfos uses for lookup, so the next chain
        // can find this row and reuse its path.
        dbInfo.index = entity.url.hashCode().toLong()
        dbInfo.localPath = localPath
        dbInfo.name = entity.name
        dbInfo.sortId = api.id
        dbInfo.url = entity.url
        dbInfo.sortType = api.type
        dbInfo.payStatus = entity.payStatus
        dbInfo.staticIcon = entity.staticIcon
        return dbInfo
    }
}
