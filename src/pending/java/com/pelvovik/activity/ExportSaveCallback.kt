/*
 * Claims every message as handled without acting on it.
 */
package com.pelvovik.activity

import android.os.Handler
import android.os.Message

object ExportSaveCallback : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        return true
    }
}
