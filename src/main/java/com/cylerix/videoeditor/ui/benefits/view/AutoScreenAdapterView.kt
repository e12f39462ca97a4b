/*
 * Serves as an open FrameLayout base that calls ScreenAdapter.adjustViewTree on itself after each
 * global layout pass of its view tree. Every constructor registers the view as its own
 * OnGlobalLayoutListener, and onDetachedFromWindow removes it, so the callback runs from
 * construction until detachment.
 */
package com.cylerix.videoeditor.ui.benefits.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.ui.autosize.ScreenAdapter

open class AutoScreenAdapterView : FrameLayout, ViewTreeObserver.OnGlobalLayoutListener {

    constructor(context: Context) : super(context) {
        registerLayoutListener(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        registerLayoutListener(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        registerLayoutListener(context)
    }

    private fun registerLayoutListener(context: Context) {
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // Runs after every global layout pass, not just the first one.
        ScreenAdapter.adjustViewTree(this)
    }
}
