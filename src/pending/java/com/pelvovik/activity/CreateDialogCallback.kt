/*
 * Dismisses the dialog on any button click; a null dialog is ignored.
 */
package com.pelvovik.activity

import android.content.DialogInterface

object CreateDialogCallback : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
