/*
 * Binds guide entries to cards in a list that can be scrolled without end. The adapter reports
 * `Integer.MAX_VALUE` positions whenever `items` is non-empty and maps each position back into the
 * list with a modulo. Card size is worked out from the screen height on the first bind and kept
 * for later binds. Tapping a card opens the entry's `htmlUrl` in `BrowseWebActivity`. `items` and
 * `layoutResId` must be set before the adapter is used.
 */
package com.cylerix.edit.extend.export.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.api.entities.GuideEntities
import com.cylerix.framework.adapter.DefaultRecyclerViewHolder
import com.syvitia.imageshow.ImageShow

class CourseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 0 means the size is not yet computed. Once set on the first bind, the size is reused by
     * every later bind.
     */
    var itemWidth = 0
    var itemHeight = 0
    /**
     * Late-initialized, so any call before assignment throws.
     */
    lateinit var items : ArrayList<GuideEntities.Entities>
    /**
     * The layout must contain `viewCard`, `tvCourseTitle` and `ivCover`.
     */
    var layoutResId = 0

    override fun getItemCount(): Int {
        // With 3 items, positions run up to `Integer.MAX_VALUE`, and position 7 shows item 7 % 3 =
        // 1.
        return if (items.size > 0) Integer.MAX_VALUE else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val newPosition = position % items.size
        val entityItem = items[newPosition]
        if (itemWidth == 0) {
            // Height is a quarter of the screen height minus 114dp. Width is 1.6 × height plus
            // 12dp, and the card gets the width minus 12dp, so its shape is 16:10. Example: a 2000
            // px screen with 114dp = 342 px gives height 158, card width 252 and item width 252 +
            // 36 = 288 when 12dp = 36 px.
            itemHeight = (DisplayUtil.getScreenHeight() * 0.25 - DisplayUtil.dpToPx(114f)).toInt()
            itemWidth = itemHeight * 160 / 100 + DisplayUtil.dpToPx(12f)
        }
        holder.itemView.layoutParams.width = itemWidth
        holder.itemView.findViewById<CardView>(R.id.viewCard).layoutParams.width = (itemWidth - DisplayUtil.dpToPx(12f))
        holder.itemView.findViewById<CardView>(R.id.viewCard).layoutParams.height = (itemHeight)
        holder.itemView.findViewById<TextView>(R.id.tvCourseTitle).text = entityItem.title
        holder.itemView.findViewById<CardView>(R.id.viewCard).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.c2))
        // An exception from image loading is caught, so the bind still finishes with its size,
        // title and click listener set.
        try {
            ImageShow.getInstance().loadImage(holder.itemView.context, entityItem.cover, holder.itemView.findViewById<ImageView>(R.id.ivCover))
        }catch (e: Exception){

        }
        // A new listener is created on every bind, fixed to the entry shown at that moment.
        holder.itemView.setOnClickListener(ItemClickListener(holder, entityItem))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return DefaultRecyclerViewHolder(view)
    }

    /**
     * Uses the holder's item-view context to start the web page for the captured entry.
     */
    class ItemClickListener(private val holder: RecyclerView.ViewHolder, private val entityItem: GuideEntities.Entities) : View.OnClickListener {
        override fun onClick(v: View?) {
            BrowseWebActivity.startWithUrl(holder.itemView.context, entityItem.htmlUrl)
        }
    }
}
