/*
 * Prepares the material picker. It reads every file group and the materials listed for 0, hands
 * group header rows and the groups' materials to the view, and later merges header rows (type 1)
 * with material rows (type 2) so each header is followed by its own materials. Rows whose files
 * have vanished can be flagged before display.
 */
package app.material.presenter

import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.module.CoreService
import com.cylerix.model.ImageDateItem
import l.d.n.material.view.MaterialSelectView
import java.io.File

class SelectPresenter(private var view: MaterialSelectView.SelectViewCallback) : DisposableLifecycleDelegate(), MaterialSelectView {

    override fun loadSelectedFiles(selectPathList: List<String>) {
        //获取图片文件分组列表数据
        val list = CoreService.getInstance().materialModule.listFileGroups()
        //获取已添加的照片列表数据
        val listMyMaterialInfos = CoreService.getInstance().materialModule.listMyMaterialInfos(0)
        //通知刷新界面
        showSelectedFiles(selectPathList, list, listMyMaterialInfos)
    }

    override fun deleteMaterial(id: Long) {
        CoreService.getInstance().materialModule.deleteMyMaterialInfo(id)
    }

    /**
     * Walks list from the end so inserting after index i never shifts headers still to be
     * processed. Each header with a non-zero fileId gets its matching list2 rows inserted right
     * after it, in list2 order, and its count set to the matches not marked deleted. Example:
     * [A(5), B(7)] with [x(5), y(7), z(5, deleted)] becomes [A, x, z, B, y], with A.count 1 and
     * B.count 1. The list is changed in place and returned.
     */
    override fun attachMaterialsToItems(list: ArrayList<ImageDateItem>, list2: ArrayList<ImageDateItem>): ArrayList<ImageDateItem> {
        if (list.isNullOrEmpty().not()) {
            //遍历list
            for (i in list.size - 1 downTo 0) {
                //不是根Item生成
                if (list[i].fileId != 0L) {
                    //记录同一分组图片个数
                    var materialCount = 0
                    var insertIndex = i
                    for (item in list2) {
                        if (list[i].fileId == item.fileId) {
                            //将素材添加到该分组下
                            list.add(++insertIndex, item)
                            //统计未删除的素材
                            if (item.isDel.not()) {
                                materialCount++
                            }
                        }

                    }
                    //设置分组View中该分组下图片素材个数
                    list[i].count = materialCount
                }
            }
        }
        return list
    }

    /**
     * Flags type 2 rows whose non-null data path no longer exists as deleted and clears their
     * imageItem; returns whether any row changed.
     */
    override fun clearMissingImages(itemList: ArrayList<ImageDateItem>): Boolean {
        val isNotEmpty = itemList.isEmpty().not()
        var isClear = false
        if (isNotEmpty) {
            itemList.forEach {
                if (it.type == 2) {
                    val iImage = it.imageItem?.image
                    val dataPath = iImage?.dataPath
                    if (dataPath != null) {
                        val file = File(dataPath)
                        if (file.exists().not()) {
                            it.isDel = true
                            it.imageItem = null
                            isClear = true
                        }
                    }
                }
            }

        }
        return isClear
    }

    /**
     * Type 1 rows become headers and type 2 rows become materials; other types are dropped. An
     * empty input is returned as is.
     */
    override fun filterPhotoItems(list: ArrayList<ImageDateItem>): ArrayList<ImageDateItem> {
        var result = list
        if (list.isNullOrEmpty().not()) {
            val phoneArray = ArrayList<ImageDateItem>()
            val myMaterialArray = ArrayList<ImageDateItem>()
            list.forEach {
                when (it.type) {
                    1 -> {
                        phoneArray.add(it)
                    }
                    2 -> {
                        myMaterialArray.add(it)
                    }
                }
            }
            result = attachMaterialsToItems(phoneArray, myMaterialArray)
        }
        return result
    }

    private fun filterByGroupId(fileGroupId: Long, materials: List<MyMaterialInfo>): List<MyMaterialInfo> {
        val list = ArrayList<MyMaterialInfo>()
        if (materials.isEmpty().not()) {
            materials.forEach {
                if (it?.fileGroupId == fileGroupId) {
                    list.add(it)
                }
            }
        }

        return list

    }

    /**
     * Builds one type 1 header per group, labelled with the group name and carrying its id in
     * fileId. Materials of groups not in fileInfos are dropped, and with no groups the view is not
     * called.
     */
    private fun showSelectedFiles(selectPathList: List<String>, fileInfos: List<FileGroupInfo>, myMaterials: List<MyMaterialInfo>) {
        val mFilePhotoItems = ArrayList<ImageDateItem>()
        val mFileMaterialsItems = ArrayList<MyMaterialInfo>()
        if (fileInfos.isNullOrEmpty().not()) {
            // 遍历文件夹
            fileInfos.forEach {
                // 创建ImageDateItem数据类
                val mItem = ImageDateItem()
                // 设置初始值
                mItem.date = it.fileName //文件名
                mItem.type = 1 //视图类型
                mItem.fileId = it.fileGroupId //分组图片
                // 添加到集合中
                mFilePhotoItems.add(mItem)

                val filterByGroupId = filterByGroupId(it.fileGroupId, myMaterials)
                if (filterByGroupId.isEmpty().not()) {
                    mFileMaterialsItems.addAll(filterByGroupId)
                }
            }
            view.showSelectedFiles(selectPathList, mFilePhotoItems, mFileMaterialsItems)
        }
    }
}
