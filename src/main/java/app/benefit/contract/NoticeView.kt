/*
 * Declares a lifecycle-aware notice view whose callback interface has no methods.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener

interface NoticeView : LifecycleListener {

    interface NoticeCallback {
    }
}
