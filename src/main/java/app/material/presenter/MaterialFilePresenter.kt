/*
 * Manages the user's own material folders through the material module: renaming and deleting
 * groups, deleting materials, copying materials into other groups, and loading groups with their
 * materials for the view callback. Helpers turn group records and ImageDateItem rows into
 * ItemDetail summaries and flag rows whose files are gone. getFileList reads the fileId stored by
 * setFileId, so setFileId must be called first. Group loads filter the fetched materials by group
 * id before the view sees them.
 */
package app.material.presenter

import app.model.info.ItemDetail
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.module.CoreService
import com.cylerix.model.ImageDateItem
import l.d.n.material.view.MaterialFileView
import java.io.File

class MaterialFilePresenter(private var view: MaterialFileView.MaterialFileViewCallback) :
    DisposableLifecycleDelegate(), MaterialFileView {

    override fun addFileToGroup(ruleCode: Long, fileName: String) {
        //根据文件分组名更新数据库中当前分组名称
        CoreService.getInstance().materialModule.renameFileGroup(fileName, ruleCode)
    }

    /**
     * For each non-null group, scans every list2 row whose fileId equals the group id; rows
     * without an imageItem are skipped. Result order follows list, and an empty list gives an
     * empty result.
     */
    override fun buildFileGroups(list: List<FileGroupInfo>, list2: ArrayList<ImageDateItem>): ArrayList<ItemDetail> {
        //创建图片列表
        val mutableList = ArrayList<ItemDetail>()

        if (list.isEmpty().not()) {
            list.forEach {
                if (it != null) {
                    //创建itemDetail类用来保存图片列表数据
                    val itemDetail = ItemDetail()
                    var isIterator = true
                    var videoCount = 0
                    var photoCount = 0
                    list2.forEachIndexed { _, imageDateItem ->
                        if (it.fileGroupId == imageDateItem.fileId) {
                            val imageItem = imageDateItem.imageItem
                            if (imageItem != null) {
                                //获取iImage
                                val iImage = imageItem.image
                                if (iImage is IVideo)
                                    videoCount += 1 //记录视频图片
                                else
                                    photoCount += 1 //记录静态图片

                                // Only the first counted row sets the subtitle, so it is that
                                // row's data path; a group with no such row gets no subtitle from
                                // this code.
                                if (isIterator) {
                                    itemDetail.subtitle = iImage.dataPath
                                    isIterator = false
                                }
                            }
                        }
                    }
                    // durationMs holds the group id, width the video count and height the photo
                    // count. Example: two IVideo rows and three other rows give width 2 and height
                    // 3.
                    itemDetail.durationMs = it.fileGroupId
                    itemDetail.title = it.fileName
                    itemDetail.width = videoCount
                    itemDetail.height = photoCount
                    mutableList.add(itemDetail)
                }

            }
        }
        //保存得到的图片列表集合
        return mutableList
    }

    /**
     * Rows with itemId 0 are skipped; a null or empty list does nothing.
     */
    override fun deleteMaterials(list: ArrayList<ImageDateItem>?) {
        if (!list.isNullOrEmpty()) {
            list.forEach {
                if (it.itemId != 0L)
                //根据itemId删除素材
                    CoreService.getInstance().materialModule.deleteMyMaterialInfo(it.itemId)
            }

        }
    }

    /**
     * 多选移出文件夹
     */
    override fun removeFilesFromGroup(list: List<Long>, list2: ArrayList<ImageDateItem>?) {
        // Each row with a non-zero itemId is saved by its stored path into every id of list, then
        // deleted, so the save must run while the record still exists. With an empty list, rows
        // are only deleted.
        if (!list2.isNullOrEmpty()) {
            list2.forEach {
                if (it != null && it.itemId != 0L) {
                    //根据图片/视频素材id获取素材对象
                    val findMyMaterialInfo = CoreService.getInstance().materialModule.findMyMaterialInfo(it.itemId)
                    //遍历目标分组id列表
                    list.forEach { id ->
                        //将素材保存到目标分组
                        CoreService.getInstance().materialModule.saveMyMaterial(findMyMaterialInfo.path, id)
                    }
                    //多选删除
                    CoreService.getInstance().materialModule.deleteMyMaterialInfo(it.itemId)
                }
            }
        }
    }

    /**
     * Only type 2 rows with a non-null data path are checked. A missing file marks the row deleted
     * and drops its imageItem. Returns true if any row changed.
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

    override fun hasMultipleGroups(): Boolean {
        //从数据库取出图片组列表 数量大于1时返回true
        val list = CoreService.getInstance().materialModule.listFileGroups()
        return list.size > 1
    }

    /**
     * Stays 0 until setFileId is called.
     */
    private var fileId = 0L

    override fun setFileId(fileId: Long) {
        this.fileId = fileId
    }

    override fun getFileList() {
        val list = CoreService.getInstance().materialModule.listFileGroups()
        val listMyMaterialInfos = CoreService.getInstance().materialModule.listMyMaterialInfos(fileId)
        showFileGroups(list, listMyMaterialInfos)
    }

    override fun deleteMaterial(id: Long) {
        CoreService.getInstance().materialModule.deleteMyMaterialInfo(id)
    }

    /**
     * The fetch already takes groupId, and showGroupMaterials filters by it again.
     */
    override fun loadGroupMaterials(groupId: Long) {
        val listMyMaterialInfos = CoreService.getInstance().materialModule.listMyMaterialInfos(groupId)
        showGroupMaterials(groupId, listMyMaterialInfos)
    }

    override fun deleteGroup(groupId: Long) {
        CoreService.getInstance().materialModule.deleteFileGroup(groupId)
    }

    /**
     * Keeps matching materials in input order; null entries never match.
     */
    private fun filterByGroupId(fileGroupId: Long, materials: List<MyMaterialInfo>): ArrayList<MyMaterialInfo> {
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
     * Collects each group's materials in group order and drops those whose group is not in list;
     * an empty group list means the view is not called.
     */
    private fun showFileGroups(list: List<FileGroupInfo>, materials: List<MyMaterialInfo>) {
        val myMaterials = ArrayList<MyMaterialInfo>()
        if (list.isNullOrEmpty().not()) {
            list.forEach {
                // 创建ImageDateItem数据类
                val mItem = ImageDateItem()
                // 设置初始值
                mItem.date = it.fileName
                mItem.type = 1 //视图类型
                mItem.fileId = it.fileGroupId //分组图片

                val filterByGroupId = filterByGroupId(it.fileGroupId, materials)
                if (filterByGroupId.isEmpty().not()) {
                    myMaterials.addAll(filterByGroupId)
                }
            }
            view.showFileGroups(list, myMaterials)
        }
    }

    private fun showGroupMaterials(groupId: Long, materials: List<MyMaterialInfo>) {
        val filterByGroupId = filterByGroupId(groupId, materials)
        view.showGroupMaterials(filterByGroupId)
    }
}
