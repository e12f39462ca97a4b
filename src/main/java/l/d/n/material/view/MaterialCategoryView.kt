/*
 * Contract for loading library categories, with a callback receiving either the category list or
 * an error code.
 */
package l.d.n.material.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.MaterialCategoryEntities

interface MaterialCategoryView : LifecycleListener {
    //加载素材库分类列表
    fun loadCategories()

    interface CategoryViewCallback {
        fun showCategories(list: ArrayList<MaterialCategoryEntities.Entities>)

        fun showCategoryError(code: Int)
    }
}
