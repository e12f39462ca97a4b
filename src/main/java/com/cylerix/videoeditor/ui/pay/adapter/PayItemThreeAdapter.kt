/*
 * Binds a list of PayItemInfo purchase options into rows of a RecyclerView, one row per plan,
 * showing period label, price, discount badge, trial days and any promotion window.
 * onBindViewHolder restyles every view on each bind, because rows are recycled and may still carry
 * another plan's state. The selected row is tracked in selectedPosition, and a click updates it,
 * rebinds every row through notifyDataSetChanged, then reports the choice to the
 * PayItemThreeSelectListener. Both lateinit fields must be set before the adapter is attached.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.core.api.entities.PayItemInfo

import java.util.ArrayList

import app.share.TimeFormats

/**
 * context and payBeans are lateinit, so reading them in getItemCount or onCreateViewHolder before
 * they are assigned throws UninitializedPropertyAccessException. selectedPosition starts at 0, so
 * the first row is drawn as selected until a click changes it.
 */
class PayItemThreeAdapter() : RecyclerView.Adapter<PayItemThreeAdapter.InnerHolder>() {
    lateinit var context: Context
    lateinit var payBeans: ArrayList<PayItemInfo>
    private var selectedPosition: Int = 0
    var callback: PayItemThreeSelectListener? = null
    /**
     * Moves the minus sign of the discount badge to the end: a discount of "30" shows as "30%-"
     * when true and "-30%" when false.
     */
    var discountTrailing: Boolean = false

    override fun getItemCount() = payBeans.size


    /**
     * Looks up each child view once when the holder is created, so binds reuse these references
     * instead of searching the row again.
     */
    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mainLayout: RelativeLayout = itemView.findViewById(com.cylerix.android.videoeditor.R.id.llMain)
        val monthTypeView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType)
        val afterPriceView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvAfterPrice)
        val recommendView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivRecommend)
        val freeTypeView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvFreeType)
        val oldPriceView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvOldpRrice)
        val promotionLayout: LinearLayout = itemView.findViewById(com.cylerix.android.videoeditor.R.id.llPromotion)
        val promotionTimeView: TextView = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvPromotionTime)
        val rootView = itemView.rootView
    }

    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val payItem = payBeans[position]
        // Both branches set a background, so a recycled row that was selected before loses its
        // highlight.
        if (selectedPosition == position) {
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_three_selected)
        } else {
            view.mainLayout.background = context.resources.getDrawable(R.drawable.vip_pay_item_three)
        }
        // A monthType of 1, 12 or 6 picks its own label; any other value, including 0, falls
        // through to the week label. Each label gets a " : " suffix.
        when (payItem.monthType) {
            1 -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_month) + " : "
            }
            12 -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_year) + " : "
            }
            6 -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_halfyear) + " : "
            }
            else -> {
                view.monthTypeView.text = context.resources.getString(R.string.index_txt_week) + " : "
            }
        }
        // Currency and price are joined with no separator, so "$" and "9.99" give "$9.99".
        view.afterPriceView.text = payItem.currency + payItem.afterPrice
        // 显示比例
        view.monthTypeView.visibility = View.VISIBLE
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
        view.freeTypeView.visibility = View.VISIBLE
        view.freeTypeView.visibility = View.GONE
        // The trial label ends up shown only when trialDay is positive; the day count is passed as
        // a format argument to the string resource.
        if (payItem.trialDay > 0) {
            view.freeTypeView.visibility = View.VISIBLE
            val dayStr = payItem.trialDay.toString()
            view.freeTypeView.text = context.resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_trial, dayStr)
        }
        // 显示促销
        if (payItem.promotionBeginTime > 0) {
            // A positive promotionBeginTime switches the row into promotion mode with a
            // struck-through old price and a date range.
            view.promotionLayout.visibility = View.VISIBLE
            view.oldPriceView.visibility = View.VISIBLE
            // In promotion mode the trial label is hidden even if trialDay is positive.
            view.freeTypeView.visibility = View.GONE
            view.oldPriceView.text = payItem.currency + payItem.beforePrice
            val tpPaint: TextPaint = view.oldPriceView.paint
            // OR-ing the flag keeps the paint's existing flags and only adds the strike-through.
            tpPaint.flags = tpPaint.flags or Paint.STRIKE_THRU_TEXT_FLAG


            // Both stored times are multiplied by 1000 before formatting with the "MM.dd" pattern,
            // and the two results are joined with "~".
            view.promotionTimeView.text = TimeFormats.formatTimestamp(payItem.promotionBeginTime * 1000L, "MM.dd")
                .toString() + "~" + TimeFormats.formatTimestamp(payItem.promotionEndTime * 1000L, "MM.dd")


            if (view.recommendView.visibility == View.GONE && !TextUtils.isEmpty(payItem.discount)) {
                view.recommendView.visibility = View.VISIBLE
                if (discountTrailing) {
                    view.recommendView.text = payItem.discount + "%-"
                } else {
                    view.recommendView.text = "-" + payItem.discount + "%"
                }
            }

        } else {
            // Without a promotion, both promotion views are hidden so a recycled row does not keep
            // an earlier plan's dates or old price.
            view.promotionLayout.visibility = View.GONE
            view.oldPriceView.visibility = View.GONE
        }


        // The listener captures the position from this bind. When no callback is set, a click does
        // nothing, not even a selection change; otherwise the full rebind repaints the old and new
        // selected rows before the listener is told.
        view.rootView.setOnClickListener {
            callback?.let {
                selectedPosition = position
                notifyDataSetChanged()
                it.onItemSelected(position, payItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(com.cylerix.android.videoeditor.R.layout.item_pay_vip_three, parent, false)
        val holder = InnerHolder(view)
        return holder
    }

    interface PayItemThreeSelectListener {
        fun onItemSelected(position: Int, data: PayItemInfo)
    }


}
