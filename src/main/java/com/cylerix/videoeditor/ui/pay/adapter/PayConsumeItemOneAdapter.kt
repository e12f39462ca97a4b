/*
 * Binds a list of PayItemInfo entries into rows of the item_payconsume_vip_one layout and reports
 * row taps to one ItemClickListener. The item whose itemId is "ve.30min.dis" gets a highlighted
 * style, with two discount icons, a top bar inset by 2 dp, selected backgrounds and gold text. All
 * other items get the plain style. The minute count comes from consumeCount, and the discount
 * label comes from the itemId or the discount field with a minus sign.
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

import com.cylerix.R
import com.cylerix.core.api.entities.PayItemInfo

import java.util.ArrayList

import app.editor.log.DisplayUtil
import app.ui.res.DrawableTints

class PayConsumeItemOneAdapter(private val context: Context, val payBeans: ArrayList<PayItemInfo>) : RecyclerView.Adapter<PayConsumeItemOneAdapter.InnerHolder>() {
    /**
     * Read only when a row is tapped, so a callback set after binding still gets taps; while it is
     * null, taps do nothing.
     */
    private var listener: ItemClickListener? = null
    /**
     * Read on each bind, so changing it only affects rows bound afterwards unless the adapter is
     * refreshed.
     */
    var discountFirst = false

    override fun getItemCount(): Int {
        return payBeans.size
    }

    /**
     * Rows are recycled, so both branches set the same icons, margins, backgrounds, tint and text
     * colours; no styling may carry over from the previous item.
     */
    override fun onBindViewHolder(view: PayConsumeItemOneAdapter.InnerHolder, position: Int) {
        val payBean = payBeans[position]
        // Edited in place below. The cast requires topBg's parent to be a RelativeLayout, or
        // binding throws ClassCastException.
        val topBgParams = view.topBg.layoutParams as RelativeLayout.LayoutParams
        val monthTypeParams = view.monthType.layoutParams as RelativeLayout.LayoutParams
        if ("ve.30min.dis" == payBean.itemId) {
            view.discountIcon1.visibility = View.VISIBLE
            view.discountIcon2.visibility = View.VISIBLE
            // Insets the top bar by 2 dp on the left, top and right, with the bottom left at 0;
            // the else branch resets all four margins to 0 so a recycled row loses the inset.
            topBgParams.setMargins(DisplayUtil.dpToPx(2F), DisplayUtil.dpToPx(2F), DisplayUtil.dpToPx(2F), 0)
            view.topBg.background = context.resources.getDrawable(R.drawable.vip_payconsume_item_two_top_sel)
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_two_selected)
            // The countdown icon is re-tinted in each branch with that branch's colour, so a
            // recycled row never keeps the other tint.
            view.promotionTimeIcon.setImageDrawable(DrawableTints.getTintedDrawableById(context, R.drawable.svg_vip_countdown, Color.parseColor("#4d3d27")))
            view.monthType.setTextColor(Color.parseColor("#ffd972"))
            view.minuteText.setTextColor(Color.parseColor("#ffd972"))
            view.discountText.setTextColor(Color.parseColor("#111015"))
        } else {
            view.discountIcon1.visibility = View.GONE
            view.discountIcon2.visibility = View.GONE
            topBgParams.setMargins(0, 0, 0, 0)
            view.topBg.background = context.resources.getDrawable(R.drawable.vip_pay_item_one_top)
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_one)
            view.promotionTimeIcon.setImageDrawable(DrawableTints.getTintedDrawableById(context, R.drawable.svg_vip_countdown, Color.parseColor("#25252e")))
            view.monthType.setTextColor(Color.parseColor("#ffffff"))
            view.minuteText.setTextColor(Color.parseColor("#ffffff"))
            view.discountText.setTextColor(Color.parseColor("#ffffff"))
        }
        // Shows only the number, such as 30 for a consumeCount of 1800; minuteText is a separate
        // view and only its colour is set here.
        view.monthType.text = (payBean.consumeCount / 60).toString()
        if ("ve.30min" == payBean.itemId) {
            view.discountText.text = context.resources.getString(R.string.text_txt_basic)
        } else if ("ve.30min.dis" == payBean.itemId) {
            view.discountText.text = context.resources.getString(R.string.speech_txt_off)
        } else {
            // Empty, null or literal "null" discounts clear the text but leave the label visible.
            if (!TextUtils.isEmpty(payBean.discount) && "" != payBean.discount && "null" != payBean.discount) {
                if (discountFirst) {
                    // With a discount of "15", discountFirst gives "15%-", otherwise "-15%".
                    view.discountText.text = payBean.discount + "%-"
                } else {
                    view.discountText.text = "-" + payBean.discount + "%"
                }
            } else {
                view.discountText.text = ""
            }
        }
        // afterPrice is shown exactly as stored, with no formatting.
        view.priceText.text = payBean.afterPrice

        // position is captured at bind time and passed with the same PayItemInfo. The listener
        // itself is looked up at tap time.
        view.rootView.setOnClickListener(View.OnClickListener { if (null != listener) listener!!.onItemClick(position, payBean) })
    }

    /**
     * The view type is ignored; every row uses the same layout, whose ids InnerHolder looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PayConsumeItemOneAdapter.InnerHolder {
        val view = LayoutInflater.from(context).inflate(com.cylerix.android.videoeditor.R.layout.item_payconsume_vip_one, parent, false)
        return InnerHolder(view)
    }

    fun setAdapterCallback(adapterCallback: ItemClickListener) {
        listener = adapterCallback
    }

    /**
     * Finds each child view once per inflated row so binding repeats no lookups.
     */
    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val monthType: TextView
        val discountText: TextView
        val priceText: TextView
        val minuteText: TextView
        val mainLayout: RelativeLayout
        val topBg: View
        val promotionTimeIcon: AppCompatImageView
        val discountIcon1: View
        val discountIcon2: View
        val rootView: View

        init {
            monthType = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType)
            discountText = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvDis)
            priceText = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivPrice)
            minuteText = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMinute)
            mainLayout = itemView.findViewById(com.cylerix.android.videoeditor.R.id.llMain)
            topBg = itemView.findViewById(com.cylerix.android.videoeditor.R.id.viewTopBg)
            promotionTimeIcon = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivPromotionTime)
            discountIcon1 = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivDis1)
            discountIcon2 = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivDis2)
            // When built from onCreateViewHolder the row is not yet attached, so rootView resolves
            // to the inflated item view, which becomes the tap target.
            rootView = itemView.rootView
        }
    }

    /**
     * Receives the tapped row's position as bound and its PayItemInfo.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int, item: PayItemInfo)
    }
}
