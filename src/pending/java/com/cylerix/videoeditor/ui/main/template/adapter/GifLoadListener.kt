package com.cylerix.videoeditor.ui.main.template.adapter

import android.graphics.drawable.Drawable
import app.permission.ToastUtil
import com.cylerix.android.videoeditor.R
import com.cylerix.function.template.model.AETemplateInfo
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import l.f.a.q.f
import l.f.a.q.j.j_2

/**
 * Bound on the "play" payload path. A successful load only sets item.cache; a failure shows the
 * play button again, hides loading and toasts.
 */
class GifLoadListener(private val holder: BaseViewHolder, private val item: AETemplateInfo) : f<Drawable> {

    override fun m(resource: Drawable, model: Any, target: j_2<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        item.cache = true
        return false
    }

    override fun h(e: GlideException?, model: Any, target: j_2<Drawable>, isFirstResource: Boolean): Boolean {
        with(holder) {
            setVisible(R.id.loading, false)
            setVisible(R.id.ivPlay, true)
            ToastUtil.showResId(R.string.index_txt_tips18)
        }
        return false
    }
}
