/*
 * Binds the user's shortcut grid, where each row shows a name and an icon, and the listener
 * decides whether edit mode is on. In edit mode every bound row shows the iv_edit badge and runs
 * the shared edit animation; otherwise the badge is hidden and the animation is cleared. A long
 * press hands the whole holder to the listener. moveItem lets callers report a move, so the
 * listener hears of it before the adapter animates it.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import app.permission.ResourceLoader
import com.cylerix.android.videoeditor.R
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyFunItemAdapter(layoutResId: Int, data: MutableList<HomeItemBean>) : BaseQuickAdapter<HomeItemBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Must be set through setItemListener before any row is bound, because convert dereferences it
     * with !!.
     */
    private var listener: MyFunItemListener? = null

    /**
     * Null until the first onCreateViewHolder loads it.
     */
    private var editAnimation: Animation? = null

    interface MyFunItemListener {
        fun onItemClick(icon: View, info: HomeItemBean)

        fun onItemLongClick(viewHolder: BaseViewHolder)

        // 是否是编辑状态
        fun isEditMode(): Boolean

        fun onItemMoved(srcPosition: Int, dstPosition: Int)
    }

    fun moveItem(srcPosition: Int, dstPosition: Int) {
        listener?.onItemMoved(srcPosition, dstPosition)

        // The adapter does not reorder its own data here; any reordering is left to the listener
        // called just above.
        notifyItemMoved(srcPosition, dstPosition)
    }

    fun setItemListener(listener: MyFunItemListener) {
        this.listener = listener
    }

    fun startEditAnimation(itemView: View){
        // Before any holder has been created editAnimation is still null, so this starts no loaded
        // animation.
        itemView.startAnimation(editAnimation)
    }

    override fun convert(helper: BaseViewHolder, item: HomeItemBean) {
        helper.setText(R.id.tv_name, item.name)

        if (item.iconType == HomeItemIconType.DRAWABLE) {
            val icon = item.iconId
            if (icon != null) {
                helper.getView<AppCompatImageView>(R.id.iv_icon).setBackgroundResource(icon.toInt())
            }
        } else if (item.iconType == HomeItemIconType.PATH) {
            val icon = item.iconId
            var drawable: Drawable? = null
            if (icon != null) {
                drawable = ResourceLoader.getInstance().getDrawable(icon.toInt())
            }
            helper.getView<AppCompatImageView>(R.id.iv_icon).setBackgroundDrawable(drawable)
        }

        helper.itemView.setOnClickListener {
            listener?.onItemClick(helper.getView(R.id.iv_icon), item)
        }

        helper.itemView.setOnLongClickListener {
            listener?.onItemLongClick(helper)
            true
        }

        // isEditMode is asked on every bind, so after the mode changes the rows must be rebound to
        // show the new state.
        if (listener!!.isEditMode()) {
            helper.setVisible(R.id.iv_edit, true)
            helper.itemView.startAnimation(editAnimation)
        } else {
            helper.setVisible(R.id.iv_edit, false)
            helper.itemView.clearAnimation()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The animation is loaded again for each new holder, and later binds start the most
        // recently loaded instance.
        editAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_home_eidt_item)
        return super.onCreateViewHolder(parent, viewType)
    }
}
