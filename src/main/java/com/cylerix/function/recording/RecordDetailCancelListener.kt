/*
 * Supplies one shared dialog cancel listener whose handler does nothing, so cancelling a dialog
 * triggers no extra work.
 */
package com.cylerix.function.recording

import android.content.DialogInterface

class RecordDetailCancelListener : DialogInterface.OnCancelListener {
    companion object {
        @kotlin.jvm.JvmField
        val instance = RecordDetailCancelListener()
    }

    override fun onCancel(dialogInterface: DialogInterface) {}
}
