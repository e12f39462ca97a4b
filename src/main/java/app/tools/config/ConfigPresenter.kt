/*
 * Refreshes a page on tools-module events: onCreate runs the parent first, then registers a
 * ToolsJNISimpleListener through bindBuss, and each onStart that listener receives calls onRefresh
 * on the view.
 */
package app.tools.config

import app.scan.view.PageView
import app.ui.lifecycle.LifecycleDelegate
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.tools.listener.ToolsJNISimpleListener

class ConfigPresenter(val view: PageView.RefreshListener) : LifecycleDelegate(), PageView {
    override fun onCreate() {
        super.onCreate()
        val service = ConfigService.getInstance()
        bindBuss(service.toolsModule, object : ToolsJNISimpleListener() {
            override fun onStart() {
                super.onStart()
                view.onRefresh()
            }
        })
    }
}
