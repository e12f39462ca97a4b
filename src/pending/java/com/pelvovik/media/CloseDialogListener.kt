/*
 * Dialog button listener that notifies DialogUtils, then dismisses the clicked dialog.
 */
package com.pelvovik.media

import android.content.DialogInterface

import lib.editor.utils.DialogUtils

object CloseDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        DialogUtils.onDismiss()
        dialog.dismiss()
    }
}
