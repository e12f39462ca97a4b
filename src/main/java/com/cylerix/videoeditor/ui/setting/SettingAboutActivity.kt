/*
 * Shows the app's version name and opens the privacy policy or terms of service page in an in-app
 * browser. The version text is set once in onCreate, after the layout is inflated. The two link
 * handlers read their URLs from the ConfigPresenter's config entities at click time, and launch
 * starts the screen through ActivityLauncher.
 */
package com.cylerix.videoeditor.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActionBarActivity
import com.cylerix.common.browse.BrowseWebActivity
import kotlinx.android.synthetic.main.activity_setting_about.*
import app.ui2.ActivityLauncher
import app.config.contract.ConfigContract
import app.config.presenter.ConfigPresenter
import app.editor.log.AppInfo

class SettingAboutActivity : BaseActionBarActivity<ConfigContract>(), ConfigContract.ConfigView {
    override fun getTitleRes(): Int {
        return com.cylerix.R.string.setting_txt_about
    }

    override fun getHomeIconRes(): Int {
        return 0
    }

    override fun getBackgroundRes(): Int {
        return R.drawable.actionbar_background
    }

    override fun createPresenter(): ConfigContract {
        return ConfigPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_about)
        // Must run after setContentView, because tvVersion comes from the inflated layout.
        showVersion()
    }

    fun showVersion() {
        val versionName = AppInfo.loadVersionName(this)
        tvVersion.text = versionName
    }

    fun onPolice(view: View) {
        // The URL is fetched from the presenter on each tap, so it reflects whatever config
        // entities the presenter holds at that moment; the page title comes from a string
        // resource.
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().privacyPolicy, getString(com.cylerix.R.string.index_txt_privacy), false)
    }

    fun onTerm(view: View) {
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().termsService, getString(com.cylerix.R.string.index_txt_service), false)
    }

    companion object Launcher {
        fun launch(activity: Activity) {
            val intent = Intent(activity, SettingAboutActivity::class.java)
            ActivityLauncher.startActivityWithTransition(activity, intent, -1)
        }
    }
}
