/*
 * Shows a list of PayItemInfo entries as priced cards, with the item's consume count as the
 * headline plus a discount label, and forwards taps to a listener. A holder caches the card's
 * child views. Binding chooses a highlighted or plain style by item id, then fills in the count,
 * discount and price and installs a click handler. showDiscountSuffix and the callback are adapter
 * state read during binding and clicking, so they take effect only for cards bound or tapped after
 * they are set.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.editor.log.DisplayUtil
import app.ui.res.DrawableTints
import com.cylerix.R
import com.cylerix.core.api.entities.PayItemInfo

/**
 * 模板价格
 */
class PayConsumeTemplateItemOneAdapter(private val context: Context, private val payBeans: ArrayList<PayItemInfo>) : RecyclerView.Adapter<PayConsumeTemplateItemOneAdapter.InnerHolder>() {


    interface OnItemClickListener {
        fun onItemClick(pos: Int, bean: PayItemInfo)
    }

    /**
     * Controls where the minus sign goes: discount "15" shows "15%-" when true and "-15%" when
     * false.
     */
    var showDiscountSuffix: Boolean = false

    private var callback: OnItemClickListener? = null

    override fun getItemCount() = payBeans.size

    /**
     * Both style branches set the same properties, so a recycled holder never shows the previous
     * row's style. Only the count and discount text colours switch here, since this card has no
     * minute view.
     */
    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val bean = payBeans[position]

        val topBgLp = view.topBgView.layoutParams as RelativeLayout.LayoutParams
        val noNamePriceLp = view.monthTypeView.layoutParams as RelativeLayout.LayoutParams
        // The highlight depends only on the id ve.30min.dis. That id is not among the ids with a
        // fixed label below, so such an item gets the highlight plus a label built from its
        // discount.
        if ("ve.30min.dis" == bean.itemId) {
            view.dis1View.visibility = View.VISIBLE
            view.dis2View.visibility = View.VISIBLE
            topBgLp.setMargins(DisplayUtil.dpToPx(2f), DisplayUtil.dpToPx(2f), DisplayUtil.dpToPx(2f), 0)
            view.topBgView.background = context.resources.getDrawable(R.drawable.vip_payconsume_item_two_top_sel)
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_two_selected)
            view.promotionTimeView.setImageDrawable(
                DrawableTints.getTintedDrawableById(context,
                    R.drawable.svg_vip_countdown, Color.parseColor("#4d3d27")
                )
            )
            view.monthTypeView.setTextColor(Color.parseColor("#ffd972"))
            view.discountView.setTextColor(Color.parseColor("#111015"))
        } else {
            view.dis1View.visibility = View.GONE
            view.dis2View.visibility = View.GONE
            topBgLp.setMargins(0, 0, 0, 0)
            view.topBgView.background = context.resources.getDrawable(R.drawable.vip_pay_item_one_top)
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_one)
            view.promotionTimeView.setImageDrawable(
                DrawableTints.getTintedDrawableById(context,
                    R.drawable.svg_vip_countdown, Color.parseColor("#25252e")
                )
            )
            view.monthTypeView.setTextColor(Color.parseColor("#ffffff"))
            view.discountView.setTextColor(Color.parseColor("#ffffff"))
        }
        // The count is shown as plain decimal text, e.g. a consumeCount of 10 appears as "10".
        view.monthTypeView.text = bean.consumeCount.toString()

        // Items ve.10a, ve.10b and ve.10c always show the fixed string resource, whatever their
        // discount. Others show a signed discount only when it is non-empty and not the text
        // "null". Otherwise the label is blanked so a recycled card loses the old text.
        if ("ve.10a" == bean.itemId || "ve.10b" == bean.itemId || "ve.10c" == bean.itemId) {
            view.discountView.text = context.resources.getString(R.string.text_txt_basic)
        } else if (!TextUtils.isEmpty(bean.discount) && "" != bean.discount && "null" != bean.discount) {
            if (showDiscountSuffix)  view.discountView.text = "${bean.discount}%-"
            else  view.discountView.text = "-${bean.discount}%"

        } else {
            view.discountView.text = ""
        }

        view.priceView.text = bean.afterPrice

        // The callback is looked up at tap time; with none set, the tap is ignored.
        view.rootView.setOnClickListener {
            if (this.callback != null) {
                this.callback!!.onItemClick(position, bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = InnerHolder(
        LayoutInflater.from(context).inflate(com.cylerix.android.videoeditor.R.layout.item_payconsume_template_vip_one, parent, false)
    )

    fun setCallback(adapterCallback: OnItemClickListener) {
        callback = adapterCallback
    }

    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val monthTypeView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType)
        val discountView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvDis)
        val priceView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivPrice)
        val mainLayout: RelativeLayout = itemView.findViewById(com.cylerix.android.videoeditor.R.id.llMain)
        val topBgView: View = itemView.findViewById(com.cylerix.android.videoeditor.R.id.viewTopBg)

        val promotionTimeView: AppCompatImageView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivPromotionTime)

        //两个额外的装饰
        val dis1View: View = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivDis1)
        val dis2View: View = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivDis2)

        /**
         * Taken before the card has a parent, so this is the card view itself and the listener
         * covers the whole card.
         */
        val rootView: View = itemView.rootView
    }
}
