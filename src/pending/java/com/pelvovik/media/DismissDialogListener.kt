/*
 * Handles any dialog button the same way: calls DialogUtils.onDismiss, then dismisses the dialog.
 */
package com.pelvovik.media

import android.content.DialogInterface

import lib.editor.utils.DialogUtils

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        DialogUtils.onDismiss()
        dialog.dismiss()
    }
}
