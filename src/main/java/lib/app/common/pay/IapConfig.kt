package lib.app.common.pay

import com.cylerix.core.module.ConfigService

/**
 * Whether paid items ask a signed-out user to sign in before use: the server's tools switch
 * "iap_check" (off when the config does not name it).
 */
class IapConfig {
    companion object {
        fun isCheckEnabled(): Boolean {
            return ConfigService.getInstance().toolsModule.isFunctionEnabled("iap_check")
        }
    }
}
