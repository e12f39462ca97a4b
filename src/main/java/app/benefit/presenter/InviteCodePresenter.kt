/*
 * Sends an invite code to the core benefit module and reports the result to an InviteCodeCallback
 * view. Code 0 hands the response to onInviteCodeSubmitted, and any other code goes to
 * onInviteCodeError as its number.
 */
package app.benefit.presenter

import app.benefit.contract.InviteCodeView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.SubmitInviteCodeResponse

class InviteCodePresenter(mView: InviteCodeView.InviteCodeCallback) : DisposableLifecycleDelegate(),
    InviteCodeView {

    private var view: InviteCodeView.InviteCodeCallback = mView

    fun getView(): InviteCodeView.InviteCodeCallback = view

    /**
     * The string is forwarded exactly as given, and no trimming or empty check is done here.
     */
    override fun submitInviteCode(inviteCode: String) {
        CoreService.getInstance().benefitModule.submitInviteCode(object : ApiCallback<SubmitInviteCodeResponse>(getApiRecycler()) {
            override fun onResult(code: Int, response: SubmitInviteCodeResponse?) {
                if (code == 0) {
                    getView().onInviteCodeSubmitted(response!!)
                } else {
                    getView().onInviteCodeError(code)
                }
            }
        }, inviteCode)
    }
}
