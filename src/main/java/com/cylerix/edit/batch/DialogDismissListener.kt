/*
 * Click listener that dismisses the given dialog whenever its view is clicked.
 */
package com.cylerix.edit.batch

import android.app.Dialog
import android.view.View

class DialogDismissListener(
    val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
