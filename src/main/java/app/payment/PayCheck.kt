package app.payment

import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService

/** Whether paid materials ask for VIP: always, unless the server's config opens every function. */
object PayCheck {

    @JvmStatic
    fun isEnabled(): Boolean = !ConfigService.getInstance().toolsModule.isAllFuncFree()

    /** Paid materials are open to this user: VIP, or pay not in force. */
    fun isAllowed(): Boolean = !isEnabled() || CoreService.getInstance().accountModule.isVip
}
