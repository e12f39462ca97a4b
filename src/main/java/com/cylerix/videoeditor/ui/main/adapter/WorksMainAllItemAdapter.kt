/*
 * Binds the full list of home shortcut items with the same layout as the plain item adapter, plus
 * an edit badge. The editMode flag sets the badge's visibility at bind time and is passed to the
 * listener on each tap. Setting the mode or the size does not redraw rows, so the caller must
 * trigger a refresh for badges or sizes to change.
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

class WorksMainAllItemAdapter(
    layoutId: Int,
    mHomeItemBeanList: MutableList<HomeItemBean>
) :
    BaseQuickAdapter<HomeItemBean, BaseViewHolder>(layoutId, mHomeItemBeanList) {

    private var listener: OnAllItemClickListener? = null

    /**
     * The click lambda reads this field at tap time, not at bind time, so taps report the current
     * mode even on rows that have not been redrawn yet.
     */
    private var editMode = false

    private var itemWidth = 158

    private var itemHeight = 90


    interface OnAllItemClickListener {
        fun onItemClick(view: View, item: HomeItemBean, editMode: Boolean)
    }

    override fun convert(holder: BaseViewHolder, info: HomeItemBean) {
        holder.getView<RelativeLayout>(R.id.rlMain).layoutParams.width = itemWidth
        holder.getView<RelativeLayout>(R.id.rlMain).layoutParams.height = itemHeight
        holder.setText(R.id.tv_name, info.name)
        //设置按钮图片
        val d = AppCompatResources.getDrawable(context, info.iconId!!)!!
        val wrapped = DrawableCompat.wrap(d)
        wrapped.mutate()
        DrawableCompat.setTint(
            wrapped,
            Color.parseColor(context.resources.getString(R.color.t1))
        )
        holder.getView<AppCompatImageView>(R.id.iv_icon).setImageDrawable(d)

        //设置封面
        info.bgImgId?.let { holder.getView<RoundImageView>(R.id.ivImg).setImageResource(it) }

        holder.getView<RelativeLayout>(R.id.rlClick).setOnClickListener {
            listener?.onItemClick(
                holder.getView(R.id.iv_icon),
                info,
                editMode
            )
        }

        // Both branches set visibility because recycled holders may still carry the other state.
        if (this.editMode) {
            holder.getView<AppCompatImageView>(R.id.iv_edit).visibility = View.VISIBLE
        } else {
            holder.getView<AppCompatImageView>(R.id.iv_edit).visibility = View.GONE
        }

    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun setListener(listener: OnAllItemClickListener) {
        this.listener = listener
    }

    fun setItemSize(width: Int, height: Int) {
        itemWidth = width
        itemHeight = height
    }

}
