/*
 * Grid variant of the draft adapter that lays drafts out as square cells, three per row, with
 * rounded covers and only the duration shown. It reuses the parent's listener but replaces its
 * whole binding. As a result, edit mode, names, checkboxes and the parent's ad handling are not
 * applied by this convert.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.permission.TimeFormatter
import app.ui2.ImageDefaults
import app.media.ImageLoader2
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import com.cylerix.android.videoeditor.R
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.draft.data.ShortVideoInfoImp
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow

class DraftCAdapter(layoutResId: Int, mVideoInfoList: ArrayList<IShortVideoInfo>?) : DraftAdapter(layoutResId, mVideoInfoList) {
    override fun convert(holder: BaseViewHolder, info: IShortVideoInfo) {
        // Each cell's side is a third of the screen width minus 76dp. For example, if dpToPx(76f)
        // returns 228 on a 1080-pixel screen, each cell is 284 pixels.
        val itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(76f)) / 3f
        holder.itemView.layoutParams.width = itemSize.toInt()
        holder.itemView.layoutParams.height = itemSize.toInt()
        holder.getView<ImageView>(R.id.ivCover).layoutParams.width = itemSize.toInt()
        holder.getView<ImageView>(R.id.ivCover).layoutParams.height = itemSize.toInt()

        val corner = DisplayUtil.dpToPx(16f)
        val cover = info.cover
        if (FileUtils2.pathExists(cover)) {
            ImageLoader2.loadRounded(context, holder.getView(R.id.ivCover), cover, corner)
        } else {
            // Assumes every draft without a cover file is a ShortVideoInfoImp, and any other type
            // fails this cast.
            if ((info as ShortVideoInfoImp).getSceneList().size > 0
                && info.getSceneList()[0].firstMediaObject() != null
            ) {
                ImageShow.getInstance().loadFileResized(
                    context, info.getSceneList()[0].firstMediaObject()?.mediaPath,
                    holder.getView(R.id.ivCover),
                    ImageDefaults.createCornerDrawable(context, corner),
                    corner,
                    itemSize.toInt(),
                    itemSize.toInt()
                )
            }
        }

        holder.setText(R.id.tvDuration, TimeFormatter.formatDuration((info.getDuration() * 1000).toLong(), info.getDuration() * 1000 < 1000, true))

        holder.itemView.setOnClickListener {
            // A tap plays a scale animation on the cover and reports onItemClick whether or not
            // edit mode is on.
            val animation =
                AnimationUtils.loadAnimation(context, R.anim.scale_home_item)
            holder.getView<ImageView>(R.id.ivCover).startAnimation(animation)
            listener?.onItemClick(info)
        }
    }
}
