/*
 * Binds exported works into square grid cells three across, each showing a rounded cover, the
 * duration and a tap animation. Each bind first sizes the cell and cover. It then picks the cover
 * source: the saved cover file if it exists, otherwise an image loaded from the video path. Taps
 * go to the listener inherited from WorksAdapter.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.media.ImageLoader2
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.share.TimeFormats
import app.ui2.ImageDefaults
import com.cylerix.android.videoeditor.R
import com.cylerix.core.dao.model.ExportWorksInfo
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow

class WorksCAdapter(layoutResId: Int, data: ArrayList<ExportWorksInfo>?) :
    WorksAdapter(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, info: ExportWorksInfo) {
        // Three cells share the screen width minus 76dp. For example, a 1080px screen where
        // dpToPx(76f) gives 228 yields cells of 284px.
        val itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(76f)) / 3f
        holder.itemView.layoutParams.width = itemSize.toInt()
        holder.itemView.layoutParams.height = itemSize.toInt()
        holder.getView<ImageView>(R.id.ivCover).layoutParams.width = itemSize.toInt()
        holder.getView<ImageView>(R.id.ivCover).layoutParams.height = itemSize.toInt()

        val radius = DisplayUtil.dpToPx(16f)
        if (FileUtils2.pathExists(info.coverPath)) {
            ImageLoader2.loadRoundedImage(
                context,
                holder.getView<ImageView>(R.id.ivCover),
                info.coverPath,
                radius
            )
        } else {
            ImageShow.getInstance().loadFileResized(
                context,
                info.getVideoPath(),
                holder.getView<ImageView>(R.id.ivCover),
                ImageDefaults.createCornerDrawable(context, radius),
                radius,
                itemSize.toInt(),
                itemSize.toInt()
            )
        }
        // The duration is divided by 1000 after toInt, so 65400 becomes 65 and the remainder is
        // dropped.
        holder.setText(R.id.tvDuration, TimeFormats.formatDuration(info.duration.toInt()/1000, false))
        holder.itemView.setOnClickListener {
            val animation = AnimationUtils.loadAnimation(context, R.anim.scale_home_item)
            holder.getView<ImageView>(R.id.ivCover).startAnimation(animation)
            listener?.onItemClick(info)
        }
    }
}
