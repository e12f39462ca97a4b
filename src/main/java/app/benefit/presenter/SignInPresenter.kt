/*
 * Loads sign-in info and then signs the user in through the core benefit module, reporting both
 * steps to a SignInCallback view. signIn() only requests sign info and stores it in signInfo.
 * setSignEnabled sends the sign-in and uses that stored info to pick the current list item. Until
 * signIn() succeeds, signInfo is null, so getSignDays and getSignInfo return null and
 * setSignEnabled passes null to getCurrentSignListItem.
 */
package app.benefit.presenter

import app.benefit.contract.SignInView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.SignInResponse
import com.cylerix.core.module.benefit.bean.SignInfo

class SignInPresenter(mView: SignInView.SignInCallback) : DisposableLifecycleDelegate(),
    SignInView {

    /**
     * Set only on a code 0 result in signIn(); a failed request keeps whatever value was there
     * before.
     */
    private var signInfo: SignInfo? = null
    private var view: SignInView.SignInCallback = mView

    fun getView(): SignInView.SignInCallback = view

    override fun getSignDays(): Int? {
        // Returns the held info's signStatus, or null while no info is loaded.
        return signInfo?.signStatus
    }

    override fun signIn() {
        val signModule = CoreService.getInstance().benefitModule
        signModule.requestSignInfo(object : ApiCallback<SignInfo>(getApiRecycler()) {
            override fun onResult(code: Int, info: SignInfo?) {
                if (code == 0) {
                    signInfo = info
                    getView().onSignInfoLoaded(info!!)
                } else {
                    // Failure hands the numeric code to onSignDayChanged.
                    getView().onSignDayChanged(code)
                }
            }

        })
    }

    /**
     * desired is sent with the sign-in request and echoed to onSignInSuccess.
     */
    override fun setSignEnabled(desired: Boolean) {
        CoreService.getInstance().benefitModule.signIn(object : ApiCallback<SignInResponse>(getApiRecycler()) {
            override fun onResult(code: Int, response: SignInResponse?) {
                if (code == 0) {
                    // The current list item is derived from signInfo as held when the response
                    // arrives, not as it was when the request was sent.
                    getView().onSignInSuccess(response!!, desired,SignInfo.getCurrentSignListItem(signInfo))
                } else {
                    getView().onSignInEmpty()
                }
            }

        }, desired)
    }

    override fun getSignInfo(): SignInfo? {
        return signInfo
    }

}
