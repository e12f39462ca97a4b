/*
 * A lifecycle listener contract with an empty nested callback interface.
 */
package l.d.n.content.view

import app.ui.lifecycle.LifecycleListener

interface ContentView : LifecycleListener {

    interface ContentViewCallback
}
