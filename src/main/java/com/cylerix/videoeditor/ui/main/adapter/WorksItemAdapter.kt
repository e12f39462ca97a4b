/*
 * Binds home shortcut items into fixed-size cells, each with a name, a tinted icon and an optional
 * cover image. Taps go to a single listener. The tapped area is disabled for one second, so
 * repeated taps in that window are dropped.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.cylerix.android.videoeditor.R
import com.cylerix.framework.widget.RoundImageView
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WorksItemAdapter(layoutId: Int, mHomeItemBeanList: MutableList<HomeItemBean>) :
    BaseQuickAdapter<HomeItemBean, BaseViewHolder>(layoutId, mHomeItemBeanList) {

    private var listener: OnItemClickListener? = null

    /**
     * Sizes are raw pixels written to layoutParams on every bind. The 158 by 90 default applies
     * until setItemSize is called.
     */
    private var itemWidth = 158

    private var itemHeight = 90


    interface OnItemClickListener {
        fun onItemClick(view: View, item: HomeItemBean)
    }

    override fun convert(holder: BaseViewHolder, info: HomeItemBean) {
        holder.getView<RelativeLayout>(R.id.rlMain).layoutParams.width = itemWidth
        holder.getView<RelativeLayout>(R.id.rlMain).layoutParams.height = itemHeight

        holder.setText(R.id.tv_name, info.name)
        //设置按钮图片
        val d = AppCompatResources.getDrawable(context, info.iconId!!)!!
        val wrapped = DrawableCompat.wrap(d)
        // Mutating keeps the tint from reaching other drawables loaded from the same resource.
        wrapped.mutate()
        DrawableCompat.setTint(
            wrapped,
            Color.parseColor(context.resources.getString(R.color.t1))
        )
        holder.getView<AppCompatImageView>(R.id.iv_icon).setImageDrawable(d)

        //设置封面
        info.bgImgId?.let { holder.getView<RoundImageView>(R.id.ivImg).setImageResource(it) }

        holder.getView<RelativeLayout>(R.id.rlClick).setOnClickListener {
            // The view is disabled before the callback, so a second tap that arrives while the
            // callback is working is ignored.
            disableTemporarily(holder.getView(R.id.rlClick))
            listener?.onItemClick(holder.getView(R.id.iv_icon), info)
        }

    }

    /**
     * 暂时禁用
     */
    private fun disableTemporarily(v: View) {
        v.isEnabled = false
        v.postDelayed(ViewReenabler(v), 1000)
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Only later binds use the new size; nothing here refreshes rows already on screen.
     */
    fun setItemSize(width: Int, height: Int) {
        itemWidth = width
        itemHeight = height
    }

}
