/*
 * Presenter that only keeps the AwardCallback view it was built with and sends no requests.
 */
package app.benefit.presenter

import app.benefit.contract.AwardView
import app.ui.lifecycle.DisposableLifecycleDelegate

class AwardPresenter(mView: AwardView.AwardCallback) : DisposableLifecycleDelegate(), AwardView {

    private var view: AwardView.AwardCallback = mView

}
