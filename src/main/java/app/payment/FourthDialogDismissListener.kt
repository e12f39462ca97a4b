/*
 * Click listener that closes its dialog on any button, with no other effect.
 */
package app.payment

import android.content.DialogInterface

object FourthDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
