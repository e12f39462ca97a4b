/*
 * Contract for loading one group's materials, with a callback receiving the resulting list.
 */
package l.d.n.material.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.dao.model.MyMaterialInfo

interface MaterialDetailView : LifecycleListener {
    //根据文件分组ID查询图片或视频素材
    fun loadGroupMaterials(groupId: Long)

    interface DetailViewCallback{
        fun showMaterials(list: ArrayList<MyMaterialInfo>)
    }
}
