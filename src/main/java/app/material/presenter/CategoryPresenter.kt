/*
 * Asks the material module for the category list and passes the outcome to the view callback: a
 * zero code shows the categories and any other code shows an error carrying that code.
 */
package app.material.presenter

import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.MaterialCategoryEntities
import com.cylerix.core.module.CoreService
import app.ui.lifecycle.DisposableLifecycleDelegate
import l.d.n.material.view.MaterialCategoryView

class CategoryPresenter(private var view: MaterialCategoryView.CategoryViewCallback) : DisposableLifecycleDelegate(),
    MaterialCategoryView {

    /**
     * 加载分类
     */
    override fun loadCategories() {
        //从服务器获取数据
        CoreService.getInstance().materialModule.fetchMaterialCategories(object :
            ApiCallback<MaterialCategoryEntities>(DefaultApiRecycler()) {
            override fun onResult(code: Int, datasets: MaterialCategoryEntities?) {
                // A zero code with null datasets or a null list calls neither view method, so the
                // view gets no response at all.
                if (code == 0) {
                    //获取到数据后显示分类
                    datasets?.list?.let { view.showCategories(it as ArrayList<MaterialCategoryEntities.Entities>) }
                } else {
                    view.showCategoryError(code)
                }
            }
        })
    }
}
