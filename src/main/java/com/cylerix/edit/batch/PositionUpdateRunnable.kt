/*
 * Handed to the async scene rebuild in DragCallback.clearView; when run, it posts
 * PositionApplyRunnable to the UI thread.
 */
package com.cylerix.edit.batch

import kotlin.jvm.internal.Ref

class PositionUpdateRunnable(
    val dragCallback: DragCallback,
    val indexRef: Ref.IntRef
) : Runnable {
    override fun run() {
        dragCallback.activity.runOnUiThread(
            PositionApplyRunnable(positionRunnable = this)
        )
    }
}
