/*
 * Contract that extends the payment contract with a view that shows pay guides from getWelraRel2,
 * or an error code.
 */
package app.welrarel.contract

import app.pay.contract.PayContract
import com.cylerix.core.api.entities.WelraRelEntities

interface WelraRelContract : PayContract {
    interface WelraRelView : PayContract.PayView {
        fun showPayGuides(guides: List<WelraRelEntities.Entities>?)
        fun showError(code: Int)
    }
}
