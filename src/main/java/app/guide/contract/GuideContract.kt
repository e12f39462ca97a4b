/*
 * Declares the guide contract: a lifecycle-aware presenter that loads guides by type, and a view
 * that shows them or an error.
 */
package app.guide.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.GuideEntities

public interface GuideContract : LifecycleListener {

    public interface GuideView {
        fun showGuides(guides: List<GuideEntities.Entities>?)

        fun showError()
    }

    fun loadGuide(type: Int)
}
