/*
 * Extends the pay contract with a view that shows style lists and pay guides, and that reports
 * either a load error or a WelraRel error code.
 */
package app.macaron.style.contract

import app.pay.contract.PayContract
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.api.entities.StyleEntitises

interface WelraRelContract : PayContract {
    /**
     * onWelraRelError receives the nonzero server code unchanged.
     */
    interface WelraRelView : PayContract.PayView {
        fun showStyles(styles: List<StyleEntitises.Entities>?)
        fun onWelraRelError(code: Int)
        fun onLoadError()

        fun showPayGuides(guides: List<WelraRelEntities.Entities>?)
    }
}
