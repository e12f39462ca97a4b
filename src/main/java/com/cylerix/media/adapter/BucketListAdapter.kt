/*
 * Shows a list of ResourceInfo entries as rows with a label, a count and a cover image, and passes
 * clicks, long clicks and a "checked" query to an optional listener registered through
 * setListener. A row's label is the entry's path, or the album string resource when the entry's
 * name is null. getItem maps out-of-range positions to the last entry and fills an empty path with
 * the album string in place. replaceBuckets swaps the whole list and redraws it.
 */
package com.cylerix.media.adapter

import android.text.TextUtils
import app.model.info.ResourceInfo
import com.cylerix.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

class BucketListAdapter(layoutResId: Int, bucketList: ArrayList<ResourceInfo>) : BaseQuickAdapter<ResourceInfo, BaseViewHolder>(layoutResId, bucketList) {

    private var listener: OnBucketClickListener? = null

    override fun getItemCount(): Int {
        if (data.isEmpty()) {
            return 0
        }
        return super.getItemCount()
    }

    override fun convert(holder: BaseViewHolder, info: ResourceInfo) {
        if (info.name == null) {
            holder.setText(R.id.tvBucketName, R.string.index_txt_album)
        } else {
            holder.setText(R.id.tvBucketName, info.path)
        }
        holder.setText(R.id.tvCount, info.status.toString())
        // Without a listener the check icon keeps whatever visibility the layout or an earlier
        // binding of this recycled holder left.
        listener?.run {
            holder.setVisible(R.id.ivCheck, isBucketChecked(info))
        }
        ImageShow.getInstance().loadIntoView(context, info.url, holder.getView<GlideImageView>(R.id.ivCover))
        holder.itemView.setOnClickListener {
            listener?.onBucketClick(info)
        }
        holder.itemView.setOnLongClickListener {
            // With no listener this returns false, so the long press is not consumed.
            listener?.onBucketLongClick(info) ?: false
        }
    }

    fun setListener(listener: OnBucketClickListener) {
        this.listener = listener
    }

    /**
     * For example, with three entries, position 5 or -1 both return data[2].
     */
    override fun getItem(position: Int): ResourceInfo {
        // Out-of-range positions fall back to the last bucket
        if (position < 0 || position > (data.size - 1)) {
            return data[data.size - 1]
        }
        // This writes into the stored entry, so the filled-in path stays for later bindings.
        if (TextUtils.isEmpty(data[position].path)) {
            data[position].path = context.getString(R.string.index_txt_album)
        }
        return data[position]
    }

    /**
     * The list object is refilled in place rather than replaced, and any exception thrown while
     * clearing, adding or notifying is dropped.
     */
    fun replaceBuckets(bucketNameList: ArrayList<ResourceInfo>) {
        try {
            data.clear()
            data.addAll(bucketNameList)
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    interface OnBucketClickListener {
        fun onBucketClick(bucketName: ResourceInfo)
        fun isBucketChecked(bucketName: ResourceInfo): Boolean = false
        fun onBucketLongClick(bucketName: ResourceInfo): Boolean = false
    }
}
