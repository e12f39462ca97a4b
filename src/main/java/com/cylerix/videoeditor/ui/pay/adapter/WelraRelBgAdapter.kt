/*
 * Feeds a RecyclerView an effectively endless strip that cycles through a fixed list of bitmaps.
 * Each row is sized from its bitmap and shows that bitmap in two image views.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.editor.log.DisplayUtil
import com.cylerix.android.videoeditor.R

class WelraRelBgAdapter(private val context: Context, private val playBeans: ArrayList<Bitmap>) :
    RecyclerView.Adapter<WelraRelBgAdapter.InnerHolder>() {
    override fun onBindViewHolder(view: InnerHolder, p: Int) {
        // Positions wrap modulo the list size, so with 3 bitmaps position 7 shows index 1. The
        // list must not be empty, or the modulo throws ArithmeticException.
        val newPos = p % playBeans.size
        val bit = playBeans[newPos]

        val lp = view.parentView.layoutParams
        // The row is 1.4 times the screen width (1512 px on a 1080 px screen) and exactly as tall
        // as the bitmap.
        lp.width = (DisplayUtil.getScreenWidth() * 1.4).toInt()
        lp.height = bit.height
        view.parentView.layoutParams = lp

        val lp2 = view.imageView.layoutParams
        // Both image views are sized to the bitmap's width and height in pixels.
        lp2.width = bit.width
        lp2.height = bit.height
        view.imageView.layoutParams = lp2

        val lp3 = view.image2View.layoutParams
        lp3.width = bit.width
        lp3.height = bit.height
        view.image2View.layoutParams = lp3

        view.imageView.setImageBitmap(bit)
        view.image2View.setImageBitmap(bit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, p: Int) = InnerHolder(
        LayoutInflater.from(context).inflate(R.layout.item_pay_guide_bg, parent, false)
    )

    /**
     * Reports Int.MAX_VALUE rows so scrolling practically never reaches an end; onBindViewHolder
     * maps each position back into the list.
     */
    override fun getItemCount() = Int.MAX_VALUE



    class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.ivImg)
        val parentView: View = itemView.findViewById(com.cylerix.R.id.parent)
        val image2View: ImageView = itemView.findViewById(R.id.ivImg2)
    }
}
