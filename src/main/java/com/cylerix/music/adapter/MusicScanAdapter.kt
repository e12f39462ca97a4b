/*
 * Shows scanned songs with their name and formatted time, and tracks multi-selection as a set of
 * file paths. Tapping the check icon toggles a song. Tapping the row toggles it too, except for
 * type-1 rows, which are passed to the listener's onItemClick. Each toggle calls
 * onSelectionChanged and then rebinds every row, since the check visuals are derived from the set
 * at bind time.
 */
package com.cylerix.music.adapter

import android.widget.ImageView
import android.widget.TextView
import app.media.ImageLoader2
import app.ui.res.DrawableTints
import com.cylerix.R
import com.cylerix.model.MusicScanInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 扫描歌曲Adapter
 * 支持多选功能
 */
class MusicScanAdapter(layoutResId: Int, data: ArrayList<MusicScanInfo>) :
        BaseQuickAdapter<MusicScanInfo, BaseViewHolder>(layoutResId, data) {

    interface ScanListener {
        fun onItemClick(musicScanInfo: MusicScanInfo)
        fun onSelectionChanged()
    }

    private var listener: ScanListener? = null
    /**
     * Keyed by path, so songs that share a path share one state, and a song with a null path
     * cannot be selected.
     */
    private val selectedPaths = HashSet<String>()

    fun setListener(listener: ScanListener) {
        this.listener = listener
    }

    /**
     * Returns the live set, so changes made through it affect what the next bind shows.
     */
    fun getSelectedPaths(): HashSet<String> = selectedPaths

    override fun convert(holder: BaseViewHolder, item: MusicScanInfo) {
        val tvName = holder.getView<TextView>(R.id.tvName)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        tvName.text = item.name
        tvTime.text = ImageLoader2.formatTime(item.time)

        val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
        // Recomputed on every bind because rows are recycled.
        val isSelected = selectedPaths.contains(item.path)
        if (isSelected) {
            DrawableTints.setImageResourceTinted(ivCheck, R.drawable.svg_checkmark_1, R.color.white)
            ivCheck.setBackgroundResource(R.drawable.c5_oval_selector)
        } else {
            ivCheck.setImageDrawable(null)
            ivCheck.setBackgroundResource(R.drawable.bg_c4_stroke)
        }

        ivCheck.setOnClickListener {
            if (selectedPaths.contains(item.path)) {
                selectedPaths.remove(item.path)
            } else {
                item.path?.let { selectedPaths.add(it) }
            }
            listener?.onSelectionChanged()
            notifyDataSetChanged()
        }

        holder.itemView.setOnClickListener {
            if (item.type == 1) {
                listener?.onItemClick(item)
            } else {
                // 点击条目切换选中状态
                if (selectedPaths.contains(item.path)) {
                    selectedPaths.remove(item.path)
                } else {
                    item.path?.let { selectedPaths.add(it) }
                }
                listener?.onSelectionChanged()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * 全选所有歌曲
     */
    fun selectAll() {
        // Replaces the current selection rather than adding to it. Neither this method nor
        // clearSelection calls onSelectionChanged, so callers update any count themselves.
        selectedPaths.clear()
        data?.forEach { song ->
            selectedPaths.add(song.path)
        }
        notifyDataSetChanged()
    }

    /**
     * 清除所有选中
     */
    fun clearSelection() {
        selectedPaths.clear()
        notifyDataSetChanged()
    }
}
