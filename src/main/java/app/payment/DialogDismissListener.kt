/*
 * Shared click listener that dismisses the dialog it is attached to, whichever button was pressed.
 */
package app.payment

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
