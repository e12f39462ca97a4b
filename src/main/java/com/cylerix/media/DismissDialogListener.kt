/*
 * Click handler that clears the shared progress indicator first, then dismisses the dialog it
 * belongs to.
 */
package com.cylerix.media

import android.content.DialogInterface
import app.media.DialogToastUtils

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        DialogToastUtils.dismissProgress()
        di.dismiss()
    }
}
