/*
 * Receives the result of a Glide drawable load for one template row: a successful load marks the
 * template as cached, and a failed one hides the loading spinner, brings back the play button and
 * shows a short message.
 */
package com.cylerix.videoeditor.ui.main.template.adapter

import android.graphics.drawable.Drawable
import app.permission.ToastUtil
import com.cylerix.android.videoeditor.R
import com.cylerix.function.template.model.AETemplateInfo
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GifLoadListener(private val holder: BaseViewHolder, private val item: AETemplateInfo) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        item.cache = true
        // Both callbacks return false, so Glide still puts the resource or error drawable on the
        // target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        with(holder) {
            setVisible(R.id.loading, false)
            setVisible(R.id.ivPlay, true)
            ToastUtil.showResId(R.string.index_txt_tips18)
        }
        return false
    }
}
