/*
 * Declares the works-list contract; its view interface has no members.
 */
package app.works.contract

import app.ui.lifecycle.LifecycleListener

interface WorksContract : LifecycleListener {
    interface WorksView
}
