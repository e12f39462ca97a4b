/*
 * Binds PayItemInfo plans to fixed-size cards, highlights the selected card, and reports taps to
 * an optional listener. The owner must assign context and payBeans before the RecyclerView first
 * asks for a count or creates holders. It should also set itemWidth and itemHeight, which every
 * bind writes into the card's layout params. On each bind, onBindViewHolder sets the selection
 * styling, period, price, discount and trial labels. It then switches between a promotion layout
 * with struck-out old price and date range, and a plain layout. A tap stores the new selection,
 * rebinds all cards and calls the listener.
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
import app.editor.log.DisplayUtil
import app.share.TimeFormats
import app.ui.res.DrawableTints
import com.cylerix.R
import com.cylerix.core.api.entities.PayItemInfo

class PayItemOneAdapter : RecyclerView.Adapter<PayItemOneAdapter.InnerHolder>() {
    /**
     * Both lateinit properties throw UninitializedPropertyAccessException if read before
     * assignment, which happens on the first getItemCount or onCreateViewHolder call.
     */
    lateinit var context: Context
    lateinit var payBeans: ArrayList<PayItemInfo>
    /**
     * Starts at 0, so the first card is highlighted until a tap or the owner changes it.
     */
    var selectedPosition = 0
    /**
     * Written directly into layout params on each bind, so the values are in pixels.
     */
    var itemWidth = 0
    var itemHeight = 0
    /**
     * When true, the sign goes after the number: "15" gives "15%-" instead of "-15%".
     */
    var discountReversed = false // 字符串是否需要逆转
    var callback: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return payBeans.size
    }

    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val payItem: PayItemInfo = payBeans[position]
        // Layout params are edited in place here and below; every value is rewritten on each bind,
        // so recycled cards get no stale sizes or margins.
        view.getMainLayout().layoutParams.width = itemWidth
        view.getMainLayout().layoutParams.height = itemHeight
        val topBgLayoutParams =
            view.getTopBgView().layoutParams as RelativeLayout.LayoutParams
        val monthTypeTextLayoutParams =
            view.getMonthTypeText().layoutParams as RelativeLayout.LayoutParams
        // The selected card gets a 2dp inset on the left, top and right of its top band, the
        // selected backgrounds and one countdown icon tint. Other cards get no inset, the normal
        // backgrounds and a different tint.
        if (selectedPosition == position) {
            topBgLayoutParams.setMargins(
                DisplayUtil.dpToPx(2f),
                DisplayUtil.dpToPx(2f),
                DisplayUtil.dpToPx(2f),
                0
            )
            view.getTopBgView().background =
                context.resources.getDrawable(R.drawable.vip_pay_item_one_top_sel)
            view.getMainLayout().background =
                context.resources.getDrawable(R.drawable.vip_pay_item_one_selected)
            view.getPromotionIcon().setImageDrawable(
                DrawableTints.getTintedDrawableById(
                    context,
                    R.drawable.svg_vip_countdown,
                    Color.parseColor("#40152a")
                )
            )
        } else {
            topBgLayoutParams.setMargins(0, 0, 0, 0)
            view.getTopBgView().background =
                context.resources.getDrawable(R.drawable.vip_pay_item_one_top)
            view.getMainLayout()
                .background = context.resources.getDrawable(R.drawable.vip_pay_item_one)
            view.getPromotionIcon().setImageDrawable(
                DrawableTints.getTintedDrawableById(
                    context,
                    R.drawable.svg_vip_countdown,
                    Color.parseColor("#25252e")
                )
            )
        }
        // monthType 1, 12 and 6 choose the month, year and half-year strings; any other value
        // falls back to the week string.
        if (payItem.monthType == 1) {
            view.getMonthTypeText().text = context.resources.getString(R.string.index_txt_month)
        } else {
            if (payItem.monthType == 12) {
                view.getMonthTypeText().text = context.resources.getString(R.string.index_txt_year)
            } else {
                if (payItem.monthType == 6) {
                    view.getMonthTypeText().text = context.resources.getString(R.string.index_txt_halfyear)
                } else {
                    view.getMonthTypeText().text = context.resources.getString(R.string.index_txt_week)
                }
            }
        }
        // Currency and price are concatenated with no separator, so "$" and 4.99 give "$4.99".
        view.getAfterPriceText().text = payItem.currency + payItem.afterPrice
        view.getMonthTypeText().visibility = View.VISIBLE
        if (!TextUtils.isEmpty(payItem.discount)) {
            view.getDiscountText().visibility = View.VISIBLE
            if (discountReversed) {
                view.getDiscountText().text = payItem.discount + "%-"
            } else {
                view.getDiscountText().text = "-" + payItem.discount + "%"
            }
        } else {
            view.getDiscountText().visibility = View.GONE
        }
        // The trial label is reset to hidden on every bind and shown only for a positive trialDay;
        // the promotion branch below hides it again.
        view.getFreeTypeText().visibility = View.GONE
        if (payItem.trialDay > 0) {
            view.getFreeTypeText().visibility = View.VISIBLE
            val trial = payItem.trialDay.toString()
            view.getFreeTypeText().text = context.resources.getString(
                com.cylerix.android.videoeditor.R.string.index_txt_trial,
                trial
            )
        }
        // A positive promotionBeginTime shows the top band, date range and old price, and lowers
        // the period label's top margin to 12dp. The plain branch hides these and uses 20dp.
        if (payItem.promotionBeginTime > 0) {
            monthTypeTextLayoutParams.setMargins(0, DisplayUtil.dpToPx(12f), 0, 0)
            view.getTopBgView().visibility = View.VISIBLE
            view.getPromotionTimeText().visibility = View.VISIBLE
            view.getOldPriceText().visibility = View.VISIBLE
            view.getFreeTypeText().visibility = View.GONE
            view.getOldPriceText().text = payItem.currency + payItem.beforePrice
            val paint: TextPaint = view.getOldPriceText().paint
            // The strike-through flag is OR-ed in and never cleared, so it stays on the recycled
            // view; cards without a promotion hide the old-price view instead.
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            // Begin and end times are multiplied by 1000 to turn seconds into milliseconds. Each
            // is then formatted as "MM.dd", and the two are joined with "~".
            view.getPromotionTimeText()
                .setText(
                    TimeFormats.formatTimestamp(payItem.promotionBeginTime * 1000L, "MM.dd") + "~" +
                            TimeFormats.formatTimestamp(payItem.promotionEndTime * 1000L, "MM.dd")
                )
            if (view.getDiscountText().visibility == View.GONE && !TextUtils.isEmpty(payItem.discount)) {
                view.getDiscountText().visibility = View.VISIBLE
                if (discountReversed) {
                    view.getDiscountText().text = payItem.discount + "%-"
                } else {
                    view.getDiscountText().text = "-" + payItem.discount + "%"
                }
            }
        } else {
            monthTypeTextLayoutParams.setMargins(0, DisplayUtil.dpToPx(20f), 0, 0)
            view.getTopBgView().visibility = View.GONE
            view.getPromotionTimeText().visibility = View.GONE
            view.getOldPriceText().visibility = View.GONE
        }

        // Taps are ignored unless a callback is set. The captured bind-time position becomes the
        // selection, and every card is rebound before the listener is told.
        view.getRootView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (callback != null) {
                    selectedPosition = position
                    notifyDataSetChanged()
                    callback!!.onItemClick(position, payItem)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val view = LayoutInflater.from(context)
            .inflate(com.cylerix.android.videoeditor.R.layout.item_pay_vip_one, parent, false)
        return InnerHolder(view)
    }

    /**
     * Caches each card's child views once per inflation; discountText is looked up by the
     * ivRecommend id.
     */
    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mainLayout: RelativeLayout =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.llMain)
        private var monthTypeText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType)
        private var afterPriceText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvAfterPrice)
        private val discountText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivRecommend)
        private val freeTypeText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvFreeType)
        private var oldPriceText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvOldpRrice)
        private val promotionTimeText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvPromotionTime)
        private val topBgView: View =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.viewTopBg)
        private val promotionIcon: AppCompatImageView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivPromotionTime)
        private var rootView: View = itemView.rootView

        fun getPromotionIcon(): AppCompatImageView {
            return promotionIcon
        }

        fun getDiscountText(): TextView {
            return discountText
        }

        fun getMainLayout(): RelativeLayout {
            return mainLayout
        }

        fun getRootView(): View {
            return rootView
        }

        fun getAfterPriceText(): TextView {
            return afterPriceText
        }

        fun getFreeTypeText(): TextView {
            return freeTypeText
        }

        fun getMonthTypeText(): TextView {
            return monthTypeText
        }

        fun getOldPriceText(): TextView {
            return oldPriceText
        }

        fun getPromotionTimeText(): TextView {
            return promotionTimeText
        }

        fun getTopBgView(): View {
            return topBgView
        }
    }

    /**
     * Called with the tapped card's index and item after selectedPosition has been updated.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, payItem: PayItemInfo?)
    }
}
