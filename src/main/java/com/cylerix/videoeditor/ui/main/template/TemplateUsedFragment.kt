/*
 * Template list page whose only change from TemplateItemFragment is reporting
 * TemplateModule.TYPE_FAVORITE.
 */
package com.cylerix.videoeditor.ui.main.template

import com.cylerix.core.module.template.TemplateModule

class TemplateUsedFragment : TemplateItemFragment() {

  override fun getTemplateType(): Int {
    return TemplateModule.TYPE_FAVORITE
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
