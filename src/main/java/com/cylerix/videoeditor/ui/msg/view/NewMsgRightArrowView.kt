/*
 * Right-arrow variant of the message bubble, which only adds its own layout to the base view's
 * behaviour.
 */
package com.cylerix.videoeditor.ui.msg.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.cylerix.android.videoeditor.R

class NewMsgRightArrowView : NewMsgView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun registerLayoutListener(context: Context) {
        // Inflation must happen before the super call, which runs during construction.
        View.inflate(context, R.layout.new_msg_right_layout, this)
        super.registerLayoutListener(context)
    }
}
