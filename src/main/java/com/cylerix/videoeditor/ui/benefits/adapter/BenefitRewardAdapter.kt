/*
 * Binds a reward card for each RewardInfoItem and chooses its discount label, name, price text,
 * colors, corner icons and background from the item's type. The texts start from the basic-gift
 * defaults and only type 2 overrides them. Styling is split separately, on whether type equals 1,
 * so a type other than 1 or 2 gets the default texts with the non-base styling.
 */
package com.cylerix.videoeditor.ui.benefits.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.benefit.bean.RewardInfo.RewardInfoItem
import com.cylerix.videoeditor.ui.benefits.adapter.base.IggBaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BenefitRewardAdapter(layoutResId: Int, rewards: MutableList<RewardInfoItem>) :
    IggBaseQuickAdapter<RewardInfoItem, BaseViewHolder>(layoutResId, rewards) {
    override fun convert(holder: BaseViewHolder, item: RewardInfoItem) {
        super.convert(holder, item)
        val discValue = holder.getView<TextView>(R.id.tv_benefit_reward_disc_value)
        val discName = holder.getView<TextView>(R.id.tv_benefit_disc_name)
        val exchangeValue = holder.getView<TextView>(R.id.tv_benefit_exchange_value)
        val bgImage = holder.getView<ImageView>(R.id.iv_benefit_reward_bg)
        val leftIcon = holder.getView<ImageView>(R.id.iv_benefit_base_left_icon)
        val rightIcon = holder.getView<ImageView>(R.id.iv_benefit_base_right_icon)
        var discValueText = context.getString(com.cylerix.R.string.text_txt_basic)
        var discNameText = context.getString(com.cylerix.R.string.gift_txt_gift1)
        // The price is the same "P <reward>" string for every type, so reward 500 gives "P 500".
        var exchangeValueText = "P ${item.reward}"
        // Example: type 2 with reward 50 shows "-20%", the gift2 name and "P 50" in white, with
        // both corner icons gone and the plain reward background.
        if (item.type == 2) {
            discNameText = context.getString(com.cylerix.R.string.gift_txt_gift2)
            exchangeValueText = "P ${item.reward}"
            discValueText = "-20%"
        }
        // Type 1 keeps the default texts and shows a black value, a #FFD293 name, visible corner
        // icons and the base background.
        val isBaseBenefit: Boolean = item.type == 1
        discValue.setTextColor(if (isBaseBenefit) Color.BLACK else Color.WHITE)
        discName.setTextColor(if (isBaseBenefit) Color.parseColor("#FFD293") else Color.WHITE)
        leftIcon.visibility = if (isBaseBenefit) View.VISIBLE else View.GONE
        rightIcon.visibility = if (isBaseBenefit) View.VISIBLE else View.GONE
        bgImage.setImageDrawable(
            if (isBaseBenefit) AppCompatResources.getDrawable(
                context,
                R.drawable.svg_benefit_reward_item_base_bg
            ) else AppCompatResources.getDrawable(
                context,
                R.drawable.svg_benefit_reward_item_bg
            )
        )
        discValue.text = discValueText
        discName.text = discNameText
        exchangeValue.text = exchangeValueText
    }
}
