/*
 * Loads one page of library materials for a sort id. It first waits for the material module's init
 * check, then fetches the page, turns each entry into a MaterialDBInfo merged with any cached
 * local path, and reports the list to the view. The map step fills mList and nextPage, and the
 * subscriber reads both afterwards, so it depends on map having run first. The subscription is
 * registered with addDisposable.
 */
package app.material.presenter

import android.util.ArrayMap
import app.media.FileCheckUtils
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.MaterialEntities
import com.cylerix.core.dao.model.MaterialDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import l.d.n.material.view.MaterialLibraryView

class LibraryPresenter(private var view: MaterialLibraryView.LibraryViewCallback) : DisposableLifecycleDelegate(),
    MaterialLibraryView {
    //获取素材列表
    override fun loadMaterialLibrary(currentPage: Int, sortId: Int) {
        //检查素材模块初始化
        CoreService.getInstance().materialModule.checkInit("/material/v1/materialLibraryList"
            , object : CoreServiceModule.InitCallBack {
                override fun onResult(it: Int) {
                    //初始化失败
                    if (it != 0) {
                        // An init failure reports the init code with the requested page, and no
                        // fetch is made.
                        view.showLoadError(it, currentPage)
                    } else {
                        // Created anew on every successful init result and shared by the map step
                        // and the subscriber below.
                        val mList = ArrayList<MaterialDBInfo>()
                        var nextPage = 0
                        //订阅网络请求
                        addDisposable(
                            //分页获取素材
                            CoreService.getInstance().materialModule.fetchMaterial(currentPage, sortId)
                                .map {
                                    //网络请求成功且有数据 进入素材加载流程
                                    if (it.isSuccess && it.datasets != null) {
                                        //获取保存素材原始信息数据库
                                        val map = CoreService.getInstance().materialModule.mapMaterialDbInfos(
                                            sortId.toString()
                                        )
                                        //向集合中添加同步数据
                                        appendMaterials(it, map, mList, sortId)
                                        //设定nextPage
                                        nextPage = if (
                                            (it.datasets.nextPage > 0 && it.datasets.list.isEmpty())
                                            || it.datasets.nextPage == currentPage
                                        ) {
                                            // Example with currentPage 2: server nextPage 3 with
                                            // ten items gives 3. Server nextPage 3 with an empty
                                            // list, or server nextPage 2, keeps 2, which the view
                                            // later reads as the last page.
                                            currentPage
                                        } else {
                                            it.datasets.nextPage
                                        }

                                        // The response code and message are kept, but the payload
                                        // becomes mList, so the subscriber sees the built list.
                                        BaseData(it.code, it.msg, mList)
                                    } else {
                                        //网络请求失败 设置默认参数
                                        nextPage = currentPage
                                        //还是返回一个空表 页面刷新都用这个接口
                                        BaseData(it.code, it.msg, mList)

                                    }
                                }
                                .compose(RxHandler.generalHandle())
                                .subscribeWith(object : HttpCallback<ArrayList<MaterialDBInfo>>() {
                                    // showMaterials gets the same mList that map filled. The
                                    // first-page flag is currentPage == 1, and the last-page flag
                                    // is nextPage == currentPage.
                                    override fun onResult(resp: BaseData<ArrayList<MaterialDBInfo>>) {
                                        if (resp.isSuccess) {
                                            //返回mList回调当前界面 根据当前页面和目标页面判断下一步逻辑
                                            view.showMaterials(
                                                mList,
                                                currentPage == 1,
                                                nextPage == currentPage,
                                                nextPage
                                            )

                                        } else {
                                            // After map's failure branch, nextPage here equals
                                            // currentPage.
                                            view.showLoadError(resp.code, nextPage)
                                        }
                                    }
                                })

                        )
                    }
                }
            })
    }

    /**
     * Appends one MaterialDBInfo per response entry, in response order, each tagged with sortId.
     * The key into map is the URL's hashCode widened to Long, the same value stored in
     * dbInfo.index, so the lookup and the delete use one key.
     */
    private fun appendMaterials(
        it: BaseData<MaterialEntities>,
        map: ArrayMap<Long, MaterialDBInfo>,
        materialArray: ArrayList<MaterialDBInfo>, sortId: Int
    ) {
        //开始遍历
        it.datasets.list.forEach {
            //以URL的hashCode作为数据库中的索引
            val index = it.url.hashCode().toLong()
            //构建数据库对象
            val dbInfo = MaterialDBInfo().also { dbInfo ->
                //从URL中取出index 获取唯一编号

                dbInfo.url = it.url                     //网络地址
                dbInfo.icon = it.coverUrl               //封面地址
                dbInfo.coverWidth = it.coverWidth       //宽
                dbInfo.coverHeight = it.coverHeight     //高
                dbInfo.payStatus = it.payStatus         //是否收费
                dbInfo.isVideo = it.isVideo             //是否为视频
                dbInfo.index = dbInfo.url.hashCode().toLong()  //获取index
                dbInfo.times = it.times                 //视频时长
                dbInfo.sortId = sortId.toString()       //sortId
                dbInfo.serviceId = it.id                //服务端id
            }

            //查找数据库中的缓存记录
            map[index]?.apply {                                 //存在
                // Here path is the cached record's path. A valid path is copied onto the new
                // object; otherwise the stale record is deleted and the entry is still added
                // without a path.
                if (FileCheckUtils.isValidPath(path)) {         //缓存路径是否有效
                    dbInfo.path = path                          //添加路径
                } else {                                        //删除记录
                    CoreService.getInstance().materialModule.deleteMaterialDbInfo(dbInfo.index)
                }

            }
            //向集合中添加对象
            materialArray.add(dbInfo)

        }
    }
}
