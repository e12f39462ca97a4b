/*
 * Adapts a Runnable to a TipDialog confirm listener; a null runnable makes confirming do nothing.
 */
package com.cylerix.edit.batch

import app.tip.dialog.TipDialog

class RunnableClickCallback(
    val runnable: Runnable?
) : TipDialog.ConfirmListener {
    override fun onClick() {
        runnable?.run()
    }
}
