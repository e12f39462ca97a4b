/*
 * Shows a list of locales in a RecyclerView, with each row showing the locale name and marking two
 * indicator views as selected when the bean's isSelect flag is true. A tap on a row is passed,
 * with its position and LocaleBean, to the ItemClickListener given to setListener; with no
 * listener set, taps are ignored. The adapter only reads the list, so changing the selection means
 * updating isSelect on the beans and then notifying the adapter.
 */
package com.cylerix.function.speech.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.function.speech.model.LocaleBean

class LanguageSelectAdapter(private val context: Context, private val locales: List<LocaleBean>) : RecyclerView.Adapter<LanguageSelectAdapter.InnerHolder>() {
    private var listener: ItemClickListener? = null


    override fun getItemCount(): Int {
        return locales.size
    }

    override fun onBindViewHolder(view: InnerHolder, position: Int) {
        val locale = locales[position]

        view.getLocaleText().text = locale.name
        // Both indicator views follow the same flag, so any state-based styling on them switches
        // together.
        view.getOutView().isSelected = locale.isSelect
        view.getInView().isSelected = locale.isSelect

        // The position passed to the listener is the one captured when the row was bound; it is
        // not read again at click time.
        view.getRootView().setOnClickListener {
            listener?.onItemClick(position, locale)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_speech_language_select, parent, false)
        return InnerHolder(view)
    }

    fun setListener(adapterCallback: ItemClickListener) {
        this.listener = adapterCallback
    }


    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val localeText = itemView.findViewById<TextView>(R.id.tv_locale)

        private val outView = itemView.findViewById<View>(R.id.vOut)

        private val inView = itemView.findViewById<View>(R.id.vIn)

        /**
         * This is read when the holder is created, before the row has a parent, so
         * View.getRootView returns the item view itself at that point.
         */
        private val rootView = itemView.rootView

        fun getLocaleText() = localeText

        fun getRootView() = rootView

        fun getInView() = inView

        fun getOutView() = outView
    }

    interface ItemClickListener {

        fun onItemClick(position: Int, locale: LocaleBean)
    }
}
