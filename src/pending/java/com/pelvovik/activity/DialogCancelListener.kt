/*
 * Accepts a dialog cancel and does nothing in response.
 */
package com.pelvovik.activity

import android.content.DialogInterface

object DialogCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
        }
    }
