/*
 * Contract for paging library materials by sort id; the callback gets a page with first and last
 * page flags, or an error.
 */
package l.d.n.material.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.dao.model.MaterialDBInfo

interface MaterialLibraryView : LifecycleListener {
    //获取素材列表
    fun loadMaterialLibrary(currentPage: Int, sortId: Int)

    interface LibraryViewCallback {
        fun showMaterials(list: ArrayList<MaterialDBInfo>, currentPage: Boolean, lastPage: Boolean, nextPage: Int)

        fun showLoadError(it: Int, nextPage: Int)

    }
}
