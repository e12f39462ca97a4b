/*
 * Settings screen that shows the account UID, an update badge, a VIP row and a server-switch row,
 * and routes taps to about, language, update check, feedback email, VIP purchase and server
 * selection. UpdatePresenter supplies the update state and answers saveUpdateVersion through
 * onUpdateInfo or onUpdateChecked. refreshUi sets the initial view state in onCreate. The EventBus
 * subscription, active from the end of onCreate until onDestroy, keeps the VIP row in step with
 * later VIP events. onAbout and onLangSet share one click timestamp to debounce navigation.
 */
package com.cylerix.videoeditor.ui.setting

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.api.ServiceAddress
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.videoeditor.ui.loading.LoadingActivity
import com.cylerix.videoeditor.ui.pay.PayConsumeVipActivity
import kotlinx.android.synthetic.main.activity_setting.*
import app.log.AppInitializer
import app.ui2.ActivityLauncher
import app.pay.PayNavigator
import app.dialog4.UpdateDialog
import app.dialog.Dialogs
import app.permission.ToastUtil
import app.config.contract.UpdateContract
import app.config.presenter.UpdatePresenter
import app.media.EditorUtils
import app.editor.log.StartupFlags
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity<UpdateContract>(), UpdateContract.UpdateView {

    /**
     * Time in milliseconds of the last accepted About or Language tap; both handlers share it, so
     * a tap on either blocks the other for one second.
     */
    private var mLastClickTime: Long = 0

    override fun createPresenter(): UpdateContract {
        return UpdatePresenter(this)
    }

    override fun getDefaultIconRes(): Int {
        return com.cylerix.android.videoeditor.R.drawable.svg_close_1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_setting)
        setupToolbar(toolbar, false)
        switchIgg()
        refreshUi()
        prepareViews()
        // Registered last, after the views have been filled, and unregistered in onDestroy so the
        // bus stops holding this activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun switchIgg() {
        // The server-switch row is shown only once StartupFlags.initialized is true. Its
        // label appends the current service name.
        if (StartupFlags.initialized) {
            switchService?.visibility = View.VISIBLE
            switchService.text = "切换服务器  (" + ServiceAddress.getServiceName() + ")"
        } else {
            switchService?.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        when (event.action) {
            // Only the VIP action is acted on, and it re-reads the privilege from the account
            // module rather than the event: the VIP row is hidden for privileged accounts and
            // shown otherwise.
            ActionEnum.VIP -> if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
                forVip.visibility = View.GONE
            } else {
                forVip.visibility = View.VISIBLE
            }
            else -> {
            }
        }

    }

    fun prepareViews() {}

    fun refreshUi() {
        // With no account info the UID row is hidden; otherwise it shows the user id, e.g. id 42
        // gives "UID 42".
        val accountInfo = CoreService.getInstance().accountModule.accountInfo
        if (accountInfo != null) {
            tvUid.visibility = View.VISIBLE
            tvUid.text = "UID ${accountInfo.userId}"
        } else {
            tvUid.visibility = View.GONE
        }

        // The badge follows the presenter's hasNewVersion.
        image_update_tip?.visibility = if (getPresenter().hasNewVersion()) View.VISIBLE else View.GONE

        if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
            forVip.visibility = View.GONE
        } else {
            forVip.visibility = View.VISIBLE
        }

    }

    /**
     * Presenter callback after an update check that returned update data: the badge is recomputed,
     * then UpdateDialog is shown with the reported values.
     */
    override fun onUpdateInfo(version: String?, flag: Boolean, message: String?, href: String?, md5: String?) {
        image_update_tip?.visibility = if (getPresenter().hasNewVersion()) View.VISIBLE else View.GONE
        UpdateDialog.show(
                this,
                flag,
                message!!,
                version!!,
                href!!,
                md5!!
        )
    }

    /**
     * The other outcome of a check: the badge is hidden and a toast is shown instead of a dialog.
     */
    override fun onUpdateChecked() {
        image_update_tip?.visibility = View.GONE
        ToastUtil.showResId(R.string.setting_txt_new)
    }

    fun sendFeedbackEmail(context: Context, subject: String?, body: String?, address: String) {
        val mail = Intent(Intent.ACTION_SENDTO)
        mail.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The body is URL-encoded, so newlines and spaces in it survive inside the mailto URI.
        val uri = Uri.parse("mailto:$address?body=${Uri.encode(body)}")
        mail.data = uri
        // NEW_TASK lets the given context start the chooser even when it is not an Activity.
        mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no app can handle the mailto intent, a tip toast is shown, and the same toast covers
        // a launch that still fails.
        if (mail.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(Intent.createChooser(mail, "Select email application."))
            } catch (ex: ActivityNotFoundException) {
                ToastUtil.showResId(R.string.index_txt_tips22)
            }
        } else {
            ToastUtil.showResId(R.string.index_txt_tips22)
        }
    }

    fun onAbout(view: View) {
        // Debounce: taps at 5000 ms and 5800 ms keep only the first (800 ≤ 1000); a tap at 6100 ms
        // is accepted and becomes the new timestamp.
        if (System.currentTimeMillis() - mLastClickTime > 1000) {
            mLastClickTime = System.currentTimeMillis()
            SettingAboutActivity.launch(this@SettingActivity)
        }
    }

    fun onAppCheck(view: View) {
        val networkType = CoreUtils.getNetworkType(this)
        // When the reported network type is 0, a message is shown and the presenter is not asked
        // to check.
        if (networkType == 0) {
            EditorUtils.showMessage(this@SettingActivity, com.cylerix.android.videoeditor.R.string.index_txt_tips18)
        } else {
            getPresenter().saveUpdateVersion()
        }
    }

    fun onFeedback(view: View) {
        // The body is the app link string, a newline, then the user id in the form "UID:(42)"; no
        // subject is passed.
        val builder = StringBuffer()
        val emilAddress = getString(com.cylerix.android.videoeditor.R.string.igg_app_name_link)
        builder.append(emilAddress).append("\n")
        builder.append(String.format("UID:(%s)", CoreService.getInstance().accountModule.userId))
        sendFeedbackEmail(this@SettingActivity, null, builder.toString(), "developer@mail.example")
    }

    fun onLangSet(view: View) {
        if (System.currentTimeMillis() - mLastClickTime > 1000) {
            mLastClickTime = System.currentTimeMillis()
            SettingLanguageActivity.launch(this@SettingActivity)
        }
    }

    fun onSpeechTxtFunction(view: View) {
        PayConsumeVipActivity.start(this, 40)
    }

    fun onVipSet(view: View) {
        PayNavigator.openSubscriptionVip(this)
    }

    fun onSwitchService(view: View) {
        // The dialog opens only while StartupFlags.enabled is false; otherwise the tap does
        // nothing.
        if (!StartupFlags.enabled) {
            //确认切换
            val dialog = Dialogs.showThreeButtons(
                    this, getString(R.string.service_select), null,
                    R.string.service_select_out, R.string.service_select_dev, com.cylerix.android.videoeditor.R.string.index_btn_cancel,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()

                        // Both service buttons follow the same order: set the service address,
                        // reinitialize ads on the application, then start LoadingActivity.
                        ServiceAddress.setOutService()
                        AppInitializer.initAds(this@SettingActivity.application)
                        LoadingActivity.start(this@SettingActivity)
                    },
                    DialogInterface.OnClickListener { dialog1, _ ->
                        dialog1.dismiss()

                        ServiceAddress.setDevService()
                        AppInitializer.initAds(this@SettingActivity.application)
                        LoadingActivity.start(this@SettingActivity)
                    },
                    DialogInterface.OnClickListener { dialog12, _ ->
                        dialog12.dismiss()
                    })
            // Back and outside taps are disabled, so the dialog closes only through one of its
            // three buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, SettingActivity::class.java)
            ActivityLauncher.startActivityWithTransition(activity, intent, -1)
        }
    }
}
