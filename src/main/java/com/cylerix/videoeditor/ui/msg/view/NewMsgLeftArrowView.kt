/*
 * Left-arrow variant of the message bubble: it inflates its own layout into the shared base view,
 * and placeNear turns an anchor view's position into margins before showing the bubble.
 */
package com.cylerix.videoeditor.ui.msg.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.ui.autosize.ScreenAdapter
import com.cylerix.android.videoeditor.R

class NewMsgLeftArrowView : NewMsgView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun registerLayoutListener(context: Context) {
        View.inflate(context, R.layout.new_msg_left_layout, this)
        super.registerLayoutListener(context)
    }

    /**
     * 显示引导气泡
     */
    fun placeNear(anchorView: View, anchorX: Float, anchorY: Float) {
        // Horizontal centre of the anchor, using integer division of its width, so anchorX 100
        // with width 41 gives 120.
        val tangleX = anchorX + anchorView.width / 2
        // Pulls the start margin back by the scaled start distance plus half the scaled rect
        // width, so that offset lines up with the anchor centre, e.g. 120 - (20 + 30/2) = 85.
        val shiftX: Float = tangleX -
                (ScreenAdapter.scaleSize(resources.getDimension(R.dimen.new_msg_start_dis)) +
                        ScreenAdapter.scaleSize(resources.getDimension(R.dimen.iv_msg_rect_90_width)) / 2)
        // Requires the parent to supply MarginLayoutParams; the margins are changed in place and
        // reassigned so a new layout is requested.
        val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMarginStart(shiftX.toInt())
        layoutParams.topMargin = anchorY.toInt()
        setLayoutParams(layoutParams)
        show()
    }
}
