/*
 * A material list entry carrying font, background sort or background entity data; its itemType
 * returns materialType, default 2, which picks the adapter's view type.
 */
package com.cylerix.videoeditor.ui.main.shopping.model

import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.model.ISortApi
import com.cylerix.model.TtfInfo

import com.chad.library.adapter.base.entity.MultiItemEntity

class ShoppingBean : MultiItemEntity {
    var materialType: Int = 2

    // 字体 TTF信息
    var mTtfInfo: TtfInfo? = null

    // 背景BG小类
    var mISortApi: ISortApi? = null

    // 背景BG小类
    var mBackgroundEntitises: BackgroundEntitises.Entities? = null

    override val itemType: Int get() = materialType
}
