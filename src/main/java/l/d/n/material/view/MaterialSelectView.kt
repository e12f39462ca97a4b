/*
 * Contract for loading groups and materials for selection, and for merging header rows with
 * material rows before display.
 */
package l.d.n.material.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.model.ImageDateItem

interface MaterialSelectView : LifecycleListener {
    //获取数据库中的文件分组和素材列表
    fun loadSelectedFiles(selectPathList: List<String>)
    //删除素材
    fun deleteMaterial(id: Long)

    /**
     * Inserts each header's materials from list2 right after it and returns list.
     */
    fun attachMaterialsToItems(list: ArrayList<ImageDateItem>, list2: ArrayList<ImageDateItem>): ArrayList<ImageDateItem>

    fun clearMissingImages(list: ArrayList<ImageDateItem>): Boolean

    fun filterPhotoItems(list: ArrayList<ImageDateItem>): ArrayList<ImageDateItem>

    interface SelectViewCallback{
        fun showSelectedFiles(selectPathList: List<String>, list: ArrayList<ImageDateItem>, list2: ArrayList<MyMaterialInfo>)
    }
}
