/*
 * Template item list that requests the TemplateModule.TYPE_HISTORY template type.
 */
package com.cylerix.videoeditor.ui.main.template

import com.cylerix.core.module.template.TemplateModule

class TemplateCollectionFragment : TemplateItemFragment() {
    override fun getTemplateType(): Int {
        return TemplateModule.TYPE_HISTORY
    }
}
