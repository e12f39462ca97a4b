/*
 * Binds banner entries into a list that looks endless: getItemCount reports Integer.MAX_VALUE, and
 * onBindViewHolder wraps each position back into playBeans with a modulo, so the entries repeat in
 * order. The caller must assign playBeans and context before the RecyclerView asks for views. The
 * caller also sets itemWidth and itemHeight, which every bind writes into the holder's layout
 * params.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.videoeditor.R
import com.cylerix.common.pay.model.PaySubBannerItem
import com.cylerix.framework.widget.RoundImageView

class PaySubBannerItemThreeAdapter : RecyclerView.Adapter<PaySubBannerItemThreeAdapter.InnerHolder>(){

    lateinit var playBeans: ArrayList<PaySubBannerItem>
    lateinit var context: Context
    var itemWidth = 0
    var itemHeight = 0

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        holder.imageView.layoutParams.width = itemWidth
        holder.imageView.layoutParams.height = itemHeight
        holder.nameView.layoutParams.width = itemWidth
        // With three entries, position 7 maps to 7 % 3 = 1, the second entry; an empty playBeans
        // makes the modulo throw ArithmeticException.
        val playBean = playBeans[position % playBeans.size]
        holder.imageView.setImageResource(playBean.showIcon)
        holder.nameView.text = playBean.showName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_vip_top_subthree, parent, false)
        return InnerHolder(view)
    }

    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }

    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var nameView: TextView
        lateinit var imageView: RoundImageView
        lateinit var rootView: View

        init {
            nameView = itemView.findViewById(R.id.tvName)
            imageView = itemView.findViewById(R.id.ivImg)
            rootView = itemView.rootView
        }

    }
}
