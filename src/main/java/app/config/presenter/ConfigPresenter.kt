/*
 * Presenter that answers getConfigEntities by reading the config from the ConfigService
 * singleton's tools module on every call, keeping no copy of its own; lifecycle handling comes
 * from DisposableLifecycleDelegate.
 */
package app.config.presenter

import app.config.contract.ConfigContract
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.entities.ConfigEntities
import com.cylerix.core.module.ConfigService

class ConfigPresenter(val view: ConfigContract.ConfigView) : DisposableLifecycleDelegate(), ConfigContract {
    override fun getConfigEntities(): ConfigEntities {
        return ConfigService.getInstance().toolsModule.config
    }
}
