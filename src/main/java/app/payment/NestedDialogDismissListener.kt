/*
 * Stateless dismiss-only click listener, with the button index ignored.
 */
package app.payment

import android.content.DialogInterface

object NestedDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
