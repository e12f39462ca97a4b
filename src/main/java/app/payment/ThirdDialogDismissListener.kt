/*
 * Dismiss-only dialog click listener kept as a single shared object.
 */
package app.payment

import android.content.DialogInterface

object ThirdDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
