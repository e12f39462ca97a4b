/*
 * Shows a fixed list of locale entries in a RecyclerView, one row per LocaleBean, with its name
 * and a check mark that is visible only when the bean's isSelect flag is true. Taps are passed
 * with the row position and bean to the listener set through setListener. The adapter never
 * changes isSelect itself, so the listener side must update the beans and notify the adapter for
 * the check mark to move.
 */
package com.cylerix.videoeditor.ui.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.videoeditor.R
import com.cylerix.function.speech.model.LocaleBean

/**
 * 切换国家，地区 适配器
 */
class LanguageSelectAdapter(private val context: Context, private val localeBeans: List<LocaleBean>) : androidx.recyclerview.widget.RecyclerView.Adapter<LanguageSelectAdapter.InnerHolder>() {

    /**
     * Stays null until setListener is called, and taps are ignored while it is null.
     */
    private var listener: ItemClickListener? = null


    fun setListener(adapterCallback: ItemClickListener) {
        this.listener = adapterCallback
    }


    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val bean = localeBeans[position]

        view.textView?.text = bean.name
        // GONE rather than INVISIBLE, so an unselected row keeps no space for the check mark.
        if (bean.isSelect) view.checkView?.visibility = View.VISIBLE else view.checkView?.visibility = View.GONE

        view.rootView.setOnClickListener {
            // Uses the position captured when this row was bound, not one looked up at tap time.
            listener?.onItemClick(position, bean)
        }
    }


    override fun getItemCount(): Int {
        return localeBeans.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_language_select, parent, false)
        return InnerHolder(view)
    }

    class InnerHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.tv_locale)
        var checkView: AppCompatImageView = itemView.findViewById(R.id.ivCheck)
        var rootView: View = itemView.rootView
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, bean: LocaleBean)
    }
}
