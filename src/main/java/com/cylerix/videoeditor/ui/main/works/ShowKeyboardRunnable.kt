/*
 * Runnable that shows the soft keyboard for one EditText, so the call can be posted with a delay.
 */
package com.cylerix.videoeditor.ui.main.works

import android.widget.EditText
import app.editor.log.KeyboardUtils

class ShowKeyboardRunnable(val text: EditText) : Runnable {
    override fun run() {
        KeyboardUtils.showKeyboard(text)
    }
}
