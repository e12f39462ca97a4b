/*
 * A mutable holder for one home menu entry, with optional type, icon and label data, plus order,
 * new-flag and tutorial values that default to zero or false.
 */
package com.cylerix.videoeditor.ui.main.shopping.model

import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType

class HomeItemBean {
    var itemType: HomeItemType? = null
    var iconType: HomeItemIconType? = null
    var iconId: Int? = null
    var bgImgId: Int? = null
    var name: String? = null
    var menuId: String? = null
    var orderId: Int = 0
    var isNew: Boolean = false
    var tutorialsId: Int = 0
}
