/*
 * Dialog button handler that hides the shared progress indicator, then dismisses the clicked
 * dialog.
 */
package com.cylerix.media

import android.content.DialogInterface
import app.media.DialogToastUtils

internal object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
        DialogToastUtils.dismissProgress()
        di.dismiss()
}
}
