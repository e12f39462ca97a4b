/*
 * Contract for loading the user's invite code, whose callback reports either the loaded response
 * or an empty result.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.benefit.bean.InviteCodeResponse

interface InviteView : LifecycleListener {
    fun loadInviteCode()

    interface InviteCallback {
        fun onInviteCodeEmpty()
        fun onInviteCodeLoaded(data: InviteCodeResponse)
    }
}
