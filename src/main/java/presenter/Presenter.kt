/*
 * Base presenter contract tied to the lifecycle, with an empty view marker.
 */
package presenter

import app.ui.lifecycle.LifecycleListener

interface Presenter: LifecycleListener {
    interface PresenterView
}
