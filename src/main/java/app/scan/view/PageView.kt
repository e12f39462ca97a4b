/*
 * Page view contract that inherits lifecycle callbacks and nests a refresh callback.
 */
package app.scan.view

import app.ui.lifecycle.LifecycleListener

interface PageView : LifecycleListener {

    interface RefreshListener {
        fun onRefresh()
    }
}
