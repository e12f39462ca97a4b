/*
 * Contract for managing material folders: loading groups and their materials, deleting, moving and
 * renaming, plus list helpers. Results come back through MaterialFileViewCallback.
 */
package l.d.n.material.view

import app.model.info.ItemDetail
import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.model.ImageDateItem

interface MaterialFileView : LifecycleListener {

    /**
     * Summarises each group in list using the rows of list2 that share its id.
     */
    fun buildFileGroups(list: List<FileGroupInfo>, list2: ArrayList<ImageDateItem>): ArrayList<ItemDetail>

    fun deleteMaterials(list: ArrayList<ImageDateItem>?)

    fun removeFilesFromGroup(list: List<Long>, list2: ArrayList<ImageDateItem>?)

    fun addFileToGroup(type: Long, name: String)
    // The folder whose materials getFileList lists.
    fun setFileId(fileId: Long)
    //查询文件夹列表
    fun getFileList()
    //查询文件夹下的素材列表
    fun loadGroupMaterials(groupId: Long)
    //删除文件夹素材
    fun deleteMaterial(id: Long)
    //删除文件夹
    fun deleteGroup(groupId: Long)

    /**
     * Returns true when any row was flagged because its file is missing.
     */
    fun clearMissingImages(list: ArrayList<ImageDateItem>): Boolean

    fun hasMultipleGroups(): Boolean

    interface MaterialFileViewCallback {

        fun showGroupMaterials(list: ArrayList<MyMaterialInfo>)

        fun showFileGroups(list: List<FileGroupInfo>, list2: ArrayList<MyMaterialInfo>)
    }
}
