/*
 * Base for the message bubbles. Every constructor calls registerLayoutListener, so subclass
 * content is inflated at construction, before subclass property initializers run. The view offers
 * a slide-up show, a fade-out hide, and a touch test that hides it when a touch falls outside its
 * on-screen bounds.
 */
package com.cylerix.videoeditor.ui.msg.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.CallSuper
import app.share.ViewAnimations
import com.cylerix.videoeditor.ui.benefits.view.AutoScreenAdapterView

abstract class NewMsgView : AutoScreenAdapterView {

    constructor(context: Context) : super(context) {
        registerLayoutListener(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        registerLayoutListener(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        registerLayoutListener(context)
    }

    /**
     * 可重写, 业务写在子类中
     */
    @CallSuper
    open fun registerLayoutListener(context: Context) {
    }

    /**
     * Returns true only when the touch was outside and hide was started; a null event throws.
     */
    fun dismissIfOutside(event: MotionEvent?): Boolean {
        val drawingRect = Rect()
        getDrawingRect(drawingRect)
        val location = IntArray(2)
        getLocationOnScreen(location)
        // Replaces the drawing rect's origin with the screen position; with zero scroll, a 100x40
        // view at (50,200) yields (50,200,150,240).
        drawingRect.left = location[0]
        drawingRect.top = location[1]
        drawingRect.right += location[0]
        drawingRect.bottom += location[1]
        // The raw event x and y are compared with screen coordinates, so callers must pass
        // screen-based positions.
        if (!drawingRect.contains(event!!.x.toInt(), event.y.toInt())) {
            hide()
            return true
        }
        return false
    }

    fun hide() {
        ViewAnimations.fadeOut(this, 50)
    }

    fun show() {
        // Made visible before animating, or the slide-up would not be seen.
        visibility = View.VISIBLE
        ViewAnimations.slideUp(this, 50)
    }

}
