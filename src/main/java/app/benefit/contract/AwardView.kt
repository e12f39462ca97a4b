/*
 * Declares a lifecycle-aware award view with an empty callback interface.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener

interface AwardView : LifecycleListener {

    interface AwardCallback {
    }
}
