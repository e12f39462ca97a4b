/*
 * Contract between an update-check presenter and its view: the view receives update details or a
 * cancelled-check notice, while the presenter saves and compares version codes.
 */
package app.config.contract

import app.ui.lifecycle.LifecycleListener

interface UpdateContract : LifecycleListener {
    interface UpdateView {
        fun onUpdateChecked()

        fun onUpdateInfo(version: String?, force: Boolean, url: String?, md5: String?, desc: String?)
    }

    fun saveUpdateVersion()
    fun hasNewVersion(): Boolean
}
