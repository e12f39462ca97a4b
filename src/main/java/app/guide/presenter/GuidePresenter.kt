/*
 * Loads guide entries for GuideView by asking the tools module of ConfigService for getSysGuide2
 * of the requested type, with the reply arriving through an ApiCallback built with apiRecycler.
 */
package app.guide.presenter

import app.guide.contract.GuideContract
import app.ui.lifecycle.LifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.entities.GuideEntities
import com.cylerix.core.module.ConfigService

/**
 * 引导
 */
class GuidePresenter(val view: GuideContract.GuideView) : LifecycleDelegate(),
    GuideContract {
    override fun loadGuide(type: Int) {
        val configService = ConfigService.getInstance()
        configService.toolsModule.getSysGuide2(type, object : ApiCallback<GuideEntities>(apiRecycler) {
            override fun onResult(code: Int, entities: GuideEntities?) {
                // Code 0 passes the entity list, which may be null, to showGuides; every other
                // code calls showError with no details.
                when (code) {
                    0 -> {
                        view.showGuides(entities?.list)
                    }
                    else -> {
                        view.showError()
                    }
                }
            }
        })
    }
}
