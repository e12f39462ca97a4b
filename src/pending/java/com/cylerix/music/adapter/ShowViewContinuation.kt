package com.cylerix.music.adapter

import android.view.View
import k.f
import k.g_2
import kotlin.jvm.internal.Ref

/**
 * Continuation that makes the referenced view visible and returns null, whatever the task result.
 */
class ShowViewContinuation<TTaskResult : Any?, TContinuationResult : Any?> : f<TTaskResult, TContinuationResult> {
    private var ref: Ref.ObjectRef<View?>
    constructor(t_view: Ref.ObjectRef<View?>) {
        ref = t_view
    }

    override fun a(task: g_2<TTaskResult>): TContinuationResult? {
        ref.element!!.visibility = View.VISIBLE
        return null
    }

}
