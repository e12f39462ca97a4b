/*
 * Binds a list of PayItemInfo entries into rows of the item_payconsume_vip_three layout and
 * reports row taps to one ItemClickListener. Each row holds two sets of minute and discount
 * labels. The item whose itemId is "ve.30min.dis" shows the second set over a background image
 * with a discount icon, and every other item shows the first set. Minutes come from consumeCount
 * divided by 60, and the discount label comes from the itemId or the discount field with a minus
 * sign.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.core.api.entities.PayItemInfo
import com.syvitia.imageshow.ImageShow

import java.util.ArrayList

import app.editor.log.DisplayUtil
import app.ui2.ImageDefaults

class PayConsumeItemThreeAdapter(private val context: Context, val payBeans: ArrayList<PayItemInfo>) : RecyclerView.Adapter<PayConsumeItemThreeAdapter.InnerHolder>() {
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
     * Rows are recycled, so both branches set the same visibilities, text colour and background; a
     * bound row must not keep any of these from the item it showed before.
     */
    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val payBean = payBeans[position]
        if ("ve.30min.dis" == payBean.itemId) {
            view.bgImage.visibility = View.VISIBLE
            view.discountIcon.visibility = View.VISIBLE
            view.discountText2.visibility = View.VISIBLE
            view.monthType2.visibility = View.VISIBLE

            view.discountText.visibility = View.GONE
            view.monthType.visibility = View.GONE

            view.priceText.setTextColor(Color.parseColor("#E8C383"))
            view.priceText.background = context.resources.getDrawable(R.drawable.payconsume_common_price_dis_btn)
            // Loads the discount-package drawable into bgImage through ImageShow, passing 12 dp
            // converted to pixels and an ImageDefaults corner drawable built from the same value.
            ImageShow.getInstance().loadResourceTransformed(context, R.drawable.ic_img_discount_package,
                    view.bgImage, DisplayUtil.dpToPx(12f),
                    ImageDefaults.createCornerDrawable(context, DisplayUtil.dpToPx(12f)))
        } else {
            view.bgImage.visibility = View.GONE
            view.discountIcon.visibility = View.GONE
            view.discountText2.visibility = View.GONE
            view.monthType2.visibility = View.GONE

            view.discountText.visibility = View.VISIBLE
            view.monthType.visibility = View.VISIBLE

            view.priceText.setTextColor(Color.parseColor("#000000"))
            view.priceText.background = context.resources.getDrawable(R.drawable.payconsume_common_price_btn)
        }
        // Both minute labels get the same text, such as 30 for a consumeCount of 1800, followed by
        // the minute string; only one of them is visible, depending on the branch above.
        view.monthType.text = (payBean.consumeCount / 60).toString() + context.resources.getString(R.string.index_txt_minute)
        view.monthType2.text = (payBean.consumeCount / 60).toString() + context.resources.getString(R.string.index_txt_minute)
        // Fallback text for the second label; every branch below that leaves it visible replaces
        // it.
        view.discountText2.text = payBean.discount
        if ("ve.30min" == payBean.itemId) {
            view.discountText.text = context.resources.getString(R.string.text_txt_basic)
            view.discountText2.text = context.resources.getString(R.string.text_txt_basic)
        } else if ("ve.30min.dis" == payBean.itemId) {
            view.discountText.text = context.resources.getString(R.string.speech_txt_off)
            view.discountText2.text = context.resources.getString(R.string.speech_txt_off)
        } else {
            // Empty, null or literal "null" discounts hide both labels. This runs after the
            // visibility reset above, so on a recycled row it hides labels that reset just showed.
            if (!TextUtils.isEmpty(payBean.discount) && "" != payBean.discount && "null" != payBean.discount) {
                if (discountFirst) {
                    // With a discount of "15", discountFirst gives "15%-", otherwise "-15%".
                    view.discountText.text = payBean.discount + "%-"
                    view.discountText2.text = payBean.discount + "%-"
                } else {
                    view.discountText.text = "-" + payBean.discount + "%"
                    view.discountText2.text = "-" + payBean.discount + "%"
                }
            } else {
                view.discountText.visibility = View.GONE
                view.discountText2.visibility = View.GONE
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
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): InnerHolder {
        val view = LayoutInflater.from(context).inflate(com.cylerix.android.videoeditor.R.layout.item_payconsume_vip_three, parent, false)
        return InnerHolder(view)
    }

    fun setAdapterCallback(adapterCallback: ItemClickListener) {
        listener = adapterCallback
    }

    /**
     * Finds each child view once per inflated row so binding repeats no lookups.
     */
    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bgImage: ImageView
        val monthType: TextView
        val discountText: TextView
        val monthType2: TextView
        val discountText2: TextView
        val priceText: TextView
        val discountIcon: ImageView
        val rootView: View

        init {
            bgImage = itemView.findViewById(com.cylerix.android.videoeditor.R.id.bgImg)
            monthType = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType)
            discountText = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvDis)
            monthType2 = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvMonthType2)
            discountText2 = itemView.findViewById(com.cylerix.android.videoeditor.R.id.tvDis2)
            priceText = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivPrice)
            discountIcon = itemView.findViewById(com.cylerix.android.videoeditor.R.id.ivDis)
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
