/*
 * Fetches a file group's material records from the core material module, keeps only those whose
 * group id matches, and passes the result to the view callback. loadGroupMaterials starts the
 * path: listMyMaterialInfos, then showFilteredMaterials, which filters and calls showMaterials.
 */
package app.material.presenter

import l.d.n.material.view.MaterialDetailView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.module.CoreService

class MaterialPresenter constructor(var mView: MaterialDetailView.DetailViewCallback) : DisposableLifecycleDelegate(), MaterialDetailView {

    override fun loadGroupMaterials(fileGroupId: Long) {
        val materialList = CoreService.getInstance().getMaterialModule().listMyMaterialInfos(fileGroupId)
        showFilteredMaterials(fileGroupId, materialList)
    }

    fun filterByGroupId(fileGroupId: Long, list: List<MyMaterialInfo>): ArrayList<MyMaterialInfo> {
        val filteredList = ArrayList<MyMaterialInfo>()
        if (!list.isNullOrEmpty()) {
            list.forEach {
                val id = it.fileGroupId
                // Records with a null group id are dropped. An empty input gives an empty list,
                // never null.
                if (id != null) {
                    if (id == fileGroupId) {
                        filteredList.add(it)
                    }
                }
            }
        }
        return filteredList
    }

    fun showFilteredMaterials(fileGroupId: Long, list: List<MyMaterialInfo>) {
        val filteredList = filterByGroupId(fileGroupId, list)
        mView.showMaterials(filteredList)
    }
}
