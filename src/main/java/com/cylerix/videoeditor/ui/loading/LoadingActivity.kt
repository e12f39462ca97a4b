/*
 * Runs the launch screen and decides where the app goes next. When the activity is not the task
 * root, handleLaunchIntent forwards a push to the main screen or simply closes, and onCreate
 * stops. Otherwise an optional service-select dialog comes first, then checkUpdateAndLaunch starts
 * the presenter. onSuccess, onError and the posted run() fallback all lead to continueLaunch,
 * which shows the privacy panel, requests an open ad, or calls enterMain. The path depends on
 * shared fields (hasPushIntent, adRequested, deepLinkBean, splashShown, lastTimestamp) and on
 * flags kept in ConfigMng.
 */
package com.cylerix.videoeditor.ui.loading

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.R
import com.cylerix.android.videoeditor.R as VideoEditorR
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.common.view.CommonB11_1 as CommonB11
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.agent.InstallEvent
import com.cylerix.core.agent.InteractLaunchEvent
import com.cylerix.core.agent.LaunchEvent
import com.cylerix.core.api.ServiceAddress
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.push.PushHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.edit.EditActivity
import com.cylerix.videoeditor.model.DeepLinkBean
import com.cylerix.videoeditor.ui.ask.TemplateCouponActivity
import com.cylerix.videoeditor.ui.main.MainActivity
import com.syvitia.android.ad.AdUtils

import java.util.concurrent.TimeUnit

import app.log.AppInitializer
import app.startup.StartupContract
import app.startup.impl.StartupPresenter
import app.codes.ServiceCodes
import app.permission.AnimatorUtils
import app.dialog.Dialogs
import draft.cache.DraftStore
import app.share.SafeParser
import app.permission2.PermissionManager
import app.statusbar.StatusBarUtils
import app.draft.transfer.DraftTransfer
import app.editor.log.StartupFlags
import app.editor.log.UiLogger

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the presenter's StartupCallback, as a one-shot layout listener for the policy panel, and
 * as the Runnable posted on that panel for timeouts.
 */
class LoadingActivity : BaseActivity<StartupPresenter>(), StartupContract.StartupCallback, ViewTreeObserver.OnGlobalLayoutListener, Runnable {
    /**
     * Holds the service-select dialog; onSuccess ignores results while it is showing.
     */
    var dialog: Dialog? = null
    /**
     * Set by parsePushIntent and read right after it by handleLaunchIntent and onNewIntent.
     */
    var hasPushIntent = false
    /**
     * When non-null and splashShown is false, enterMain routes through openDeepLink instead of the
     * normal path.
     */
    var deepLinkBean: DeepLinkBean? = null
    var splashShown = false
    /**
     * Set once the open ad is requested; continueLaunch then returns early and run() goes to
     * enterMain instead.
     */
    var adRequested = false
    /**
     * Compared with the clock in enterMain's three-second check; openDeepLink resets it to zero.
     */
    var lastTimestamp = 0L

    override fun isImmersiveEnabled(): Boolean = false

    override fun createPresenter(): StartupPresenter? = StartupPresenter(this)

    companion object {
        fun start(context: Context) {
            // Clearing the task makes this activity the new root, so handleLaunchIntent returns
            // false and the full startup runs.
            val intent = Intent(context, LoadingActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is applied before any layout is inflated, so the loaded strings follow it.
        LanguageUtil.applyCurrentLanguage(this)
        val intent = getIntent()
        // Returns before setContentView, so no view lookups happen for a launch that is only
        // forwarded or closed.
        if (handleLaunchIntent(intent)) return
        setContentView(VideoEditorR.layout.activity_loading)
        AgentEvent.report("loading")
        initPolicyView()
        // When the dialog is shown, checkUpdateAndLaunch is deferred to its out or dev buttons.
        if (!showServiceSelectDialog()) {
            checkUpdateAndLaunch()
        }
    }

    /**
     * Only intents with extras are examined. A URI carrying "params" is turned into push extras,
     * for example params {"action":"a","url":"u"} gives server_push_type "500000", action "a" and
     * url "u". Otherwise a push is recognised by a non-empty server_push_type or a
     * local_router_type above zero.
     */
    fun parsePushIntent(intent: Intent?) {
        if (intent == null) return
        val bundleExtras = intent.extras
        if (bundleExtras != null) {
            val deepLinkUri = intent.data
            if (deepLinkUri != null) {
                val params = deepLinkUri.getQueryParameter("params")
                if (!TextUtils.isEmpty(params)) {
                    // "params" that is not valid JSON, or lacks "action" or "url", gives an empty
                    // value for it; MainActivity opens nothing for an empty action.
                    val json = try { JSONObject(params.orEmpty()) } catch (e: JSONException) { JSONObject() }
                    hasPushIntent = true
                    val pushBundle = Bundle().apply {
                        putString("server_push_type", 500000.toString())
                        putString("action", json.optString("action"))
                        putString("url", json.optString("url"))
                    }
                    // The built bundle is merged into this same intent, so later readers of
                    // getIntent().extras see the push fields.
                    intent.putExtras(pushBundle)
                    return
                }
            }
            // Reads the activity's current intent, which both callers have already set to the one
            // passed in.
            hasPushIntent = !TextUtils.isEmpty(getIntent().extras?.getString("server_push_type")) || (getIntent().extras?.getInt("local_router_type") ?: -1) > 0
        }
    }

    /**
     * Returns true when this launch has been fully handled and onCreate must stop. That is the
     * case only when another task root already exists.
     */
    fun handleLaunchIntent(intent: Intent): Boolean {
        val action = intent.action
        val isLauncher = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action
        parsePushIntent(intent)
        if (!isTaskRoot) {
            if (hasPushIntent) {
                reportLaunch("push")
                // While the editor is open, the push extras are handed to PushHelper and this
                // activity closes without opening the main screen.
                if (EditActivity.isActive) {
                    PushHelper.getInstance(this).setBundle(getIntent().extras)
                    finish()
                    return true
                }
                if (SafeParser.toInt(getIntent().extras?.get("jump_page")) == 1000) {
                    MainActivity.restartApp(this)
                } else {
                    MainActivity.startWithBundle(this, getIntent().extras)
                }
            } else {
                // A plain launch onto a running task just closes, so the existing task comes back
                // to the front.
                finish()
            }
            return true
        }
        return false
    }

    fun checkUpdateAndLaunch() {
        // Runs once after an update, because the second flag guards it: the main tab selection is
        // reset to index 0.
        if (ConfigMng.getInstance().getBoolean("app_is_update", false) &&
            !ConfigMng.getInstance().getBoolean("key_main_tab_default_select_update", false)) {
            ConfigMng.getInstance().putBoolean2("key_main_tab_default_select_update", true)
            ConfigMng.getInstance().putInt2("key_main_tab_default_select", 0)
            ConfigMng.getInstance().commit()
        }
        // Throws if the presenter is null; createPresenter always supplies one.
        val isActive = getPresenter()?.isLoggedIn()!!
        updateNewIconFlags(isActive)
        getPresenter()?.loadInitConfig()
        if (isActive) {
            // migrateOldDrafts returns true on every path, so an active user always goes straight
            // on to continueLaunch.
            if (migrateOldDrafts()) continueLaunch()
        } else {
            // For an inactive user, run() fires after 5 seconds unless continueLaunch removes it
            // first.
            findViewById<LinearLayout>(VideoEditorR.id.view_policy).postDelayed(this, TimeUnit.SECONDS.toMillis(5L))
        }
    }

    fun initPolicyView() {
        supportActionBar?.hide()
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false)
        // The consent checkbox starts selected, and each click keeps the OK button's enabled state
        // equal to its selection.
        findViewById<CommonB11>(VideoEditorR.id.ivSelect).isSelected = true
        findViewById<CommonB11>(VideoEditorR.id.ivSelect).setOnClickListener {
            findViewById<CommonB11>(VideoEditorR.id.ivSelect).isSelected =
                !findViewById<CommonB11>(VideoEditorR.id.ivSelect).isSelected
            findViewById<TextView>(VideoEditorR.id.tv_ok).isEnabled =
                findViewById<CommonB11>(VideoEditorR.id.ivSelect).isSelected
        }
        findViewById<LinearLayout>(VideoEditorR.id.view_policy).viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun reportLaunch(type: String) {
        LaunchEvent.onEvent(type)
        InteractLaunchEvent.onEvent(type)
    }

    fun showServiceSelectDialog(): Boolean {
        // The dialog is skipped when StartupFlags is enabled or the core is enabled; returning
        // false lets onCreate continue the startup itself.
        if (StartupFlags.enabled || isCoreEnabled()) return false
        val activity = this
        dialog = Dialogs.showThreeButtons(
            activity,
            getString(R.string.service_select),
            null,
            R.string.service_select_out,
            R.string.service_select_dev,
            VideoEditorR.string.index_btn_cancel,
            { dialog, _ ->
                dialog.dismiss()
                ServiceAddress.setOutService()
                AppInitializer.initAds(activity.application)
                activity.checkUpdateAndLaunch()
            },
            { dialog, _ ->
                dialog.dismiss()
                ServiceAddress.setDevService()
                AppInitializer.initAds(activity.application)
                activity.checkUpdateAndLaunch()
            },
            { dialog, _ ->
                dialog.dismiss()
                activity.finish()
            })
        // The dialog cannot be dismissed by a tap outside or by the back key, so the user must
        // pick one of its three buttons.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
        return true
    }

    /**
     * Unregisters itself on the first layout pass, so it runs only once. The SDK check picks the
     * older method name below API 16.
     */
    override fun onGlobalLayout() {
        if (Build.VERSION.SDK_INT < 16) {
            findViewById<LinearLayout>(VideoEditorR.id.view_policy).viewTreeObserver.removeGlobalOnLayoutListener(this)
        } else {
            findViewById<LinearLayout>(VideoEditorR.id.view_policy).viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    override fun onNetChanged() {}

    /**
     * Turns the privacy and terms substrings of the agreement text into uncoloured-underline links
     * in colour t6. For example, if "Privacy" starts at index 11, the span covers 11 to 18. If the
     * privacy substring is absent, the panel is skipped and enterMain runs directly.
     */
    fun setupPrivacyText() {
        val text = getString(R.string.index_txt_agree)
        val privacy = getString(R.string.index_txt_privacy)
        val service = getString(R.string.index_txt_service)
        val spannable = SpannableStringBuilder(text)
        var startIndex = text.indexOf(privacy)
        if (startIndex == -1) {
            enterMain()
            return
        }
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                BrowseWebActivity.startWithUrlAndTitle(this@LoadingActivity, ConfigService.getInstance().toolsModule.getConfig().privacyPolicy, getString(R.string.index_txt_privacy), false)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, startIndex, startIndex + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, VideoEditorR.color.t6)), startIndex, startIndex + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        startIndex = text.indexOf(service)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                BrowseWebActivity.startWithUrlAndTitle(this@LoadingActivity, ConfigService.getInstance().toolsModule.getConfig().termsService, getString(R.string.index_txt_service), false)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, startIndex, startIndex + service.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, VideoEditorR.color.t6)), startIndex, startIndex + service.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(VideoEditorR.id.tv_policy).setText(spannable)
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        findViewById<TextView>(VideoEditorR.id.tv_policy).setMovementMethod(LinkMovementMethod.getInstance())
        // A transparent highlight keeps a tapped link from flashing a background colour.
        findViewById<TextView>(VideoEditorR.id.tv_policy).setHighlightColor(0)
    }

    /**
     * Runs once, guarded by key_music_is_check_newicon. The music new-icon badges are turned on
     * only when the privacy tips have already been accepted and the user is active.
     */
    fun updateNewIconFlags(isActive: Boolean) {
        if (!ConfigMng.getInstance().getBoolean("key_music_is_check_newicon", false)) {
            if (ConfigMng.getInstance().getBoolean("KEY_IS_SHOW_PRIVCYTIPS", true) || !isActive) {
                ConfigMng.getInstance().putBoolean2("key_music_is_show_newicon", false)
                ConfigMng.getInstance().putBoolean2("key_music_is_show_extract_newicon", false)
            } else {
                ConfigMng.getInstance().putBoolean2("key_music_is_show_newicon", true)
                ConfigMng.getInstance().putBoolean2("key_music_is_show_extract_newicon", true)
            }
            ConfigMng.getInstance().putBoolean2("key_music_is_check_newicon", true)
            ConfigMng.getInstance().commit()
        }
    }

    /**
     * Unless StartupFlags is enabled, a result is dropped while the service dialog is showing, or
     * when no dialog exists and the core is disabled. The activity must also still be alive and
     * not finishing.
     */
    override fun onSuccess() {
        if (!StartupFlags.enabled) {
            if (dialog != null) {
                if (dialog?.isShowing!!) {
                    return
                }
            } else if (!isCoreEnabled()) {
                return
            }
        }
        if (alive && !isDestroyed() && !isFinishing) continueLaunch()
    }

    /**
     * A failed init is logged but startup still continues.
     */
    override fun onError(code: Int) {
        FirebaseAnalyticsHelper.onEvent(this, "loading_guest_fail")
        continueLaunch()
    }

    override fun onActiveChanged(active: Boolean) {
        super.onActiveChanged(active)
        if (!active) reportLaunch("auto")
    }

    /**
     * Marks is_active first. The launch then takes one of these branches in order: the privacy
     * panel while consent is pending, the main screen for an active VIP, or a one-time open-ad
     * request. Otherwise it goes to the main screen. Branches that leave remove the pending run()
     * so the timeout cannot fire a second launch.
     */
    fun continueLaunch() {
        FirebaseAnalyticsHelper.init(this)
        ConfigMng.getInstance().putBoolean2("is_active", true)
        ConfigMng.getInstance().apply()
        if (ConfigMng.getInstance().getBoolean("KEY_IS_SHOW_PRIVCYTIPS", true)) {
            InstallEvent.onEvent()
            findViewById<LinearLayout>(VideoEditorR.id.view_policy).removeCallbacks(this)
            reportLaunch("auto")
            setupPrivacyText()
            findViewById<LinearLayout>(VideoEditorR.id.view_policy).setVisibility(View.VISIBLE)
            // From here, startup continues only through onOKPolicy.
            return
        }
        if (CoreService.getInstance().getAccountModule().isVipActive(false)) {
            findViewById<LinearLayout>(VideoEditorR.id.view_policy).removeCallbacks(this)
            enterMain()
            return
        }
        // Stops a second pass from requesting another ad while the first is still waiting.
        if (adRequested) return
        if (ConfigMng.getInstance().getBoolean("key_openad_show", false) &&
            !AdUtils.getInstance().isLoadedAd(ServiceCodes.getQuaternaryCode())) {
            AnimatorUtils.fadeIn(findViewById<TextView>(VideoEditorR.id.tv_app_name), 500, null, 0f, 1f)
            AnimatorUtils.fadeIn(findViewById<TextView>(VideoEditorR.id.tv_app_des), 1100, null, 0f, 1f)
            AdUtils.getInstance().loadOpenAd(this, ServiceCodes.getQuaternaryCode(), null)
            adRequested = true
            // After 1.8 seconds run() sees adRequested set and calls enterMain, whether or not the
            // ad loaded.
            findViewById<LinearLayout>(VideoEditorR.id.view_policy).postDelayed(this, 1800L)
            return
        }
        findViewById<LinearLayout>(VideoEditorR.id.view_policy).removeCallbacks(this)
        enterMain()
    }

    /**
     * Disabling the button first blocks double taps from starting the main screen twice; the
     * accepted consent is stored before leaving.
     */
    fun onOKPolicy(activity: View) {
        findViewById<View>(VideoEditorR.id.tv_ok).setEnabled(false)
        ConfigMng.getInstance().putBoolean2("KEY_IS_SHOW_PRIVCYTIPS", false)
        ConfigMng.getInstance().apply()
        enterMain()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes before parsePushIntent because that method reads getIntent() to detect
        // the push.
        setIntent(intent)
        UiLogger.logLink("LoadingActivity: onNewIntent")
        parsePushIntent(intent)
        // A push that arrives while this screen is alive is forwarded only when the core is
        // enabled.
        if (hasPushIntent && isCoreEnabled()) {
            reportLaunch("push")
            MainActivity.startWithBundle(this, getIntent().extras)
        }
    }

    /**
     * Serves as the timeout for both the 5-second init wait and the 1.8-second ad wait. It logs a
     * failure only if the user is still not logged in.
     */
    override fun run() {
        if (!isDestroyed() && !isFinishing && alive) {
            if (getPresenter() != null && !getPresenter()!!.isLoggedIn()) {
                FirebaseAnalyticsHelper.onEvent(this, "init_fail_timeout")
                UiLogger.logError("init fail time out")
            }
            if (adRequested) enterMain()
            else continueLaunch()
        }
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the closing transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * With splashShown false, the time check passes immediately. With splashShown true and
     * lastTimestamp one second ago, 1000 is less than 3000 ms, so nothing is started.
     */
    fun enterMain() {
        reportLaunch("auto")
        if (!splashShown && deepLinkBean != null) {
            openDeepLink()
            return
        }
        if (!splashShown || (System.currentTimeMillis() - lastTimestamp) >= TimeUnit.SECONDS.toMillis(3L)) {
            // The coupon screen is shown only on a launch that is not an update and when the
            // feature is newly enabled. Storing the flag keeps it from being shown again, and this
            // activity finishes, unlike the MainActivity path.
            if (!ConfigMng.getInstance().getBoolean("app_is_update", false) &&
                ConfigService.getInstance().toolsModule.isFunctionNewlyEnabled("function_question_paper_func")) {
                TemplateCouponActivity.start(this, 710)
                ConfigMng.getInstance().putBoolean2("function_question_paper_func", true)
                ConfigMng.getInstance().commit()
                finish()
                return
            }
            MainActivity.startWithBundle(this, getIntent().extras)
        }
    }

    /**
     * Resets the main tab to index 0 and sets the question-paper flag so enterMain will not open
     * the coupon screen later. A deep link of type 1 initialises the core before MainActivity
     * opens it.
     */
    fun openDeepLink() {
        ConfigMng.getInstance().putInt2("key_main_tab_default_select", 0)
        ConfigMng.getInstance().putBoolean2("function_question_paper_func", true)
        ConfigMng.getInstance().commit()
        if (deepLinkBean != null && SafeParser.toInt(deepLinkBean!!.type) == 1) {
            getPresenter()?.initCore()
        }
        MainActivity.startWithDeepLink(this, deepLinkBean)
        lastTimestamp = 0L
    }

    /**
     * Old drafts are converted and copied into DraftStore only when some exist and write-storage
     * permission is granted. The old data is cleared only after every converted draft has been
     * inserted. The result is always true.
     */
    fun migrateOldDrafts(): Boolean {
        UiLogger.logDebug("Transfer", "旧草稿：开始反序列化")
        DraftTransfer.getInstance().initDatabase(this)
        val oldDrafts = DraftTransfer.getInstance().loadDrafts()
        if (oldDrafts.size > 0 && PermissionManager.getInstance().checkPermission(application, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AppInitializer.initDraftEnvironment(this)
            UiLogger.logDebug("Transfer", "旧草稿：反序列化读取成功")
            UiLogger.logDebug("Transfer", "旧草稿：开始数据对接")
            val newDrafts = DraftTransfer.convertInfos(oldDrafts)
            if (newDrafts.size > 0) {
                DraftStore.getInstance().init(this)
                for (info in newDrafts) {
                    DraftStore.getInstance().insertAndGetId(info)
                }
                UiLogger.logDebug("Transfer", "旧草稿：清除旧草稿数据")
                DraftTransfer.getInstance().clearDrafts()
                UiLogger.logDebug("Transfer", "旧草稿：数据对接完成")
            }
        } else {
            UiLogger.logDebug("Transfer", "旧草稿：没有旧草稿数据")
        }
        return true
    }
}
