/*
 * Supplies one shared dialog button listener that only dismisses the dialog, whichever button was
 * pressed.
 */
package com.cylerix.function.recording

import android.content.DialogInterface

class RecordDetailDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        @kotlin.jvm.JvmField
        val instance = RecordDetailDismissListener()
    }
}
