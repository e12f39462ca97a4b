/*
 * Runnable that turns its view back on when run; a null view is ignored.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.view.View

class ViewReenabler(private val view: View?) : Runnable {
    override fun run() {
        if (view != null) {
            view.isEnabled = true
        }
    }

}
