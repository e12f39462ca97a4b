/*
 * View callback that receives the loaded guide entities, which may be null, or else the nonzero
 * error code.
 */
package app.pay.contract2

import app.pay.contract.PayContract
import com.cylerix.core.api.entities.WelraRelEntities

interface WelraRelView : PayContract {
    interface WelraRelCallback : PayContract.PayView {
        fun onGuideLoaded(entities: WelraRelEntities?)
        fun onGuideError(code: Int)
    }
}
