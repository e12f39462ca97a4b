/*
 * Presenter that only keeps the NoticeCallback view it was built with and sends no requests.
 */
package app.benefit.presenter

import app.benefit.contract.NoticeView
import app.ui.lifecycle.DisposableLifecycleDelegate

class NoticePresenter(mView: NoticeView.NoticeCallback) : DisposableLifecycleDelegate(), NoticeView {

    private var view: NoticeView.NoticeCallback = mView

}
