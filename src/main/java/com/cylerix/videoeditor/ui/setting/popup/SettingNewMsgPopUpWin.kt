/*
 * A PopupWindow that sets itself focusable and dismissible by an outside touch whenever it is
 * shown through either show method.
 */
package com.cylerix.videoeditor.ui.setting.popup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.PopupWindow

class SettingNewMsgPopUpWin : PopupWindow {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor() : super()

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        isFocusable = true
        isOutsideTouchable = true
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // The flags are set before showing, and update() then applies the window's current state
        // to the popup that is now on screen.
        update()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        isFocusable = true
        isOutsideTouchable = true
        super.showAtLocation(parent, gravity, x, y)
        update()
    }
}
