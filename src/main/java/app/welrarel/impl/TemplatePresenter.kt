/*
 * Presents template catalog data to a view. Each public loader first checks that the core is ready
 * and sessionKey2 is set, and runs checkInit when either check fails. Only an init result of 0
 * lets the request continue. Loaders fetch a page from the template module, turn server entities
 * into AETemplateInfo with toInfo inside an Rx map step, then give the list to the view or report
 * the response code through onCategoryChanged. The fields types, page and templateMap hold state
 * across calls, and favorites and history pass through TemplateCache by way of toCache and
 * fromCache.
 */
package app.welrarel.impl

import android.text.TextUtils
import app.pay.presenter.PayPresenter
import app.welrarel.TemplateView2
import app.welrarel.TemplateView2.TemplateViewCallback
import app.share.SafeParser
import com.cylerix.core.agent.ModuleTimeEvent
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.TemplateEntities
import com.cylerix.core.dao.model.TemplateCache
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.module.template.TemplateModule
import com.cylerix.core.module.tools.listener.ToolsJNISimpleListener
import com.cylerix.core.utils.ConfigMng
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.model.bean.TypeBean
import com.google.gson.JsonObject
import com.syvitia.imageshow.ImageShow
import java.util.concurrent.Callable
import bolts.Continuation
import bolts.Task

class TemplatePresenter(override val view: TemplateViewCallback) : PayPresenter(view), TemplateView2 {
  /**
   * Categories collected from every loaded page. onError clears it before loading again from the
   * first page.
   */
  var types = ArrayList<TypeBean>()

  /**
   * Category page counter passed to loadCategories. Within this class only onError writes it,
   * always back to 1.
   */
  var page = 1

  /**
   * Templates of the current category keyed by url, in insertion order. loadCategoryTemplates
   * clears it on page 1 of a nonzero id and uses it to detect urls that come back on later pages.
   */
  var templateMap = LinkedHashMap<String, AETemplateInfo>()

  /**
   * Loads one page of categories after the category-list init check and appends them to types. On
   * a failed response it shows a list stored in ConfigMng under buildSortKey, and reports the
   * error code only when that list is missing too.
   */
  private fun loadCategories(id: Int, page: Int) {
    // Start time for the template_time event, which is logged only when a page reaches the view.
    val start = System.currentTimeMillis()
    CoreService.getInstance().templateModule.checkInit(
      "/material/templateCategoryList",
      object : CoreServiceModule.InitCallBack {
        override fun onResult(result: Int) {
          // A non-zero init result ends the load, and the view receives it as the error code.
          if (result != 0) {
            view.onCategoryChanged(result)
            return
          }
          addDisposable(
            CoreService.getInstance().templateModule.loadTemplateSorts(id, page).map { response ->
              val entitiesList = ArrayList<TypeBean>()
              // A failed response, or a success with no datasets, keeps the empty non-null list. A
              // success without datasets therefore reaches the view as an empty category list and
              // is not dropped.
              if (response.isSuccess && response.datasets != null) {
                for (entities in response.datasets!!.list) {
                  // Each category stores the requested parent id as its third value.
                  entitiesList.add(TypeBean(entities.id, entities.name, id))
                }
                types.addAll(entitiesList)
                // Rows are handed on when the page has rows, when nextPage is positive with an
                // empty list, or when nextPage equals the requested page. Otherwise datasets is
                // null and the callback drops the result, although types has already taken this
                // page's rows.
                return@map if (entitiesList.isNotEmpty() || (response.datasets!!.nextPage > 0 && response.datasets!!.list!!.size == 0) || response.datasets!!.nextPage == page) {
                  BaseData<ArrayList<TypeBean>?>(response.code, response.msg, entitiesList)
                } else {
                  BaseData<ArrayList<TypeBean>?>(response.code, response.msg, null)
                }
              }
              return@map BaseData<ArrayList<TypeBean>?>(response.code, response.msg, entitiesList)
            }.compose(RxHandler.generalHandle())
              .subscribeWith(object : HttpCallback<ArrayList<TypeBean>?>() {
                override fun onResult(resp: BaseData<ArrayList<TypeBean>?>) {
                  // A success with null datasets is a page the map step chose not to pass on, so
                  // nothing is shown and no time is logged.
                  if (resp.isSuccess && resp.datasets == null) return
                  if (resp.isSuccess) {
                    ModuleTimeEvent.onEvent(
                      System.currentTimeMillis() - start,
                      "template_time"
                    )
                    view.onTypesLoaded(resp.datasets as MutableList<TypeBean>)
                    return
                  }
                  // On any failure code, categories saved under buildSortKey are shown in place of
                  // an error when ConfigMng returns them.
                  val tempTypes = ConfigMng.getInstance()
                    .getList(buildSortKey(), Array<TypeBean>::class.java)
                  if (tempTypes != null) {
                    view.onTypesLoaded(tempTypes as MutableList<TypeBean>)
                  } else {
                    view.onCategoryChanged(resp.code)
                  }
                }
              })
          )
        }
      })
  }

  /**
   * Entry point for media-based template lists. It waits for checkInit when the core is not ready
   * or sessionKey2 is empty, and otherwise fetches at once.
   */
  override fun onRangeChanged(
    id: Int,
    page: Int
  ) {
    // Either condition sends the call through checkInit. Only a result of 0 continues to the
    // fetch.
    if (!isCoreReady(false) || TextUtils.isEmpty(CoreService.getInstance().accountModule.sessionKey2)) {
      CoreService.getInstance().templateModule.checkInit(
        "/material/templateCategoryList",
        object : CoreServiceModule.InitCallBack {
          override fun onResult(result: Int) {
            if (result != 0) {
              view.onCategoryChanged(result)
              return
            }
            fetchTemplateList(id, page)
          }
        })
    } else {
      fetchTemplateList(id, page)
    }
  }

  /**
   * Fetches one page of templates for a media id. On success it always hands the view false, true,
   * an empty removal list and next page 1, whatever page was requested.
   */
  private fun fetchTemplateList(
    id: Int,
    page: Int
  ) {
    val datas = ArrayList<AETemplateInfo>()
    addDisposable(
      CoreService.getInstance().templateModule.loadTemplatesByMedia(id, page)
        .map { response ->
          val entitiesList = ArrayList<AETemplateInfo>()
          if (response.isSuccess && response.datasets != null) {
            if (response.isSuccess && response.datasets != null) {
              // A missing list counts as zero entries, so the loop does not run.
              val size =
                if (response.datasets!!.list != null) response.datasets!!.list.size else 0
              for (i in 0 until size) {
                val entities = response.datasets!!.list[i]
                // With id 0, an entry is kept only when it has no pictures and, unless page is 0,
                // at least one video. With any other id every entry is kept. Example for id 0 and
                // page 2: pictureCount 0 with videoCount 1 passes, pictureCount 0 with videoCount
                // 0 is dropped, and pictureCount 3 is dropped.
                if ((id != 0 || entities.pictureCount == 0) && (entities.videoCount != 0 || page == 0 || id != 0)) {
                  val typeEntity = toInfo(entities)
                  typeEntity.cache =
                    ImageShow.getInstance().isCached(context, typeEntity.gifUrl)
                  entitiesList.add(typeEntity)
                }
              }
            }
          }
          BaseData(response.code, response.msg, entitiesList)
        }
        .compose(RxHandler.generalHandle())
        .subscribeWith(object : HttpCallback<ArrayList<AETemplateInfo>>() {
          override fun onResult(resp: BaseData<ArrayList<AETemplateInfo>>) {
            if (resp.isSuccess) {
              view.onTemplatesPaged(
                resp.datasets!!,
                false,
                true,
                ArrayList(),
                1
              )
            } else {
              view.onCategoryChanged(resp.code)
            }
          }
        })
    )
  }

  /**
   * Key of the stored category list used as the failure fallback in loadCategories. It is built
   * from the class name plus a fixed suffix, so changing either stops finding lists saved under
   * the current key.
   */
  private fun buildSortKey(): String {
    return TemplatePresenter::class.java.name + "_SORT_20201118"
  }

  /**
   * Restarts category loading from page 1. types is emptied first so reloaded pages are not
   * appended after stale entries. The type argument becomes the parent id.
   */
  override fun onError(type: Int) {
    types.clear()
    page = 1
    loadCategories(type, page)
  }

  /**
   * Copies the template into a new TemplateCache and saves it as a favorite. The mapping matches
   * toCache except that serviceId is parsed with SafeParser.toLong rather than String.toLong.
   */
  override fun onTemplateApplied(data: AETemplateInfo) {
    val cache = TemplateCache()
    cache.url = data.url
    cache.coverUrl = data.iconPath
    cache.name = data.name
    cache.width = data.coverWidth
    cache.height = data.coverHeight
    cache.videoUrl = data.videoUrl
    cache.pictureCount = data.picNum
    cache.videoCount = data.videoNum
    cache.textCount = data.textNum
    cache.payStatus = data.payStatus
    cache.sortId = data.sortId
    cache.id = SafeParser.toLong(data.serviceId)
    cache.jumpUrl = data.jumpUrl
    cache.gifCoverUrl = data.gifUrl
    cache.sortId = data.sortId
    cache.subDataType = data.dataType
    cache.authorJson = data.authorInfoJson
    CoreService.getInstance().templateModule.saveFavorite(cache)
  }

  /**
   * Flips isCollection on the passed object itself. It then adds the cache copy to the recent
   * entries when the flag became true and removes it otherwise. The copy is built before the flip,
   * and toCache does not copy isCollection, so the order does not change what is stored.
   */
  override fun onTemplateSelected(data: AETemplateInfo) {
    val templateCache = data.toCache()
    data.isCollection = !data.isCollection
    if (data.isCollection) {
      CoreService.getInstance().templateModule.addRecentCache(templateCache)
    } else {
      CoreService.getInstance().templateModule.removeCacheEntry(templateCache)
    }
  }

  /**
   * Same init gate as onRangeChanged, followed by a category page with no pinned template.
   */
  override fun onTemplateStateChanged(id: String, page: Int, isForce: Boolean, limit: Int) {
    if (!isCoreReady(false) || TextUtils.isEmpty(CoreService.getInstance().accountModule.sessionKey2)) {
      CoreService.getInstance().templateModule.checkInit(
        "/material/templateCategoryList",
        object : CoreServiceModule.InitCallBack {
          override fun onResult(result: Int) {
            if (result != 0) {
              view.onCategoryChanged(result)
              return
            }
            loadCategoryTemplates(id, page, isForce, limit, null)
          }
        })
    } else {
      loadCategoryTemplates(id, page, isForce, limit, null)
    }
  }

  /**
   * Sends feedback for the template id with the given strings and content. Whatever errCode comes
   * back, 0 included, is passed to view.onPageError.
   */
  override fun onFilesLoaded(
    id: Int,
    data: ArrayList<String>,
    content: String
  ) {
    CoreService.getInstance().templateModule.sendTemplateFeedback(
      id,
      data,
      content,
      object : ApiCallback<JsonObject>(apiRecycler) {
        override fun onResult(errCode: Int, result: JsonObject?) {
          view.onPageError(errCode)
        }
      })
  }

  /**
   * Loads one page of a category. When info is given, it is placed first in the result and any
   * entry with the same serviceId is skipped, so it appears once. Urls already present in
   * templateMap are replaced, and their earlier objects go to the view through removeData.
   */
  private fun loadCategoryTemplates(
    id: String,
    page: Int,
    isForce: Boolean,
    limit: Int,
    info: AETemplateInfo?
  ) {
    // nextPage and hasMore are written in the map step and read in the subscriber. For the same
    // emission the subscriber runs after the map, so it sees this page's values.
    var nextPage = 1
    var hasMore = false
    // Page 1 starts a fresh map, except for id "0", the detail path used by onListUpdated, which
    // keeps the entries already gathered.
    if (page == 1 && id != "0") {
      templateMap.clear()
    }
    val removeData = ArrayList<AETemplateInfo>()
    addDisposable(
      CoreService.getInstance().templateModule.loadTemplatesByCategory(id, page, limit)
        .map { response ->
          val infoList = ArrayList<AETemplateInfo>()
          if (response.isSuccess && response.datasets != null) {
            if (response.isSuccess && response.datasets != null) {
              val size =
                if (response.datasets!!.list != null) response.datasets!!.list.size else 0
              val tempMap =
                LinkedHashMap<String, AETemplateInfo>()
              for (i in 0 until size) {
                val entities = response.datasets!!.list[i]
                // Excluded ids are skipped before conversion, so they never reach templateMap or
                // the view.
                if (isExcludedType(entities.id)) continue
                val entity = toInfo(entities)
                if (info != null && info.serviceId == entity.serviceId) continue
                entity.cache =
                  ImageShow.getInstance().isCached(context, entity.gifUrl)
                // Example: page 1 held url A and page 2 returns A again. The page 1 object goes
                // into removeData, the new object replaces it, and A moves to the end of
                // templateMap's order.
                if (templateMap[entities.url] != null) {
                  templateMap[entities.url]?.let { removeData.add(it) }
                  templateMap.remove(entities.url)
                }
                // Within one page, a repeated url keeps its first position but holds the later
                // entity.
                tempMap[entities.url] = entity
              }
              templateMap.putAll(tempMap)
              if (info != null) {
                infoList.add(info)
              }
              infoList.addAll(tempMap.values)
              nextPage = response.datasets!!.nextPage
              // hasMore is true when nextPage is positive on an empty page, or when nextPage
              // equals the requested page. For example, page 3 with nextPage 3 gives true, and
              // page 3 with nextPage 4 and ten entries gives false.
              hasMore =
                if (response.datasets!!.nextPage > 0 && size == 0 || response.datasets!!.nextPage == page) true else false
            }
          }
          BaseData(response.code, response.msg, infoList)
        }
        .compose(RxHandler.generalHandle())
        .subscribeWith(object : HttpCallback<ArrayList<AETemplateInfo>>() {
          override fun onResult(resp: BaseData<ArrayList<AETemplateInfo>>) {
            if (resp.isSuccess) {
              view.onTemplatesPaged(
                resp.datasets!!,
                isForce,
                hasMore,
                removeData,
                nextPage
              )
            } else {
              view.onCategoryChanged(resp.code)
            }
          }
        })
    )
  }

  /**
   * Rebuilds the templates of a cached list type on a background task, then hands them to the view
   * on the UI thread.
   */
  override fun onRetry(type: Int) {
    // Filled only by the background call and read only in the continuation, which Bolts runs after
    // the call has finished.
    val templates = ArrayList<AETemplateInfo>()
    Task.callInBackground(
      object : Callable<Unit> {
        override fun call() {
          val list = CoreService.getInstance().templateModule.queryCachedTemplates(type)
          for (cache in list) {
            // Cached ids are converted with toInt for the same exclusion check that server ids
            // get.
            if (isExcludedType(cache.id.toInt())) continue
            val entity = cache.fromCache()
            // History entries are marked collected outright. For other types, the flag comes from
            // whether the template module holds a cache for the serviceId, which overrides the
            // flag fromCache derived from dataType.
            entity.isCollection = type == TemplateModule.TYPE_HISTORY
            if (!entity.isCollection) {
              val id = entity.serviceId
              entity.isCollection =
                id != null && CoreService.getInstance().templateModule.containsCache(
                  id.toLong()
                )
            }
            entity.cache =
              ImageShow.getInstance().isCached(context, entity.gifUrl)
            templates.add(entity)
          }
        }
      }).continueWith(Continuation<Unit, Any> {
      view.onTemplatesAppended(templates)
    }, Task.UI_THREAD_EXECUTOR)
  }

  /**
   * Requests banners with argument 2, and only when a session key exists. Error codes and empty
   * lists are ignored, so the view is told only about a non-empty list.
   */
  override fun onLoadStart() {
    if (TextUtils.isEmpty(CoreService.getInstance().accountModule.sessionKey2)) return
    ConfigService.getInstance().toolsModule.getBanners(
      2,
      object : ApiCallback<BannerEntities>(DefaultApiRecycler()) {
        override fun onResult(
          errCode: Int,
          result: BannerEntities?
        ) {
          if (errCode != 0) return
          if (result != null && result.list.size > 0) {
            // The view receives a copy of the list, not result.list itself.
            val banners = ArrayList<BannerEntities.Entities>(result.list)
            view.onBannersLoaded(banners)
          }
        }
      })
  }

  /**
   * Same init gate as onRangeChanged, leading to loadTemplatesByTag.
   */
  override fun onIndexChanged(
    id: Int,
    page: Int
  ) {
    if (!isCoreReady(false) || TextUtils.isEmpty(CoreService.getInstance().accountModule.sessionKey2)) {
      CoreService.getInstance().templateModule.checkInit(
        "/material/templateCategoryList",
        object : CoreServiceModule.InitCallBack {
          override fun onResult(result: Int) {
            if (result != 0) {
              view.onCategoryChanged(result)
              return
            }
            loadTemplatesByTag(id, page)
          }
        })
    } else {
      loadTemplatesByTag(id, page)
    }
  }

  /**
   * Loads a page through loadTemplatesByAuthor without filtering. The boolean passed after the
   * list is true only for page 1, and hasMore follows the same rule as in loadCategoryTemplates.
   */
  private fun loadTemplatesByTag(
    id: Int,
    page: Int
  ) {
    var nextPage = 1
    var hasMore = false
    addDisposable(
      CoreService.getInstance().templateModule.loadTemplatesByAuthor(id, page)
        .map { response ->
          val entitiesList = ArrayList<AETemplateInfo>()
          if (response.isSuccess && response.datasets != null) {
            if (response.isSuccess && response.datasets != null) {
              val size =
                if (response.datasets!!.list != null) response.datasets!!.list.size else 0
              for (i in 0 until size) {
                val entities = response.datasets!!.list[i]
                val typeEntity =
                  toInfo(entities)
                typeEntity.cache =
                  ImageShow.getInstance().isCached(context, typeEntity.gifUrl)
                entitiesList.add(typeEntity)
              }
              nextPage = response.datasets!!.nextPage
              hasMore =
                if (response.datasets!!.nextPage > 0 && size == 0 || response.datasets!!.nextPage == page) true else false
            }
          }
          BaseData(
            response.code,
            response.msg,
            entitiesList
          )
        }
        .compose(RxHandler.generalHandle())
        .subscribeWith(object : HttpCallback<ArrayList<AETemplateInfo>>() {
          override fun onResult(resp: BaseData<ArrayList<AETemplateInfo>>) {
            if (resp.isSuccess) {
              view.onTemplatesPaged(
                resp.datasets!!,
                page == 1,
                hasMore,
                ArrayList(),
                nextPage
              )
            } else {
              view.onCategoryChanged(resp.code)
            }
          }
        })
    )
  }

  /**
   * Loads the details of one template. Without forceRefresh, an empty result is paged to the view
   * with TemplateModule.TYPE_MEDIA in the next-page position. A found template is instead pinned
   * first on page 1 of category "0" through loadCategoryTemplates. With forceRefresh, the result
   * goes to onTemplatesLoaded.
   */
  override fun onListUpdated(
    id: Int,
    forceRefresh: Boolean,
    load: Boolean
  ) {
    addDisposable(
      CoreService.getInstance().templateModule.loadTemplateDetails2(id)
        .map { response ->
          val templates = ArrayList<AETemplateInfo>()
          if (response.isSuccess && response.datasets != null) {
            if (response.isSuccess && response.datasets != null && response.datasets!!.entities != null) {
              val entity = toInfo(response.datasets!!.entities)
              templates.add(entity)
              // A template already cached locally is rewritten inside the map step, so the stored
              // copy is updated before the view sees the result.
              if (forceRefresh && CoreService.getInstance().templateModule.containsCache(
                  entity.serviceId.toLong()
                )
              ) {
                updateTemplateCache(entity)
              }
            }
          }
          BaseData(
            response.code,
            response.msg,
            templates
          )
        }
        .compose(RxHandler.generalHandle())
        .subscribeWith(object : HttpCallback<ArrayList<AETemplateInfo>>() {
          override fun onResult(resp: BaseData<ArrayList<AETemplateInfo>>) {
            if (resp.isSuccess) {
              if (!forceRefresh) {
                if (resp.datasets!!.isEmpty()) {
                  view.onTemplatesPaged(
                    resp.datasets!!,
                    true,
                    true,
                    ArrayList(),
                    TemplateModule.TYPE_MEDIA
                  )
                } else {
                  // Limit 1 and isForce false. Passing info makes the detailed template the first
                  // item and keeps it from appearing twice.
                  loadCategoryTemplates(
                    "0",
                    1,
                    false,
                    1,
                    resp.datasets!![0]
                  )
                }
              } else {
                view.onTemplatesLoaded(resp.datasets!!)
              }
            } else {
              view.onCategoryChanged(resp.code)
            }
          }
        })
    )
  }

  /**
   * Overwrites the stored cache entry with the template's current fields. onListUpdated calls it
   * on its forceRefresh path.
   */
  fun updateTemplateCache(data: AETemplateInfo) {
    val templateCache = data.toCache()
    CoreService.getInstance().templateModule.saveCache(templateCache)
  }

  /**
   * After the base setup, binds a tools-module listener so that each start event refreshes the
   * view.
   */
  override fun onCreate() {
    super.onCreate()
    ConfigService.getInstance().toolsModule.let {
      bindBuss(it, object : ToolsJNISimpleListener() {
        override fun onStart() {
          super.onStart()
          view.onRefreshed()
        }
      })
    }
  }

  /**
   * A null id returns false without querying the template module. A non-numeric id makes toLong
   * throw NumberFormatException.
   */
  override fun isLocalExists(id: String?): Boolean {
    return id != null && CoreService.getInstance().templateModule.containsCache(id.toLong())
  }

  companion object {
    /**
     * Converts a server entity into AETemplateInfo and is exposed as a static method to Java. The
     * cover ratio is width divided by height in float, so 720 by 1280 gives 0.5625, and a height
     * of 0 yields Infinity or NaN instead of an exception. The collected flag is looked up in the
     * template module's cache by numeric id.
     */
    @JvmStatic
    fun toInfo(entities: TemplateEntities.Entities): AETemplateInfo {
      val info = AETemplateInfo()
      info.url = entities.url
      info.iconPath = entities.icon
      info.name = entities.name
      val width = entities.width
      val height = entities.height
      info.setCoverAsp(width.toFloat() / height, width, height)
      info.videoUrl = entities.videoUrl
      info.setMediaNum(entities.pictureCount, entities.textCount, entities.videoCount)
      info.payStatus = entities.payStatus
      info.sortId = entities.sortId
      info.serviceId = entities.id.toString()
      info.jumpUrl = entities.jumpUrl
      info.gifUrl = entities.gifCoverUrl
      info.dataType = entities.dataType
      info.isCollection = info.serviceId?.toLong()?.let {
        CoreService.getInstance()
          .templateModule.containsCache(it)
      } ?: false
      info.authorInfo = entities.authorInfo
      info.aiFlag = entities.aiFlag
      info.aiNumber = entities.aiNumber
      return info
    }
  }

  /**
   * Maps display fields back to storage fields. The id is the numeric serviceId, or null when
   * serviceId is null. isCollection, aiFlag and aiNumber are not copied.
   */
  private fun AETemplateInfo.toCache(): TemplateCache {
    val cache = TemplateCache()
    cache.url = url
    cache.coverUrl = iconPath
    cache.name = name
    cache.width = coverWidth
    cache.height = coverHeight
    cache.videoUrl = videoUrl
    cache.pictureCount = picNum
    cache.videoCount = videoNum
    cache.textCount = textNum
    cache.payStatus = payStatus
    cache.sortId = sortId
    cache.id = serviceId?.toLong()
    cache.jumpUrl = jumpUrl
    cache.gifCoverUrl = gifUrl
    cache.sortId = sortId
    cache.subDataType = dataType
    cache.authorJson = authorInfoJson
    return cache
  }

  /**
   * Inverse of toCache, used by onRetry. isCollection becomes true only when dataType equals
   * TemplateModule.TYPE_HISTORY, and the ai fields are read back from the cache.
   */
  fun TemplateCache.fromCache(): AETemplateInfo {
    val info = AETemplateInfo()
    info.url = url
    info.iconPath = coverUrl
    info.name = name
    // Same width-over-height ratio as toInfo, with the same result for a zero height.
    info.setCoverAsp(width.toFloat() / height, width, height)
    info.videoUrl = videoUrl
    info.setMediaNum(pictureCount, textCount, videoCount)
    info.payStatus = payStatus
    info.sortId = sortId
    info.serviceId = id.toString()
    info.jumpUrl = jumpUrl
    info.gifUrl = gifCoverUrl
    info.dataType = subDataType
    info.authorInfoJson = authorJson
    info.isCollection = dataType != null && dataType == TemplateModule.TYPE_HISTORY
    info.aiFlag = aiFlag
    info.aiNumber = aiNumber
    return info
  }

  // Template ids that are never listed.
  private fun isExcludedType(type: Int): Boolean {
    // The array is built on every call. indexOf returns -1 when the id is absent, so only listed
    // ids match.
    val excludeTypes = intArrayOf(513)
    return excludeTypes.indexOf(type) != -1
  }
}
