/*
 * Contract for the subscribe screen; neither it nor its view type adds members to the lifecycle
 * listener.
 */
package app.subscribe.contract

import app.ui.lifecycle.LifecycleListener

interface SubscribeContract : LifecycleListener {
    interface SubscribeView
}
