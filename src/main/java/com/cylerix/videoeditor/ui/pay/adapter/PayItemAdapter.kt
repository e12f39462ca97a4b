/*
 * Binds a list of PayItemInfo plans to vertical rows, marks one row as selected, and reports taps
 * to an optional listener. The owner sets the flags through the setters. Each setter only stores
 * its value, so the change appears the next time rows are bound. onBindViewHolder picks one of two
 * layouts from promotionBeginTime: a promotion layout with a fixed badge, or a regular layout with
 * an optional trial price and discount badge. A tap moves the selection, rebinds every row, then
 * calls the listener.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.api.entities.PayItemInfo

class PayItemAdapter(
    private val context: Context,
    private val payBeans: ArrayList<PayItemInfo>
) : RecyclerView.Adapter<PayItemAdapter.InnerHolder>() {
    /**
     * Index of the highlighted row; -1 means no row is highlighted until a setter or a tap sets
     * one.
     */
    private var selectedPosition = -1
    /**
     * When true, the discount badge puts the sign after the number, so "30" becomes "30%-" instead
     * of "-30%".
     */
    private var discountReversed = false // 字符串是否需要逆转
    private var callback: OnItemClickListener? = null
    /**
     * Controls only whether the select indicator is shown; the indicator's selected state is still
     * set from selectedPosition.
     */
    private var showBadge = false

    fun setCallback(adapterCallback: OnItemClickListener) {
        callback = adapterCallback
    }

    fun setShowBadge(show: Boolean) {
        showBadge = show
    }

    fun setDiscountReversed(reversed: Boolean) {
        discountReversed = reversed
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount(): Int {
        return payBeans.size
    }

    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val payItem: PayItemInfo = payBeans[position]
        // Every branch sets both the background and all four text colors, so a recycled row never
        // keeps the highlight of the item it showed before.
        if (selectedPosition == position) {
            view.getMainLayout().background =
                context.resources.getDrawable(R.drawable.vip_pay_item_two_selected)

            view.getMonthTypeText()
                .setTextColor(Color.parseColor("#ffd972"))
            view.getAfterPriceText()
                .setTextColor(Color.parseColor("#ffd972"))
            view.getFreeTypeText()
                .setTextColor(Color.parseColor("#ffd972"))
            view.getAfterPrice2Text()
                .setTextColor(Color.parseColor("#ffd972"))
            view.getSelectView().isSelected = true
        } else {
            view.getMainLayout()
                .background = context.resources.getDrawable(R.drawable.vip_pay_item_one)
            view.getMonthTypeText()
                .setTextColor(Color.parseColor("#ffffff"))
            view.getAfterPriceText()
                .setTextColor(Color.parseColor("#ffffff"))
            view.getFreeTypeText()
                .setTextColor(Color.parseColor("#ffffff"))
            view.getAfterPrice2Text()
                .setTextColor(Color.parseColor("#ffffff"))
            view.getSelectView().isSelected = false
        }
        if (showBadge) {
            view.getSelectView().visibility = View.VISIBLE
        } else {
            view.getSelectView().visibility = View.GONE
        }
        view.getFreeTypeText().visibility = View.VISIBLE
        // The trial label starts hidden on every bind and is shown again only when trialDay is
        // above zero.
        view.getFreeTypeText().visibility = View.GONE
        if (payItem.trialDay > 0) {
            view.getFreeTypeText().visibility = View.VISIBLE
            val trial = payItem.trialDay.toString()
            view.getFreeTypeText().text = context.resources.getString(
                com.cylerix.android.videoeditor.R.string.index_txt_trial,
                trial
            )
        }
        // A positive promotionBeginTime selects the promotion layout: the trial label and
        // single-line price are hidden, the period label and the "currency price" line are shown,
        // and the badge uses a fixed string instead of the item's discount.
        if (payItem.promotionBeginTime > 0) {
            view.getFreeTypeText().visibility = View.GONE
            view.getAfterPriceText().visibility = View.GONE

            view.getMonthTypeText().visibility = View.VISIBLE
            view.getAfterPrice2Text().visibility = View.VISIBLE
            view.getAfterPriceText().visibility = View.GONE

            view.getRecommendText().visibility = View.VISIBLE
            view.getRecommendText().text = context.resources.getString(R.string.subscription_txt_discount3)

            // The period label maps monthType 1, 12 and 6 to their string resources, and any other
            // value, such as 0 or 3, falls back to the week string.
            val monthTypeText: String = if (payItem.monthType == 1) {
                context.resources.getString(R.string.index_txt_month)
            } else {
                if (payItem.monthType == 12) {
                    context.resources.getString(R.string.index_txt_year)
                } else {
                    if (payItem.monthType == 6) {
                        context.resources.getString(R.string.index_txt_halfyear)
                    } else context.resources.getString(R.string.index_txt_week)
                }
            }
            view.getMonthTypeText().text = monthTypeText
            // Currency and price are joined with one space; currency "USD" and price 9.99 give
            // "USD 9.99".
            view.getAfterPrice2Text()
                .text = payItem.currency.toString() + " " + payItem.afterPrice.toString()
        } else {
            view.getAfterPriceText().visibility = View.VISIBLE

            view.getMonthTypeText().visibility = View.GONE
            view.getAfterPrice2Text().visibility = View.GONE
            view.getAfterPriceText().visibility = View.VISIBLE

            val monthTypeText: String = if (payItem.monthType == 1) {
                context.resources.getString(R.string.index_txt_month)
            } else {
                if (payItem.monthType == 12) {
                    context.resources.getString(R.string.index_txt_year)
                } else {
                    if (payItem.monthType == 6) {
                        context.resources.getString(R.string.index_txt_halfyear)
                    } else context.resources.getString(R.string.index_txt_week)
                }
            }

            // A plan with a trial shows one formatted line built from currency and price. Without
            // a trial, the row swaps to the period label and the spaced price line, like the
            // promotion layout.
            if (payItem.trialDay > 0) {
                view.getAfterPriceText().text = context.resources.getString(
                    R.string.index_txt_trial7,
                    payItem.currency.toString(),
                    payItem.afterPrice.toString()
                )
            } else {
                view.getMonthTypeText().visibility = View.VISIBLE
                view.getAfterPrice2Text().visibility = View.VISIBLE
                view.getAfterPriceText().visibility = View.GONE
                view.getMonthTypeText().text = monthTypeText
                view.getAfterPrice2Text().text =
                    payItem.currency.toString() + " " + payItem.afterPrice.toString()
            }
            // The badge appears only when discount is non-empty and is then hidden again for
            // monthType 1 or lower. For example, monthType 12 with discount "20" shows "-20%",
            // while monthType 1 with the same discount shows nothing.
            if (!TextUtils.isEmpty(payItem.discount)) {
                view.getRecommendText().visibility = View.VISIBLE
                if (discountReversed) {
                    view.getRecommendText().text = payItem.discount + "%-"
                } else {
                    view.getRecommendText().text = "-" + payItem.discount + "%"
                }
            } else {
                view.getRecommendText().visibility = View.GONE
            }
            if (payItem.monthType <= 1) {
                view.getRecommendText().visibility = View.GONE
            }
        }
        // position is captured at bind time, and the tap does nothing at all unless a callback is
        // set, not even moving the selection.
        view.getRootView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (callback != null) {
                    selectedPosition = position
                    // Rebinding all rows clears the old highlight and draws the new one; the
                    // listener runs only after the adapter has recorded the new selection.
                    notifyDataSetChanged()
                    callback!!.onItemClick(position, payItem)
                }
            }
        })
    }

    /**
     * Rows are inflated with attachToRoot false, so the RecyclerView adds them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val view = LayoutInflater.from(context)
            .inflate(com.cylerix.android.videoeditor.R.layout.item_pay_vip, parent, false)
        return InnerHolder(view)
    }

    /**
     * Looks up each child view once per inflated row so that binding does not repeat findViewById.
     */
    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mainLayout: LinearLayout =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.llMain)
        private var monthTypeText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType)
        private var afterPriceText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvAfterPrice)
        private val recommendText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivRecommend)
        private val freeTypeText: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvFreeType)
        private var afterPrice2Text: TextView =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvAfterPrice2)
        private var selectView: CommonB11_1 =
            itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivSelect)
        /**
         * The click listener set in onBindViewHolder is attached to this view.
         */
        private var rootView: View = itemView.rootView

        fun getRecommendText(): TextView {
            return recommendText
        }

        fun getSelectView(): CommonB11_1 {
            return selectView
        }

        fun getMainLayout(): LinearLayout {
            return mainLayout
        }

        fun getRootView(): View {
            return rootView
        }

        fun getAfterPriceText(): TextView {
            return afterPriceText
        }

        fun getAfterPrice2Text(): TextView {
            return afterPrice2Text
        }

        fun getFreeTypeText(): TextView {
            return freeTypeText
        }

        fun getMonthTypeText(): TextView {
            return monthTypeText
        }
    }

    /**
     * Receives the tapped row's index and its item after the adapter has updated its selection.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, payItem: PayItemInfo?)
    }
}
