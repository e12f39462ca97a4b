/*
 * Contract for a sign-in view that reads nullable sign info and day count, triggers sign-in and
 * toggles it. Its callback reports loaded info, empty results, day changes and success.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.benefit.bean.SignInResponse
import com.cylerix.core.module.benefit.bean.SignInfo

interface SignInView : LifecycleListener {
    fun getSignInfo(): SignInfo?
    fun signIn()
    fun setSignEnabled(enable: Boolean)
    fun getSignDays(): Int?

    interface SignInCallback {
        fun onSignDayChanged(day: Int)
        fun onSignInEmpty()
        fun onSignInSuccess(data: SignInResponse, enable: Boolean, info: SignInfo.SignListItem)
        fun onSignInfoLoaded(data: SignInfo)
    }
}
