/*
 * Binds banner entries into a list that reports Integer.MAX_VALUE items, cycling through playBeans
 * by position so the same entries repeat without end. Context and entries arrive through the
 * constructor, so the adapter can be used as soon as it is built. Item sizes come from the
 * item_vip_top_subtwo layout rather than from code.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.videoeditor.R
import com.cylerix.common.pay.model.PaySubBannerItem

class PaySubBannerItemTwoAdapter(private val context: Context, private val playBeans: ArrayList<PaySubBannerItem>) :
        RecyclerView.Adapter<PaySubBannerItemTwoAdapter.InnerHolder>() {

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        // Position 5 over two entries picks index 1; playBeans must hold at least one entry or the
        // modulo throws.
        val playBean = playBeans[position % playBeans.size]
        holder.imageView.setImageResource(playBean.showIcon)
        holder.nameView.text = playBean.showName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_vip_top_subtwo, parent, false)
        return InnerHolder(view)
    }

    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }

    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var nameView: TextView
        lateinit var imageView: ImageView
        lateinit var rootView: View

        init {
            nameView = itemView.findViewById(R.id.tvName)
            imageView = itemView.findViewById(R.id.ivImg)
            rootView = itemView.rootView
        }
    }
}
