/*
 * Fetches transition categories and paged transition lists through the core service, sends the
 * results to a TransitionViewCallback, and downloads single transitions to local files. Each load
 * goes from loadCategories or loadTransitions, through an init check, to an Rx request registered
 * with addDisposable. Failed requests fall back to the list saved in ConfigMng or to the rows
 * stored in the database. Paged lists are requested page after page, and the database rows are
 * gathered in one list that replaces the sort's stored rows once the last page arrives. Downloads
 * are tracked in a map keyed by list index, so repeats are skipped and onDestroy can cancel any
 * still running.
 */
package app.transition.presenter

import android.text.TextUtils
import android.util.ArrayMap
import app.download.OkHttpToolkit
import app.download.OkHttpToolkit.DownloadRequest
import app.download.OkHttpToolkit.SimpleDownloadListener
import app.editor.log.UiLogger
import app.media.MediaFileUtils
import app.media.PathUtils
import app.share.ShareUtils
import app.transition.view.TransitionView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.R
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.SortEntities
import com.cylerix.core.api.entities.TransitionEntities
import com.cylerix.core.dao.model.TransitionDBInfo
import com.cylerix.core.models.type.TransitionType
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.utils.ConfigMng
import app.editor.log.Md5Utils2
import com.cylerix.core.utils.Unzip
import com.cylerix.model.ISortApi
import com.cylerix.model.TransitionInfo
import io.reactivex.functions.Function
import java.io.File
import java.io.IOException

class TransitionPresenter(val view: TransitionView.TransitionViewCallback) :
    DisposableLifecycleDelegate(), TransitionView {

    /**
     * Holds the pending downloads, keyed by the list index passed to onTransitionDownload. An
     * entry is removed when its download finishes or fails, and all remaining entries are
     * cancelled in onDestroy.
     */
    private var downloads: HashMap<Long, DownloadRequest<Void>> = HashMap()

    override fun onTransitionDownload(index: Int, transitionInfo: TransitionInfo) {
        if (downloads == null) {
            downloads = HashMap()
        }

        // A second request for the same index while the first is still running is logged and
        // dropped, so the view gets at most one progress stream per index.
        if (downloads.containsKey(index.toLong())) {
            UiLogger.logError("download ${transitionInfo.url}  is mMapDown")
            return
        }

        val downloadRequest = DownloadRequest<Void>()
        downloadRequest.url = transitionInfo.url
        downloadRequest.target = File(buildLocalFilePath(transitionInfo))
        // The url also serves as the task id, which onDestroy passes to OkHttpToolkit.cancel. The
        // size field carries the list index, so the callbacks can find the map entry and report
        // the position.
        downloadRequest.taskId = transitionInfo.url
        downloadRequest.size = index.toLong()
        OkHttpToolkit.download(downloadRequest, object : SimpleDownloadListener<Void>() {

            override fun onProgress(
                downloadRequest: DownloadRequest<Void>,
                total: Long,
                offset: Long,
                downloaded: Long
            ) {
                // Gives the percentage done as an integer; for example, 512 of 2048 bytes gives
                // 25. With a total of 0, the float division yields NaN or Infinity, which toInt
                // turns into 0 or Int.MAX_VALUE.
                view.onDownloadProgress(
                    transitionInfo.sortId,
                    index,
                    (downloaded * 1F / total * 100).toInt()
                )
            }

            override fun onFinished(
                downloadRequest: DownloadRequest<Void>,
                success: Boolean,
                error: Throwable?,
                isCancelled: Boolean
            ) {
                if (success) {
                    var absolutePath = downloadRequest.target.absolutePath
                    transitionInfo ?: return

                    // The entry is removed before unpacking, so a later request for this index is
                    // accepted even if unpacking fails.
                    downloads.remove(downloadRequest.size)

                    //process zip
                    transitionInfo.file?.let {
                        // A file value that contains zip in any case, such as "pack.ZIP", marks an
                        // archive. The archive is unpacked into a folder named after the hash code
                        // of the downloaded path, and the path Unzip.unzipFile returns replaces
                        // absolutePath.
                        if (it.toLowerCase().contains("zip".toLowerCase())) {
                            try {
                                val targetPath =
                                    File(PathUtils.getUnzipDir(), "${absolutePath.hashCode()}").absolutePath
                                // If unpacking throws, the error is reported and no path is
                                // stored.
                                absolutePath = Unzip.unzipFile(File(absolutePath), targetPath, true)
                            } catch (ex: IOException) {
                                ex.printStackTrace()
                                view.onDownloadError(
                                    downloadRequest.size,
                                    R.string.index_txt_error5
                                )
                                return
                            }
                        }
                    }
                    // The path is saved in the database under the url's hash code. toDbInfo writes
                    // the same key as index, so later list loads find the path and keep it as
                    // localPath.
                    transitionInfo.localPath = absolutePath
                    CoreService.getInstance().transitionModule.updateLocalPath(
                        transitionInfo.url.hashCode(),
                        absolutePath
                    )
                    view.onTransitionDownloaded(downloadRequest.size.toInt(), transitionInfo)
                    return
                }
                // Cancelled and failed downloads are handled the same way: the entry is removed so
                // the index can be requested again, and the view gets the same error string
                // resource.
                if (isCancelled) {
                    downloads?.remove(downloadRequest.size)
                    view.onDownloadError(
                        downloadRequest.size,
                        R.string.index_txt_error5
                    )
                } else {
                    downloads?.remove(downloadRequest.size)
                    view.onDownloadError(
                        downloadRequest.size,
                        R.string.index_txt_error5
                    )
                }
            }
        })
        downloads.put(index.toLong(), downloadRequest)
    }

    /**
     * Builds the target path from the transition directory, a slash, Md5Utils2.md5String of the
     * url, and ".zip" if file contains zip in any case or ".jpg" otherwise. Returns an empty
     * string if the info is null or its file is empty.
     */
    private fun buildLocalFilePath(transitionInfo: TransitionInfo?): String {
        return if (transitionInfo != null && !TextUtils.isEmpty(transitionInfo.file)) {
            PathUtils.getTransitionDir() + "/" + Md5Utils2.md5String(transitionInfo.url) + if (transitionInfo.file.toLowerCase()
                    .contains("zip".toLowerCase())
            ) ".zip" else ".jpg"
        } else ""
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each download still in the map is cancelled by its task id before the map is cleared.
        if (downloads != null && downloads.size > 0) {
            for ((_, value) in downloads) {
                OkHttpToolkit.cancel(value.taskId)
            }
            downloads.clear()
        }
    }

    /**
     * The category list is requested only when checkInit reports 0; any other result is passed to
     * the view as the error code.
     */
    override fun loadCategories() {
        ConfigService.getInstance().toolsModule.checkInit(
            "/material/transitionCategoryList",
            object : CoreServiceModule.InitCallBack {
                override fun onResult(result: Int) {
                    if (result == 0) {
                        requestCategories()
                    } else {
                        view.onError(result)
                    }
                }
            })
    }

    /**
     * Runs the same init check as loadCategories, but for the transition list. Page and type are
     * passed on so that page 1 of type 1 can show the built-in transitions first.
     */
    override fun loadTransitions(sortApi: ISortApi, page: Int, type: Int) {
        ConfigService.getInstance().toolsModule.checkInit(
            "/material/v2/transitionList",
            object : CoreServiceModule.InitCallBack {
                override fun onResult(result: Int) {
                    if (result == 0) {
                        loadTransitionList(page, type, sortApi)
                    } else {
                        view.onError(result)
                    }
                }
            })
    }

    private fun requestCategories() {
        addDisposable(
            CoreService.getInstance().transitionModule.getSortList()
                .map(SortListMapper)
                .compose(RxHandler.generalHandle())
                .subscribeWith(object : HttpCallback<List<ISortApi>>() {
                    override fun onResult(resp: BaseData<List<ISortApi>>) {
                        // the sorts are cached under this callback's class name
                        val cacheKey = "${javaClass.name}_SORT_20201118"
                        // On success, the list is shown and saved under the cache key. On failure,
                        // the last saved list, if there is one, is shown first and the error code
                        // is reported after it.
                        if (resp.isSuccess) {
                            view.onSortsLoaded(resp.datasets)
                            ConfigMng.getInstance().putList(cacheKey, resp.datasets)
                            ConfigMng.getInstance().commit()
                        } else {
                            ConfigMng.getInstance()
                                .getList(cacheKey, Array<ISortApi>::class.java)
                                ?.let {
                                    view.onSortsLoaded(it)
                                }
                            view.onError(resp.code)
                        }
                    }
                })
        )
    }

    /**
     * Requests one page for the sort and converts it in the map step. One dbList is shared by
     * every page of a single load, so the rows of all pages are saved together when the last page
     * arrives.
     */
    private fun requestTransitions(
        sortApi: ISortApi,
        page: Int,
        dbList: ArrayList<TransitionDBInfo>,
        callback: HttpCallback<List<TransitionInfo>>
    ) {
        addDisposable(
            CoreService.getInstance().transitionModule.loadTransitionList2(sortApi.id, page)
                .map(object : Function<BaseData<TransitionEntities>, BaseData<List<TransitionInfo>>> {

                    override fun apply(resp: BaseData<TransitionEntities>): BaseData<List<TransitionInfo>> {
                        val list = ArrayList<TransitionInfo>()
                        if (resp.isSuccess && resp.datasets != null) {
                            if (resp.isSuccess && resp.datasets != null) {
                                // The sort's cached rows, keyed by url hash code, let
                                // toTransitionInfos keep the paths of files already on disk.
                                val dbTransitions =
                                    CoreService.getInstance().transitionModule.getIndexMapBySortId(sortApi.id)
                                //convert the response, keeping cached local paths
                                val changed = toTransitionInfos(resp, sortApi, dbTransitions, dbList)
                                //if has next page request again
                                return if (resp.datasets.nextPage > 0 && resp.datasets.list.size == 0
                                    || resp.datasets.nextPage == page) {
                                    //replace the cached rows of this sort
                                    CoreService.getInstance().transitionModule.deleteBySortId(sortApi.id)
                                    // Reached when the server returns a positive nextPage with an
                                    // empty list, or a nextPage equal to the page just fetched
                                    // (for example, page 2 answering nextPage 2); && binds tighter
                                    // than ||. The gathered dbList then replaces the sort's stored
                                    // rows, right after the delete above.
                                    CoreService.getInstance().transitionModule.saveTransitions(sortApi.id, dbList)
                                    BaseData(resp.code, resp.msg, changed)
                                } else {
                                    // Otherwise the next page is fetched with the same dbList and
                                    // a callback whose flag is false, while this page's items go
                                    // to the current callback at once. For example, page 1 with
                                    // nextPage 2 and 20 items shows those 20 and starts page 2.
                                    requestTransitions(
                                        sortApi,
                                        resp.datasets.nextPage,
                                        dbList,
                                        newTransitionCallback(false, sortApi)
                                    )
                                    BaseData(resp.code, resp.msg, changed)
                                }
                            }
                        }
                        // Any response that is not successful, or has no data, maps to an empty
                        // list that keeps the response code and message.
                        return BaseData(resp.code, resp.msg, list)
                    }
                })
                .compose(RxHandler.generalHandle())
                .subscribeWith(callback)
        )
    }

    /**
     * categoryId is true only for the first list delivered for page 1: the built-in list when page
     * 1 of type 1 shows it, otherwise the first network page.
     */
    private fun loadTransitionList(page: Int, type: Int, sortApi: ISortApi) {
        val dbList = ArrayList<TransitionDBInfo>()
        var categoryId = page == 1
        //first page of type 1 shows the built-in transitions before the request
        if (page == 1 && type == 1) {
            // Low-memory devices get static png icons instead of animated gifs. Both branches add
            // the same seven built-in types in the same order.
            val showGif = !ShareUtils.isLowMemoryDevice(fallbackContext)
            val list = ArrayList<TransitionInfo>()
            //默认转场
            if (showGif) {
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_OVERLAP,
                        context.getString(R.string.transition_txt_transition7),
                        "file:///android_asset/transition/基础/Icon/折叠.gif"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_BLINK_BLACK,
                        context.getString(R.string.transition_txt_transition5),
                        "file:///android_asset/transition/基础/Icon/黑.gif"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_BLINK_WHITE,
                        context.getString(R.string.transition_txt_transition6),
                        "file:///android_asset/transition/基础/Icon/白.gif"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_UP,
                        context.getString(R.string.transition_txt_transition1),
                        "file:///android_asset/transition/基础/Icon/向上.gif"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_DOWN,
                        context.getString(R.string.transition_txt_transition2),
                        "file:///android_asset/transition/基础/Icon/向下.gif"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_LEFT,
                        context.getString(R.string.transition_txt_transition3),
                        "file:///android_asset/transition/基础/Icon/向左.gif"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_RIGHT,
                        context.getString(R.string.transition_txt_transition4),
                        "file:///android_asset/transition/基础/Icon/向右.gif"
                    )
                )

            } else {
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_OVERLAP,
                        context.getString(R.string.transition_txt_transition7),
                        "file:///android_asset/transition/基础/Icon/折叠.png"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_BLINK_BLACK,
                        context.getString(R.string.transition_txt_transition5),
                        "file:///android_asset/transition/基础/Icon/黑.png"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_BLINK_WHITE,
                        context.getString(R.string.transition_txt_transition6),
                        "file:///android_asset/transition/基础/Icon/白.png"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_UP,
                        context.getString(R.string.transition_txt_transition1),
                        "file:///android_asset/transition/基础/Icon/向上.png"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_DOWN,
                        context.getString(R.string.transition_txt_transition2),
                        "file:///android_asset/transition/基础/Icon/向下.png"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_LEFT,
                        context.getString(R.string.transition_txt_transition3),
                        "file:///android_asset/transition/基础/Icon/向左.png"
                    )
                )
                list.add(
                    TransitionInfo(
                        TransitionType.TRANSITION_TO_RIGHT,
                        context.getString(R.string.transition_txt_transition4),
                        "file:///android_asset/transition/基础/Icon/向右.png"
                    )
                )
            }

            // The built-in transitions are shown before the network request starts. The flag is
            // then cleared, so the network page is delivered with false.
            view.onTransitionsLoaded(list, categoryId)
            categoryId = false
        }
        requestTransitions(sortApi, page, dbList, newTransitionCallback(categoryId, sortApi))
    }

    /**
     * Builds the callback for one page. On success it delivers the page's items. On failure it
     * delivers the sort's rows from the database, converted by fromDbInfos, and then reports the
     * error code.
     */
    private fun newTransitionCallback(
        categoryId: Boolean,
        sortApi: ISortApi
    ): HttpCallback<List<TransitionInfo>> {
        return object : HttpCallback<List<TransitionInfo>>() {
            override fun onResult(resp: BaseData<List<TransitionInfo>>) {

                if (resp.isSuccess) {
                    view.onTransitionsLoaded(resp.datasets, categoryId)
                    return
                }
                val fromDbInfos = fromDbInfos(
                    sortApi,
                    CoreService.getInstance().transitionModule.listBySortId(sortApi.id)
                )
                view.onTransitionsLoaded(fromDbInfos, categoryId)
                view.onError(resp.code)
            }
        }
    }

    /**
     * Converts each entity of the response, in order, into a TransitionInfo stamped with the
     * current time. For each one it also appends a matching database row to updateList.
     */
    private fun toTransitionInfos(
        data: BaseData<TransitionEntities>,
        sortApi: ISortApi,
        dbList: ArrayMap<Long, TransitionDBInfo>,
        updateList: ArrayList<TransitionDBInfo>
    ): ArrayList<TransitionInfo> {
        val list = ArrayList<TransitionInfo>()
        for (entities in data.datasets.list) {
            val id = entities.url.hashCode().toLong()
            val transitionInfo = TransitionInfo(
                entities.url,
                entities.icon,
                entities.name,
                null,
                System.currentTimeMillis(),
                entities.configType
            )
            transitionInfo.staticCover = entities.staticIcon
            transitionInfo.sortId = sortApi.id
            transitionInfo.contentId = entities.id
            transitionInfo.payStatus = entities.payStatus
            // Rows are looked up by the url's hash code. A cached path is kept only when
            // MediaFileUtils.isValidPath accepts it; otherwise the new row stores null, so an
            // invalid path is dropped.
            val dbInfo = dbList[id]
            if (dbInfo != null && MediaFileUtils.isValidPath(dbInfo.localPath)) {
                transitionInfo.localPath = dbInfo.localPath
                updateList.add(toDbInfo(sortApi, entities, transitionInfo.localPath))
            } else {
                updateList.add(toDbInfo(sortApi, entities, null))
            }
            list.add(transitionInfo)
        }
        return list
    }

    private fun toDbInfo(
        sortApi: ISortApi,
        entities: TransitionEntities.Entities,
        mLocalPath: String?
    ): TransitionDBInfo {
        // isDownLoaded is null when there is no path, true for a non-empty path, and false for an
        // empty one.
        return TransitionDBInfo().also { dbInfo ->
            dbInfo.isDownLoaded = mLocalPath?.isNotEmpty()
            dbInfo.icon = entities.icon
            // index uses the same url hash code as the lookup in toTransitionInfos and the key
            // passed to updateLocalPath.
            dbInfo.index = entities.url.hashCode().toLong()
            dbInfo.localPath = mLocalPath
            dbInfo.name = entities.name
            dbInfo.sortId = sortApi.id
            dbInfo.url = entities.url
            dbInfo.sortType = sortApi.type
            dbInfo.configType = entities.configType
            dbInfo.payStatus = entities.payStatus
            dbInfo.staticIcon = entities.staticIcon
        }
    }

    /**
     * Rebuilds items from the stored rows for the fallback after a failed request. The path given
     * to the constructor is replaced with null when isValidPath rejects it.
     */
    private fun fromDbInfos(
        sortApi: ISortApi,
        list: List<TransitionDBInfo>
    ): ArrayList<TransitionInfo> {
        val list2 = ArrayList<TransitionInfo>()
        for (dbInfo in list) {
            val transitionInfo = TransitionInfo(
                dbInfo.url, dbInfo.icon, dbInfo.name, dbInfo.localPath, System.currentTimeMillis(),
                dbInfo.configType
            )
            transitionInfo.staticCover = dbInfo.staticIcon
            transitionInfo.sortId = sortApi.id
            transitionInfo.payStatus = dbInfo.getPayStatus()
            if (MediaFileUtils.isValidPath(dbInfo.localPath)) {
                transitionInfo.localPath = dbInfo.localPath
            } else {
                transitionInfo.localPath = null
            }
            list2.add(transitionInfo)
        }
        return list2
    }

    /**
     * Maps the sort response to ISortApi items. A failed response, or one with no data, gives an
     * empty list with the response code and message.
     */
    object SortListMapper : Function<BaseData<SortEntities>, BaseData<List<ISortApi>>> {
        override fun apply(resp: BaseData<SortEntities>): BaseData<List<ISortApi>> {
            val list = ArrayList<ISortApi>()
            if (resp.isSuccess && resp.datasets != null) {
                for (entities in resp.datasets.list) {
                    // VIP sorts get status 2, a pay status of 2 becomes 1
                    val type = when {
                        // The cases are checked in order, so a VIP sort gets 2 whatever its pay
                        // status. For example, isVip 0 with payStatus 2 gives 1, and payStatus 0
                        // or 1 passes through unchanged.
                        entities.isVip == 1 -> 2
                        entities.payStatus == 2 -> 1
                        else -> entities.payStatus
                    }
                    // The computed value is the constructor's third argument, while the type field
                    // is set separately from the entity's type.
                    val sortApi = ISortApi(entities.id, entities.name, type)
                    sortApi.type = entities.type
                    list.add(sortApi)
                }
            }
            return BaseData(resp.code, resp.msg, list)
        }
    }
}
