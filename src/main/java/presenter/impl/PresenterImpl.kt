/*
 * Empty presenter; its view parameter is accepted but not stored.
 */
package presenter.impl

import app.ui.lifecycle.DisposableLifecycleDelegate
import presenter.Presenter

class PresenterImpl(view: Presenter.PresenterView) : DisposableLifecycleDelegate(), Presenter {
}
