/*
 * Shows course cards in a horizontal list that seems to scroll without end. The item count is huge
 * whenever entities is non-empty, and each adapter position wraps onto the real list by modulo.
 * Card size is worked out once from the screen height and kept in itemWidth and itemHeight. Each
 * card opens its entity through CourseItemClickListener. Both layoutResId and entities must be set
 * before the RecyclerView asks for counts or views.
 */
package com.pelvovik.activity.extend.export.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.core.api.entities.GuideEntities
import com.cylerix.framework.adapter.DefaultRecyclerViewHolder
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R

import common.ui.util.DensityUtils

import java.util.ArrayList

class CourseAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The layout inflated for every row; it must hold a real layout id before onCreateViewHolder
     * runs.
     */
    var layoutResId = 0
    lateinit var entities: ArrayList<GuideEntities.Entities>

    var itemWidth = 0
    var itemHeight = 0

    // Endless scrolling: the list repeats itself
    override fun getItemCount(): Int {
        if (entities.size > 0) {
            // Positions wrap in onBindViewHolder, so position 7 with 3 entities shows entity 1.
            return Int.MAX_VALUE
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pos = position % entities.size
        val entity = entities[pos]
        // This runs on the first bind only. With a 2000px screen height and 3x density, height is
        // 500-342=158 and width is 252+36=288, which leaves a 252px card, 1.6 times its height.
        if (itemWidth == 0) {
            itemHeight = (DensityUtils.getScreenHeight() * 0.25 - DensityUtils.dip2px(114f)).toInt()
            itemWidth = 160 * itemHeight / 100 + DensityUtils.dip2px(12f).toInt()
        }
        holder.itemView.layoutParams.width = itemWidth
        holder.itemView.findViewById<CardView>(R.id.viewCard).layoutParams.width = itemWidth - DensityUtils.dip2px(12f).toInt()
        holder.itemView.findViewById<CardView>(R.id.viewCard).layoutParams.height = itemHeight
        holder.itemView.findViewById<TextView>(R.id.tvCourseTitle).text = entity.title
        holder.itemView.findViewById<CardView>(R.id.viewCard).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.c2))
        // Exceptions from image loading are caught so the click listener below is still set.
        try {
            ImageShow.getInstance().displayImage(holder.itemView.context, entity.cover, holder.itemView.findViewById<ImageView>(R.id.ivCover))
        } catch (e: Exception) {
        }
        holder.itemView.setOnClickListener(CourseItemClickListener(holder, entity))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return DefaultRecyclerViewHolder(view)
    }

}
