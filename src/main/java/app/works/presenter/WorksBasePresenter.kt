/*
 * Works-list presenter that holds its view and adds nothing beyond LifecycleDelegate; its onCreate
 * only calls the parent.
 */
package app.works.presenter

import app.ui.lifecycle.LifecycleDelegate
import app.works.contract.WorksContract

/**
 * 作品list
 */
class WorksBasePresenter(private var view: WorksContract.WorksView) : LifecycleDelegate(),
    WorksContract {

    override fun onCreate() {
        super.onCreate()
    }
}
