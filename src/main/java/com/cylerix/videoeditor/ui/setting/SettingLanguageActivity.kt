/*
 * Lists the languages from two parallel string-array resources, keys and display names, and lets
 * the user pick one. initLocales builds the LocaleBean list and marks the entry matching the
 * current language. The click listener moves the single selection and records the chosen key.
 * Leaving with back saves the language and restarts the app only when the chosen index differs
 * from the one selected at start.
 */
package com.cylerix.videoeditor.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.UsingTimeEvent
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.function.speech.model.LocaleBean
import com.cylerix.videoeditor.ui.setting.adapter.LanguageSelectAdapter
import kotlinx.android.synthetic.main.activity_setting_language.*
import app.log.AppInitializer
import app.ui2.ActivityLauncher
import app.config.contract.ConfigContract

class SettingLanguageActivity : BaseActivity<ConfigContract>() {

    /**
     * Index selected when the screen opened; onBackPressed compares currentIndex against it.
     */
    private var originalIndex: Int = 0
    private var currentIndex: Int = 0
    private var adapter: LanguageSelectAdapter? = null
    private var names: Array<String>? = null
    private var languageKeys: Array<String>? = null
    private var locales: ArrayList<LocaleBean>? = null
    private var selectedLocale: LocaleBean? = null
    private var selectedLanguage: String? = null

    /**
     * A tap on the already-selected index is ignored; otherwise the tapped item becomes the only
     * selected one and the whole list is redrawn.
     */
    private val languageListener = object : LanguageSelectAdapter.ItemClickListener {
        override fun onItemClick(index: Int, info: LocaleBean) {
            if (currentIndex != index) {
                val temp = locales!![index]
                temp.isSelect = true
                for (i in 0 until locales!!.size) {
                    if (i != index) {
                        locales!![i].isSelect = false
                    }
                }

                adapter!!.notifyDataSetChanged()
                selectedLocale = temp
                selectedLanguage = selectedLocale!!.language
                currentIndex = index
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_language)
        initRecyclerView()
        initLocales()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Say the current language matched the second key: both indices start at 1, and picking
        // the third sets currentIndex to 2, so the new key is saved and the app restarts; going
        // back without a change just closes.
        if (originalIndex != currentIndex) {
            UsingTimeEvent.onEvent()
            UsingTimeEvent.saveStartTime()
            LanguageUtil.saveLanguage(this, selectedLanguage)
            AppInitializer.restartApp(this)
        }
    }

    fun initRecyclerView() {
        setupToolbar(toolbar, false)
        // Only the layout manager is set here; the adapter is attached in initLocales once the
        // list exists.
        mRvCommonList.layoutManager = LinearLayoutManager(this)
    }

    fun initLocales() {
        names = resources.getStringArray(R.array.language_value)
        languageKeys = resources.getStringArray(R.array.language_key)
        selectedLanguage = LanguageUtil.getCurrentLanguage()
        locales = ArrayList()
        // Stays true until some key equals the current language.
        var mute = true
        languageKeys?.forEachIndexed { index, string ->
            val localeBean = LocaleBean()
            // names and keys are read at the same index, so the name array must be at least as
            // long as the key array.
            localeBean.name = names!![index]
            localeBean.language = languageKeys!![index]
            if (string == selectedLanguage) {
                localeBean.isSelect = true
                currentIndex = index
                originalIndex = index
                mute = false
            } else {
                localeBean.isSelect = false
            }
            locales!!.add(localeBean)
        }

        //没有匹配的语言时默认选中第一项
        if (mute) {
            // With no match the first entry is shown as selected; currentIndex keeps its initial
            // 0, so tapping that first entry is ignored.
            locales!![0].isSelect = true
            originalIndex = 0
        }

        adapter = if (locales != null) {
            LanguageSelectAdapter(this, locales!!)
        } else {
            null
        }

        adapter!!.setListener(languageListener)
        mRvCommonList.adapter = adapter
    }

    companion object Launcher {
        fun launch(activity: Activity) {
            val intent = Intent(activity, SettingLanguageActivity::class.java)
            ActivityLauncher.startActivityWithTransition(activity, intent, -1)
        }
    }
}
