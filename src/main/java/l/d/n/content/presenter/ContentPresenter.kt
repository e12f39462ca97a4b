/*
 * Holds a ContentView callback and adds no members beyond its lifecycle base.
 */
package l.d.n.content.presenter

import app.ui.lifecycle.DisposableLifecycleDelegate
import l.d.n.content.view.ContentView

class ContentPresenter(private var view: ContentView.ContentViewCallback) : DisposableLifecycleDelegate(), ContentView {

}
