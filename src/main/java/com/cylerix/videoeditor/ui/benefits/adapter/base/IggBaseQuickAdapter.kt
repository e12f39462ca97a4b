/*
 * Shared base for the benefit list adapters, built on BaseQuickAdapter, that runs
 * ScreenAdapter.adjustViewTree over the item view on every bind. Subclasses call super.convert
 * before filling in their own views.
 */
package com.cylerix.videoeditor.ui.benefits.adapter.base

import androidx.annotation.LayoutRes
import app.ui.autosize.ScreenAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class IggBaseQuickAdapter<T, VH : BaseViewHolder>(
    @LayoutRes layoutResId: Int,
    list: MutableList<T>?
) :
    BaseQuickAdapter<T, VH>(layoutResId, list) {
    // Scale the item's view tree to the current screen
    public override fun convert(holder: VH, item: T) {
        ScreenAdapter.adjustViewTree(holder.itemView)
    }
}
