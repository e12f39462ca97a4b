/*
 * Bolts continuation that, when the preceding task completes, makes visible whatever view the
 * shared Ref.ObjectRef holds at that moment and returns null.
 */
package com.cylerix.music.adapter

import android.view.View
import bolts.Continuation
import bolts.Task
import kotlin.jvm.internal.Ref

class ShowViewContinuation<TTaskResult : Any?, TContinuationResult : Any?> : Continuation<TTaskResult, TContinuationResult> {
    private var ref: Ref.ObjectRef<View?>
    constructor(t_view: Ref.ObjectRef<View?>) {
        ref = t_view
    }

    override fun then(task: Task<TTaskResult>): TContinuationResult? {
        ref.element!!.visibility = View.VISIBLE
        return null
    }

}
