/*
 * Presenter that links the tools module's app-version check to an update view. onCreate has to run
 * before any results arrive, because it registers the listener that forwards each result to
 * onUpdateInfo and each cancel to onUpdateChecked. saveUpdateVersion hands the current version
 * code to the tools module. hasNewVersion compares that code with a version string stored in
 * ConfigMng.
 */
package app.config.presenter

import android.text.TextUtils
import app.config.contract.UpdateContract
import app.editor.log.AppInfo
import app.share.SafeParser
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.tools.listener.ToolsJNISimpleListener
import com.cylerix.core.utils.ConfigMng

class UpdatePresenter(val view: UpdateContract.UpdateView) : DisposableLifecycleDelegate(), UpdateContract {

    override fun saveUpdateVersion() {
        ConfigService.getInstance().toolsModule.checkAppVersion(AppInfo.loadVersionCode(getFallbackContext()), true)
    }

    override fun onCreate() {
        super.onCreate()
        // The success flag is not passed on, so the view gets the same onUpdateInfo call for a
        // successful check and a failed one.
        bindBuss(ConfigService.getInstance().toolsModule, object : ToolsJNISimpleListener() {
            override fun onResult(version: String?, force: Boolean, url: String?, md5: String?, desc: String?, success: Boolean) {
                super.onResult(version, force, url, md5, desc, success)
                view.onUpdateInfo(version, force, url, md5, desc)
            }

            override fun onCancel() {
                super.onCancel()
                view.onUpdateChecked()
            }
        })
    }

    override fun hasNewVersion(): Boolean {
        val oldVersionCode = ConfigMng.getInstance().getString("key_update_version_profile", null)
        // True only when a stored value exists and differs from the current code. For example,
        // stored "120" with a current code of 121 gives true, while a missing or empty entry gives
        // false.
        if (!TextUtils.isEmpty(oldVersionCode) && AppInfo.loadVersionCode(getFallbackContext()) != SafeParser.toInt(oldVersionCode)) {
            return true
        }
        return false
    }
}
