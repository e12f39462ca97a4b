/*
 * Binds FileItem rows, showing each row's name, video and picture counts, cover and check mark,
 * and tracks a multi-selection of bucket ids in selectedIds. The row whose bucket id equals
 * currentBucketId is dimmed and disabled, and tapping it does nothing. A tap on any other row
 * toggles that row's id in the set, rebinds every row so the check marks match, and then reports
 * the item to the registered listener.
 */
package com.pelvovik.media.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R

import lib.common.ui.DrawableTintUtil
import lib.editor.media.model.FileItem

class FileSelectListAdapter(layoutResId: Int, bucketList: ArrayList<FileItem>) :
    BaseQuickAdapter<FileItem, BaseViewHolder>(layoutResId, bucketList) {

    private var itemListener: OnItemSelectListener? = null
    /**
     * Rows with this bucket id are dimmed, disabled and ignore taps. It defaults to 0 and can be
     * changed from outside, but the rows only redraw on the next bind.
     */
    var currentBucketId: Long = 0
    /**
     * Read at bind time to draw the check marks and changed by row taps. Ids are unique, so
     * tapping the same row twice removes its id again.
     */
    val selectedIds: HashSet<Long> = HashSet()

    /**
     * Empty data always reports 0 rows; otherwise the base adapter's count is used.
     */
    override fun getItemCount(): Int {
        if (data.isEmpty()) {
            return 0
        }
        return super.getItemCount()
    }

    fun setItemListener(listener: OnItemSelectListener) {
        this.itemListener = listener
    }

    interface OnItemSelectListener {
        fun onItemSelected(item: FileItem)
    }

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        val tvNameHolder = holder.getView<TextView>(R.id.tvFileName)
        val tvCountHolder = holder.getView<TextView>(R.id.tvCount)
        val llSelectPanelHolder = holder.getView<LinearLayout>(R.id.llSelectLayout)
        tvNameHolder.text = item.name
        val ivLogoHolder = holder.getView<ImageView>(R.id.ivCheck)
        // Video label then videoNum, two spaces, then picture label then picNum. For example,
        // videoNum 3 and picNum 5 give "<video label>3  <picture label>5".
        tvCountHolder.text =
            "${context.getString(R.string.index_txt_video)}${item.videoNum}  ${context.getString(R.string.common_txt_picture)}${item.picNum}"
        val ivCoverHolder = holder.getView<ImageView>(R.id.ivCover)
        // An empty or null cover path hides the cover view; otherwise the view is made visible and
        // the path is handed to ImageShow.
        if (TextUtils.isEmpty(item.coverPath)) {
            ivCoverHolder.visibility = View.GONE
        } else {
            ivCoverHolder.visibility = View.VISIBLE
            ImageShow.O()
                .p(context, item.coverPath, holder.getView<GlideImageView>(R.id.ivCover))
        }
        // Both branches set the image and the background, because a recycled holder may still show
        // the check mark from an earlier row.
        if (selectedIds.contains(item.bucketId)) {
            DrawableTintUtil.setTintedImage(ivLogoHolder, R.drawable.svg_checkmark_1, R.color.white)
            ivLogoHolder.setBackgroundResource(R.drawable.c5_oval_selector)

        } else {
            ivLogoHolder.setImageDrawable(null)
            ivLogoHolder.setBackgroundResource(R.drawable.c4_background_selector)
        }
        // A null bucketId never matches, so such rows are always enabled.
        if (item.bucketId != null && item.bucketId == currentBucketId) {
            llSelectPanelHolder.isEnabled = false
            tvNameHolder.setTextColor(context.resources.getColor(R.color.t5))
            tvCountHolder.setTextColor(context.resources.getColor(R.color.t5))
        } else {
            llSelectPanelHolder.isEnabled = true
            tvNameHolder.setTextColor(context.resources.getColor(R.color.white))
            tvCountHolder.setTextColor(context.resources.getColor(R.color.white50))
        }


        // A new listener is set on each bind and captures this row's item.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null bucketId skips the toggle but still causes the rebind and the callback.
                if (item.bucketId == null || item.bucketId != currentBucketId) {
                    if (selectedIds.contains(item.bucketId)) {
                        selectedIds.remove(item.bucketId!!)
                    } else {
                        if (item.bucketId != null) {
                            selectedIds.add(item.bucketId!!)
                        }
                    }
                    // Every row is rebound, and the listener only sees the item after selectedIds
                    // has been updated.
                    notifyDataSetChanged()
                    itemListener?.onItemSelected(item)
                }
            }
        })
    }

    /**
     * Reads data directly, so a position outside the list throws instead of returning null.
     */
    override fun getItem(position: Int): FileItem {
        return data[position]
    }
}
