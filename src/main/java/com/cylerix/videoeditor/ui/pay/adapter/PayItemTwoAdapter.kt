/*
 * Binds PayItemInfo plans into fixed-size RecyclerView cards. Selection picks one of two sets of
 * backgrounds, margins, text colors and icon tint. Width and height come from setItemSize, and the
 * initial selection from setSelectedPosition; both should be called before the first bind. Each
 * bind lays out the period label, price and badge. Then one of two branches decides the final
 * badge and old-price display: a promotion branch with a fixed badge text, or a standard branch
 * that shows a struck-through per-month old price for 12- and 6-month plans. A click stores the
 * new selection, rebinds all rows and notifies the PayItemTwoSelectListener.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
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

/**
 * Unlike the sibling adapters, the context and list are passed to the constructor, so they exist
 * from the moment the adapter is created.
 */
class PayItemTwoAdapter(val context: Context, val payBeans: ArrayList<PayItemInfo>) : RecyclerView.Adapter<PayItemTwoAdapter.InnerHolder>() {
    /**
     * -1 matches no adapter position, so no card looks selected until setSelectedPosition is
     * called or a card is clicked.
     */
    private var selectedPosition: Int = -1
    var callback: PayItemTwoSelectListener? = null
    /**
     * Both sizes stay 0 until setItemSize is called, and onBindViewHolder writes whatever they
     * hold into each card's layout params.
     */
    var itemWidth: Int = 0
    var itemHeight: Int = 0
    var discountTrailing: Boolean = false

    override fun getItemCount() = payBeans.size

    fun setAdapterCallback(adapterCallback: PayItemTwoSelectListener) {
        this.callback = adapterCallback
    }
    /**
     * Only stores the index; cards already on screen keep their old look until they are rebound.
     */
    fun setSelectedPosition(position:Int){
        this.selectedPosition=position
    }
    fun setItemSize(width: Int, height: Int) {
        this.itemWidth = width
        this.itemHeight = height
    }

    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mainLayout: RelativeLayout = itemView.findViewById(com.cylerix.android.videoeditor.R.id.llMain)
        val monthTypeView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType)
        val afterPriceView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvAfterPrice)
        val recommendView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivRecommend)
        val freeTypeView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvFreeType)
        val oldPriceView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvOldpRrice)
        val promotionTimeView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvPromotionTime)
        val topBgView: View = itemView.findViewById(com.cylerix.android.videoeditor.R.id.viewTopBg)
        val promotionIconView: AppCompatImageView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivPromotionTime)
        val rootView = itemView.rootView
    }

    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val payItem = payBeans[position]
        // The fixed size is applied on every bind, so setItemSize must be called before binding
        // for the cards to get it.
        view.mainLayout.layoutParams.width = itemWidth
        view.mainLayout.layoutParams.height = itemHeight
        // These casts assume viewTopBg and tvMonthType sit directly in a RelativeLayout in
        // item_pay_vip_two; any other parent type makes the bind throw ClassCastException.
        val layoutParamsTopBg = view.topBgView.layoutParams as RelativeLayout.LayoutParams
        val layoutParamsModeType = view.monthTypeView.layoutParams as RelativeLayout.LayoutParams

        // The selected card insets its top background by 2 dp on the left, top and right sides.
        // The unselected branch resets those margins to 0, so recycled cards don't keep the inset.
        if (selectedPosition == position) {
            layoutParamsTopBg.setMargins(
                DisplayUtil.dpToPx(2f)
                , DisplayUtil.dpToPx(2f)
                , DisplayUtil.dpToPx(2f)
                , 0

            )
            view.topBgView.background = context.resources.getDrawable(R.drawable.vip_pay_item_two_top_sel)
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_two_selected)
            // The same countdown icon is tinted differently for each state, so the tint is set
            // again on every bind rather than once when the holder is created.
            view.promotionIconView.setImageDrawable(
                DrawableTints.getTintedDrawableById(
                    context,
                    R.drawable.svg_vip_countdown,
                    Color.parseColor("#4d3d27")
                )
            )
            view.monthTypeView.setTextColor(Color.parseColor("#ffd972"))
            view.afterPriceView.setTextColor(Color.parseColor("#ffd972"))
            view.oldPriceView.setTextColor(Color.parseColor("#9c8347"))
        } else {
            layoutParamsTopBg.setMargins(
                0, 0, 0, 0
            )
            view.topBgView.background = context.resources.getDrawable(R.drawable.vip_pay_item_one_top)
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_one)
            view.promotionIconView.setImageDrawable(
                DrawableTints.getTintedDrawableById(
                    context,
                    R.drawable.svg_vip_countdown,
                    Color.parseColor("#25252e")
                )
            )
            view.monthTypeView.setTextColor(Color.parseColor("#ffffff"))
            view.afterPriceView.setTextColor(Color.parseColor("#ffffff"))
            view.oldPriceView.setTextColor(Color.parseColor("#7fffffff"))
        }
        // Same mapping as the period label elsewhere: 1, 12 and 6 have their own labels and every
        // other value shows the week label. Here no suffix is added.
        when (payItem.monthType) {
            1 -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_month)
            }
            12 -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_year)
            }
            6 -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_halfyear)
            }
            else -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_week)
            }
        }
        view.afterPriceView.text = payItem.currency + payItem.afterPrice
        // 显示比例
        view.monthTypeView.visibility = View.VISIBLE
        // The promotion branch below replaces this badge text, and the other branch hides the
        // badge, so this text does not stay on screen after the bind finishes.
        if (!TextUtils.isEmpty(payItem.discount)) {
            view.recommendView.visibility = View.VISIBLE
            if (discountTrailing) {
                view.recommendView.text = payItem.discount + "%-"
            } else {
                view.recommendView.text = "-" + payItem.discount + "%"
            }
        } else {
            view.recommendView.visibility = View.GONE
        }
        // 显示关闭
        view.freeTypeView.visibility = View.GONE

        // 显示促销
        if (payItem.promotionBeginTime > 0) {
            // Both branches give the period label a 22 dp top margin and hide the top background
            // and the promotion time. This keeps the card layout the same with or without a
            // promotion.
            layoutParamsModeType.setMargins(
                0, DisplayUtil.dpToPx(22f), 0, 0
            )
            view.topBgView.visibility = View.GONE
            view.promotionTimeView.visibility = View.GONE
            view.freeTypeView.visibility = View.GONE
            view.oldPriceView.visibility = View.GONE
            view.recommendView.visibility = View.VISIBLE
            // In promotion mode the badge shows a fixed string resource instead of the item's
            // discount value, and the old price is hidden.
            view.recommendView.text = context.resources.getString(R.string.subscription_txt_discount3)
        } else {
            // Without a promotion the badge is always hidden, whatever the discount field holds.
            view.recommendView.visibility = View.GONE
            layoutParamsModeType.setMargins(
                0, DisplayUtil.dpToPx(22f), 0, 0
            )
            view.topBgView.visibility = View.GONE
            view.promotionTimeView.visibility = View.GONE
            // Only 12- and 6-month plans show the old price, formatted as currency plus
            // beforePrice plus "/" and the month label. For example "$" and "4.99" give "$4.99/"
            // followed by the month label.
            if (payItem.monthType == 12 || payItem.monthType == 6) {
                view.oldPriceView.visibility = View.VISIBLE
                view.oldPriceView.text = payItem.currency + payItem.beforePrice + "/" + context.resources.getString(R.string.index_txt_month)
                val tpPaint: TextPaint = view.oldPriceView.paint
                tpPaint.flags = tpPaint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                view.oldPriceView.visibility = View.GONE
            }
        }
        // Does nothing when no callback is set. Otherwise it records this bind's position, rebinds
        // every card so both the old and the new selection restyle, and then reports the item.
        view.rootView.setOnClickListener {
            callback?.let {
                selectedPosition = position
                notifyDataSetChanged()
                it.onItemSelected(position, payItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        // attachToRoot is false because RecyclerView adds the inflated card to the parent itself.
        val view = LayoutInflater.from(context).inflate(com.cylerix.android.videoeditor.R.layout.item_pay_vip_two, parent, false)
        val holder = InnerHolder(view)
        return holder
    }

    interface PayItemTwoSelectListener {
        fun onItemSelected(position: Int, data: PayItemInfo)
    }


}
