/*
 * Supplies one shared Handler callback that reports every message as handled without acting on it,
 * so the Handler's own handleMessage is skipped.
 */
package com.cylerix.function.recording

import android.os.Handler
import android.os.Message

class RecordDetailMessageCallback : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        return true
    }

    companion object {
        @kotlin.jvm.JvmField
        val Instance = RecordDetailMessageCallback()
    }
}
