/*
 * Contract for submitting an invite code, whose callback reports either the submit response or an
 * integer error code.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.benefit.bean.SubmitInviteCodeResponse

interface InviteCodeView : LifecycleListener {
    fun submitInviteCode(inviteCode: String)

    interface InviteCodeCallback {
        fun onInviteCodeError(errorCode: Int)
        fun onInviteCodeSubmitted(data: SubmitInviteCodeResponse)
    }
}
