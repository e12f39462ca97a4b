/*
 * Presenter with no members of its own; it takes lifecycle handling from LifecycleDelegate and
 * keeps no reference to its view.
 */
package app.subscribe.presenter

import app.subscribe.contract.SubscribeContract
import app.ui.lifecycle.LifecycleDelegate

class SubscribePresenter(view: SubscribeContract.SubscribeView) : LifecycleDelegate(), SubscribeContract {

}
