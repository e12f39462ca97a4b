/*
 * Shows each LocalAppInfo offered as an invite option as one row with its app name and icon, after
 * the base adapter has scaled the row through super.convert.
 */
package com.cylerix.videoeditor.ui.benefits.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.cylerix.android.videoeditor.R
import com.cylerix.model.LocalAppInfo
import com.cylerix.videoeditor.ui.benefits.adapter.base.IggBaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BenefitInviteWayAdapter(
    layoutResId: Int,
    localAppInfos: MutableList<LocalAppInfo>
) : IggBaseQuickAdapter<LocalAppInfo, BaseViewHolder>(layoutResId, localAppInfos) {
    override fun convert(holder: BaseViewHolder, item: LocalAppInfo) {
        super.convert(holder, item)
        val appName = holder.getView<TextView>(R.id.tv_benefit_invite_way)
        val appIcon = holder.getView<ImageView>(R.id.iv_benefit_app_icon)
        appName.text = item.appName
        // The icon is loaded from item.iconResId through AppCompatResources, which can also
        // inflate vector drawables on older platform versions.
        appIcon.setImageDrawable(AppCompatResources.getDrawable(context, item.iconResId))
    }
}
