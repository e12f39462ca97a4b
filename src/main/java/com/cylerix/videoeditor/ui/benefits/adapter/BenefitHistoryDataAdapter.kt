/*
 * Binds one benefit history record to each list row: an action name picked from a string array,
 * the formatted creation time, and a signed, colored point amount. The base adapter's screen
 * scaling runs first through super.convert.
 */
package com.cylerix.videoeditor.ui.benefits.adapter

import android.widget.TextView
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.benefit.bean.BenefitHistoryInfo.BenefitHistoryItem
import com.cylerix.core.utils.DateTimeUtil
import com.cylerix.videoeditor.ui.benefits.adapter.base.IggBaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BenefitHistoryDataAdapter(
    layoutResId: Int,
    benefitHistoryList: ArrayList<BenefitHistoryItem>
) :
    IggBaseQuickAdapter<BenefitHistoryItem, BaseViewHolder>(
        layoutResId,
        benefitHistoryList
    ) {
    override fun convert(holder: BaseViewHolder, item: BenefitHistoryItem) {
        super.convert(holder, item)
        val typeStringArray: Array<String> =
            context.resources.getStringArray(R.array.benefit_history_type)
        val content: Int = item.content
        var title = ""
        // content is a 1-based index into benefit_history_type, so content 2 picks element 1.
        // Zero, negative or too-large values leave the title empty.
        if (content > 0 && content <= typeStringArray.size) {
            title = typeStringArray[content - 1]
        }
        holder.getView<TextView>(R.id.tv_benefit_his_action_name)
            .text = String.format(title, 1, 1)
        holder.getView<TextView>(R.id.tv_benefit_his_date)
            .text = DateTimeUtil.formatDateTime(item.createTimeMillis)
        val tvReward: TextView = holder.getView(R.id.tv_benefit_his_reward_value)
        // Type 1 shows the points as a gain, so point 30 gives "+30" in c6. Every other type shows
        // "-30" in c5.
        if (item.type == 1) {
            tvReward.text = "+" + item.point.toString()
            tvReward.setTextColor(context.resources.getColor(R.color.c6))
        } else {
            tvReward.text = "-" + item.point.toString()
            tvReward.setTextColor(context.resources.getColor(R.color.c5))
        }
    }
}
