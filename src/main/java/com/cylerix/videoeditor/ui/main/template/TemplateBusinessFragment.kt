/*
 * Template page whose template type id is TemplateModule.TYPE_SORT.
 */
package com.cylerix.videoeditor.ui.main.template

import com.cylerix.core.module.template.TemplateModule

class TemplateBusinessFragment : TemplateFragment() {
    override fun getTemplateTypeId(): Int {
        return TemplateModule.TYPE_SORT
    }
}
