/*
 * Requests invite code info from the core benefit module through requestInviteCode2 and reports it
 * to an InviteCallback view. The view sees one of two outcomes, loaded with the response or empty.
 */
package app.benefit.presenter

import app.benefit.contract.InviteView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.InviteCodeResponse

class InviteCodeInfoPresenter(mView: InviteView.InviteCallback) : DisposableLifecycleDelegate(),
    InviteView {

    private var view: InviteView.InviteCallback = mView

    fun getView(): InviteView.InviteCallback = view

    override fun loadInviteCode() {
        val module = CoreService.getInstance().benefitModule
        // The callback is tied to getApiRecycler(), and the result reaches the view only through
        // that callback.
        module.requestInviteCode2(object : ApiCallback<InviteCodeResponse>(getApiRecycler()) {
            override fun onResult(code: Int, info: InviteCodeResponse?) {
                // Only code 0 with a body counts as loaded; a missing body or any failure shows
                // as empty without its code.
                if (code == 0 && info != null) {
                    getView().onInviteCodeLoaded(info)
                } else {
                    getView().onInviteCodeEmpty()
                }
            }

        })
    }
}
