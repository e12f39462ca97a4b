/*
 * Shows the stickers inside one group as square thumbnails, four per row, and marks those with
 * payStatus 2 with a VIP icon. updateData either replaces the list or appends a page to it.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.view.View
import android.widget.ImageView
import app.media.ImageLoader3
import app.editor.log.DisplayUtil
import com.cylerix.android.videoeditor.R
import com.cylerix.model.StickerMode
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.ArrayList

/**
 * 贴纸详情适配器
 */
class ShoppingStickerDetailsAdapter(layoutResId: Int, mStyleInfoList: ArrayList<StickerMode>):
    BaseQuickAdapter<StickerMode, BaseViewHolder>(layoutResId, mStyleInfoList) {

    private var itemSize: Int? = null

    /**
     * When replace is true, the current items are swapped for the new list. When it is false, the
     * new list is added after them.
     */
    fun updateData(arrayList: List<StickerMode>, replace: Boolean) {
        if (replace) {
            setList(arrayList)
        } else {
            addData(arrayList)
        }
    }

    override fun convert(holder: BaseViewHolder, info: StickerMode) {
        if (itemSize == null) {
            // Integer division rounds the size down. For example, a 1080px screen with 22dp as
            // 66px gives (1080 - 66) / 4 = 253px.
            itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(22f)) / 4
        }
        holder.itemView.layoutParams.width = itemSize!!
        holder.itemView.layoutParams.height = itemSize!!

       // Only payStatus decides this icon. The all-functions-free setting is not checked here.
       holder.getView<ImageView>(R.id.ivVip).visibility = if (info.payStatus == 2)  View.VISIBLE else  View.GONE


        ImageLoader3.loadImagePlain(context, holder.getView<ImageView>(org.acra.R.id.icon), info.icon)

    }
}
