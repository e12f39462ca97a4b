package com.pelvovik.batch

import lib.ui.dialog.TipDialog

/**
 * Turns a TipDialog click into a Runnable call; a null runnable makes the click do nothing.
 */
class RunnableClickListener(private val runnable: Runnable?) :
    TipDialog.OnClickListener {
    override fun onClick() {
        runnable?.run()
    }
}
