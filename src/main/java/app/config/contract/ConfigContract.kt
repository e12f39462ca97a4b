/*
 * Contract for a lifecycle-aware presenter that returns the configuration entities; its view type
 * declares no members.
 */
package app.config.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.ConfigEntities

interface ConfigContract : LifecycleListener {
    interface ConfigView

    fun getConfigEntities(): ConfigEntities
}
