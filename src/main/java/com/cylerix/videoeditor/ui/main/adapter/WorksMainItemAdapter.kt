/*
 * Binds editable home shortcut items that can be tapped, long-pressed and reordered. While
 * editMode is set, every row shows an edit badge and runs a shared scale animation; otherwise the
 * badge is hidden and the animation is cleared. Click, long-click and move events all pass the
 * current editMode to one listener. onItemMoved reports a move to the listener and then animates
 * it in the list.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.cylerix.android.videoeditor.R
import com.cylerix.framework.widget.RoundImageView
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WorksMainItemAdapter(layoutId: Int, mHomeItemBeanList: MutableList<HomeItemBean>) :
    BaseQuickAdapter<HomeItemBean, BaseViewHolder>(layoutId, mHomeItemBeanList) {

    private var listener: OnItemActionListener? = null

    /**
     * All rows share one Animation instance. It is reloaded on each onCreateViewHolder, which
     * replaces the previous one, and it stays null until the first holder is created.
     */
    private var itemAnimation: Animation? = null

    private var editMode = false

    private var itemWidth = 158

    private var itemHeight = 90


    interface OnItemActionListener {
        fun onItemClick(view: View, item: HomeItemBean, editMode: Boolean)

        fun onItemMoveCompleted(fromPosition: Int, toPosition: Int, editMode: Boolean)

        fun onItemLongClick(holder: BaseViewHolder, editMode: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        itemAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_home_eidt_item)
        return super.onCreateViewHolder(parent, viewType)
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
        // Returning true consumes the long press, so the click listener does not also fire.
        holder.getView<RelativeLayout>(R.id.rlClick).setOnLongClickListener {
            listener?.onItemLongClick(
                holder,
                editMode
            )
            true
        }


        // Recycled holders may carry the other state, so the animation is started or cleared on
        // every bind.
        if (this.editMode) {
            holder.getView<AppCompatImageView>(R.id.iv_edit).visibility = View.VISIBLE
            holder.itemView.startAnimation(itemAnimation)
        } else {
            holder.getView<AppCompatImageView>(R.id.iv_edit).visibility = View.GONE
            holder.itemView.clearAnimation()
        }

    }

    /**
     * Starts the shared animation on any given view without rebinding it.
     */
    fun startItemAnimation(itemView: View) {
        itemView.startAnimation(itemAnimation)
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun setListener(listener: OnItemActionListener) {
        this.listener = listener
    }

    fun setItemSize(width: Int, height: Int) {
        itemWidth = width
        itemHeight = height
    }


    /**
     * item移动时通知监听器并刷新列表
     */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // The listener hears of the move first, and then notifyItemMoved animates the rows. This
        // method does not reorder the adapter's data list itself.
        listener?.onItemMoveCompleted(
            fromPosition,
            toPosition,
            editMode
        )
        notifyItemMoved(fromPosition, toPosition)
    }

}
