/*
 * Shows ItemDetail rows for multi-selection, using each row's durationMs as its id. selectedIds
 * records the chosen ids. A click toggles the row's id in that set, redraws every row and then
 * calls the listener. One id, set with setCurrentId, is drawn greyed out with its layout disabled,
 * and clicks on that row are ignored. setCurrentId does not redraw anything, so the change shows
 * on the next bind. The cover image is hidden when subtitle is empty and otherwise loaded from
 * subtitle.
 */
package com.cylerix.media.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.model.info.ItemDetail
import app.ui.res.DrawableTints
import com.cylerix.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList
import java.util.HashSet

class FileSelectListAdapter(layoutResId: Int, bucketList: ArrayList<ItemDetail>) : BaseQuickAdapter<ItemDetail, BaseViewHolder>(layoutResId, bucketList) {

    private var listener: OnFileClickListener? = null
    /**
     * Holds durationMs values of selected rows; a null id is never added.
     */
    private var selectedIds: HashSet<Long> = HashSet()
    /**
     * Starts at 0, so until set, a row whose durationMs is 0 counts as the current one.
     */
    private var currentId: Long = 0

    override fun getItemCount(): Int {
        if (data.isEmpty()) {
            return 0
        }
        return super.getItemCount()
    }

    override fun convert(holder: BaseViewHolder, info: ItemDetail) {
        val tvFileName = holder.getView<TextView>(R.id.tvFileName)
        val count = holder.getView<TextView>(R.id.tvCount)
        val llSelectLayout = holder.getView<LinearLayout>(R.id.llSelectLayout)
        tvFileName.text = info.title
        val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
        // With width 3 and height 5 this reads "<video label>3  <picture label>5".
        count.text = context.getString(R.string.index_txt_video) + info.width + "  " + context.getString(R.string.common_txt_picture) + info.height
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        if (TextUtils.isEmpty(info.subtitle)) {
            ivCover.visibility = View.GONE
        } else {
            ivCover.visibility = View.VISIBLE
            ImageShow.getInstance().loadIntoView(context, info.subtitle, holder.getView<GlideImageView>(R.id.ivCover))
        }
        // A row with a null id is never in the set, so it always shows the unchecked background.
        if (selectedIds.contains(info.durationMs)) {
            DrawableTints.setImageResourceTinted(ivCheck, R.drawable.svg_checkmark_1, R.color.white)
            ivCheck.setBackgroundResource(R.drawable.c5_oval_selector)
        } else {
            ivCheck.setImageDrawable(null)
            ivCheck.setBackgroundResource(R.drawable.c4_background_selector)
        }
        // Both branches set the enabled state and the colours, because recycled holders would
        // otherwise keep the previous row's state.
        if (info.durationMs != null && info.durationMs == currentId) {
            llSelectLayout.isEnabled = false
            tvFileName.setTextColor(context.resources.getColor(R.color.t5))
            count.setTextColor(context.resources.getColor(R.color.t5))
        } else {
            llSelectLayout.isEnabled = true
            tvFileName.setTextColor(context.resources.getColor(R.color.white))
            count.setTextColor(context.resources.getColor(R.color.white50))
        }
        holder.itemView.setOnClickListener {
            // The current item cannot be toggled
            if (info.durationMs == null || info.durationMs != currentId) {
                // For a null id, nothing is added, but the redraw and the listener call still
                // happen.
                if (selectedIds.contains(info.durationMs)) {
                    selectedIds.remove(info.durationMs)
                } else {
                    info.durationMs?.run {
                        selectedIds.add(this)
                    }
                }
                // Redraws every row so each check icon matches the updated set.
                notifyDataSetChanged()
                listener?.run {
                    onFileClick(info)
                }
            }
        }
    }

    fun setListener(listener: OnFileClickListener) {
        this.listener = listener
    }

    /**
     * Unlike BucketListAdapter, positions are not clamped, and an out-of-range index throws.
     */
    override fun getItem(position: Int): ItemDetail {
        return data[position]
    }

    /**
     * Returns the live set, so changes the caller makes show up on the next bind.
     */
    fun getSelectedIds(): HashSet<Long> {
        return selectedIds
    }

    fun setCurrentId(currentId: Long) {
        this.currentId = currentId
    }

    fun getCurrentId(): Long {
        return currentId
    }

    interface OnFileClickListener {
        fun onFileClick(info: ItemDetail)
    }
}
