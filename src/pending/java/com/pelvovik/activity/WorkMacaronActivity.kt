/*
 * Shows one exported video work, lets the user share it to installed apps, delete it, or leave the
 * screen. Both Launcher methods turn an ExportWorksInfo into JSON and put it in the Intent with a
 * launch flag. onCreate turns that JSON back into workInfo, then loads the cover, builds the share
 * row and shows or hides the delete button from the flag. A Facebook share stores a
 * CallbackManager, and onActivityResult passes later activity results to it. When opened for a
 * result, closing goes through a tips dialog that returns result_is_finish to the caller.
 */
package com.pelvovik.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.RefWorksEventBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.google.gson.Gson
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R
import com.pelvovik.adapter.ThirdShareAppAdapter
import com.pelvovik.model.LocalAppInfo

import kotlinx.android.synthetic.main.activity_work_macaron.*

import lib.common.app.dialog.DialogUtil
import lib.common.app.mvp.presenter.BasePresenter
import lib.common.app.util.TaskRunner
import lib.common.app.util.ToastUtil
import lib.common.share.helper.AppShareHelper
import lib.utils.android.DensityUtils
import lib.utils.android.FileHelper
import lib.recycler.listener.AdapterItemListener

import java.io.File

import s.c.a.c

class WorkMacaronActivity : BaseActivity<BasePresenter>() {
    companion object Launcher {
        /**
         * Sets the launch flag to true, so the delete button is hidden and the close button opens
         * the exit tips. The caller gets RESULT_OK with result_is_finish only when a tips button
         * is pressed.
         */
        fun startForResult(activity: Activity, work: ExportWorksInfo, requestCode: Int) {
            Intent(activity, WorkMacaronActivity::class.java).apply {
                putExtra("key_work_info", Gson().toJson(work))
                putExtra("key_isfrom_macaron", true)
                activity.startActivityForResult(this, requestCode)
            }
        }

        /**
         * Sets the launch flag to false, so the delete button is shown and close simply finishes
         * with no result.
         */
        fun start(activity: Context, work: ExportWorksInfo) {
            Intent(activity, WorkMacaronActivity::class.java).apply {
                putExtra("key_work_info", Gson().toJson(work))
                putExtra("key_isfrom_macaron", false)

                activity.startActivity(this)
            }
        }
    }

    /**
     * Stays null until onCreate parses the extra. The share and delete paths read it with ?., so a
     * missing work passes on a null video path.
     */
    internal var workInfo: ExportWorksInfo? = null
    /**
     * Read from the Intent in onCreate, and false when the extra is absent.
     */
    private var fromMacaron: Boolean = false
    /**
     * Replaced by a new dialog on each showExitTips call, and exposed through getBackDialog.
     */
    private var backDialog: Dialog? = null
    /**
     * Set by a Facebook share or by setCallbackManager, and only read in onActivityResult.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Always returns true. The dialog can be cancelled by back or by an outside touch, which
     * leaves the activity open and sets no result.
     */
    fun showExitTips(): Boolean {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_share_exit_tips, null, false)
        backDialog = DialogUtil.createDialog(this, view, false)
        backDialog?.setCanceledOnTouchOutside(true)
        backDialog?.setCancelable(true)
        // Place the tips at the top, just below the close button
        backDialog?.window!!.attributes.apply {
            gravity = Gravity.TOP
            // The dialog is made slightly wider than the screen by DensityUtils.dp2px(10f).
            width = DensityUtils.getScreenWidth() + DensityUtils.dp2px(10f)
            // ivClose.bottom is read when the dialog opens, after layout, so the dialog sits that
            // many pixels below the top of the window.
            y = findViewById<View>(R.id.ivClose).bottom
            x = 0
        }
        backDialog?.show()
        // Tapping empty space on the tips view only closes the dialog. The buttons below have
        // their own listeners, so they handle their own clicks.
        view.setOnClickListener {
            backDialog?.dismiss()
        }
        // Returns result_is_finish=false, and btnBackHome below returns true. The caller uses this
        // flag to tell the two exits apart.
        view.findViewById<View>(R.id.btnBack).setOnClickListener {
            backDialog?.dismiss()
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("result_is_finish", false)
            })
            finish()
        }
        view.findViewById<View>(R.id.btnBackHome).setOnClickListener {
            backDialog?.dismiss()
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("result_is_finish", true)
            })
            finish()
        }
        return true
    }

    /**
     * Only an empty or null videoPath skips loading. The file is not checked for existence before
     * it is handed to ImageShow.
     */
    fun showMacaronCover() {
        val path = workInfo?.videoPath
        if (!TextUtils.isEmpty(path)) {
            ImageShow.getInstance().loadImage(this, File(path!!), ivMacaron)
        }
    }

    /**
     * Each share target is added only if its package is installed, in the fixed order below. The
     * "more" entry is always added last, so the list is never empty.
     */
    fun setupShareList() {
        shareRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val localAppInfos = arrayListOf<LocalAppInfo>().apply {
            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.facebook.katana")) add(
                LocalAppInfo(
                    "com.facebook.katana",
                    R.drawable.ve_share_fb_1,
                    0,
                    0,
                    getString(R.string.share_txt_share4),
                    "share_facebook"
                )
            )
            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.whatsapp")) add(
                LocalAppInfo(
                    "com.whatsapp",
                    R.drawable.ve_share_wap,
                    0,
                    0,
                    getString(R.string.share_txt_share1),
                    "share_whatsapp"
                )
            )
            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.instagram.android")) add(
                LocalAppInfo(
                    "com.instagram.android",
                    R.drawable.ve_share_instagram_1,
                    0,
                    0,
                    getString(R.string.share_txt_share3),
                    "share_instagram"
                )
            )
            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.snapchat.android")) add(
                LocalAppInfo(
                    "com.snapchat.android",
                    R.drawable.ve_share_snap,
                    0,
                    0,
                    getString(R.string.share_txt_share2),
                    "share_snapchat"
                )
            )
            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "org.telegram.messenger")) add(
                LocalAppInfo(
                    "org.telegram.messenger",
                    R.drawable.ve_share_telegram,
                    0,
                    0,
                    getString(R.string.share_txt_share7),
                    "share_telegram"
                )
            )
            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.tencent.mobileqq")) add(
                LocalAppInfo(
                    "com.tencent.mobileqq",
                    R.drawable.ve_share_qq,
                    0,
                    0,
                    getString(R.string.share_txt_share9),
                    "share_qq"
                )
            )

            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.tencent.mm")) add(
                LocalAppInfo(
                    "com.tencent.mm",
                    R.drawable.ve_share_wc,
                    0,
                    0,
                    getString(R.string.share_txt_share10),
                    "share_wechat"
                )
            )

            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.google.android.gm")) add(
                LocalAppInfo(
                    "com.google.android.gm",
                    R.drawable.ve_share_gmail,
                    0,
                    0,
                    getString(R.string.share_txt_share12),
                    "share_gmail"
                )
            )
            if (AppShareHelper.isAppInstalled(this@WorkMacaronActivity, "com.microsoft.office.outlook")) add(
                LocalAppInfo(
                    "com.microsoft.office.outlook",
                    R.drawable.ve_share_mo,
                    0,
                    0,
                    getString(R.string.share_txt_share13),
                    "share_outlook"
                )
            )
            // This entry has a null package and a null event key, and uses its own icon tint and
            // background colors. A click on it falls to the else branch and calls shareToApp with
            // a null package.
            add(
                LocalAppInfo(
                    null,
                    R.drawable.svg_more_right_2_28dp,
                    R.color.white,
                    R.color.color_share_more_bg,
                    getString(R.string.home_txt_more),
                    null
                )
            )
        }
        ThirdShareAppAdapter().apply {
            shareRecyclerView.adapter = this
            setData(localAppInfos)
            setItemListener(object : AdapterItemListener<LocalAppInfo> {
                override fun onItemClick(position: Int, item: LocalAppInfo?) {
                    // The item is looked up by position in localAppInfos, not taken from the item
                    // parameter. This assumes the adapter keeps the same order that setData
                    // received.
                    val appInfo = localAppInfos[position]
                    // Both events are reported for every click, before the target is chosen.
                    AgentEvent.report("macaron_export_share")
                    AgentEvent.report("export_share")
                    when (appInfo.pkgName) {
                        "com.zhiliaoapp.musically" -> AppShareHelper.shareToTikTok(
                            this@WorkMacaronActivity,
                            workInfo?.videoPath,
                            null,
                            false
                        )
                        "com.facebook.katana" -> {
                            // The returned manager is kept so onActivityResult can deliver the
                            // Facebook result. Cancel does nothing, and an error falls back to
                            // shareToApp with the Facebook package.
                            callbackManager =
                                AppShareHelper.shareToFacebook(this@WorkMacaronActivity, workInfo?.videoPath, "#MagicVideoMaker ",
                                    false, object : FacebookCallback<Sharer.Result> {
                                        override fun onSuccess(result: Sharer.Result?) {
                                            ToastUtil.show(R.string.index_txt_success)
                                            AgentEvent.reportAndFB("share_facebook_success")
                                        }

                                        override fun onCancel() {
                                        }

                                        override fun onError(error: FacebookException?) {
                                            AppShareHelper.shareToApp(this@WorkMacaronActivity, appInfo.pkgName, workInfo?.videoPath)
                                        }

                                    })
                        }
                        else -> {
                            // Handles every other installed target and the "more" entry, passing
                            // the package name (or null) and the video path.
                            AppShareHelper.shareToApp(this@WorkMacaronActivity, appInfo.pkgName, workInfo?.videoPath)
                        }
                    }
                }

                // This screen does nothing for this callback or onClickDown.
                override fun onItemClickVip(item: LocalAppInfo) {

                }

                override fun onClickDown(position: Int) {
                }

                // Always false for every position.
                override fun isShowSeekBar(position: Int): Boolean {
                    return false
                }
            })
        }
    }

    fun isFromMacaron(): Boolean {
        return fromMacaron
    }

    /**
     * The confirm button first closes the dialog, then runs the deletion through TaskRunner. The
     * steps go in this order: delete the file, report the deletion through FileUtil, remove the
     * work record, hand a GlobalEvent with RefWorksEventBean to c.c().j, then finish. If info is
     * null, only finish runs.
     */
    fun showDeleteDialog(info: ExportWorksInfo?) {
        DialogUtil.createConfirmDialog(
            this,
            getString(R.string.index_txt_guide5),
            getString(R.string.index_btn_confirm),
            getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Inside this lambda, this is the activity, so the activity is both the TaskRunner
                // context and the receiver of finish.
                TaskRunner.Companion.execute(this, Runnable {
                    info?.let {
                        FileHelper.deleteFile(it.videoPath)
                        FileUtil.notifyFileDeleted(this, it.videoPath)
                        CoreService.getInstance().getWorksModule().deleteWork(it)
                        c.c().j(GlobalEvent.create(RefWorksEventBean()))
                    }
                    finish()
                })
            },
            null
        ).show()
    }

    /**
     * Any later Facebook share replaces the manager set here.
     */
    internal fun setCallbackManager(manager: CallbackManager?) {
        callbackManager = manager
    }

    /**
     * super runs first. The manager gets every result regardless of requestCode, and nothing is
     * forwarded while it is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The layout must be set before the extras are checked, because the views are used right after
     * the JSON check passes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_macaron)
        // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats null
        // and "" alike. Finishing right away keeps workInfo from being parsed from nothing.
        val json = intent.getStringExtra("key_work_info")
        fromMacaron = intent.getBooleanExtra("key_isfrom_macaron", false)
        if (TextUtils.isEmpty(json)) {
            finish()
            return
        }
        // Gson throws on malformed JSON. This happens before any view is filled in.
        workInfo = Gson().fromJson(json, ExportWorksInfo::class.java)

        showMacaronCover()
        setupShareList()
        // Launches from startForResult hide delete, and launches from start show it.
        if (fromMacaron) {
            ivDelete.visibility = android.view.View.GONE
        } else {
            ivDelete.visibility = android.view.View.VISIBLE
        }

        // Only a screen opened for a result shows the exit tips. Otherwise it finishes without
        // calling setResult.
        ivClose.setOnClickListener {
            if (isFromMacaron()) {
                showExitTips()
            } else {
                finish()
            }
        }
        ivDelete.setOnClickListener {
            // Passes the current workInfo, which may be null, so the confirm action may only
            // finish.
            showDeleteDialog(getWorkInfo())
        }
    }

    /**
     * Returns null until showExitTips has run at least once.
     */
    fun getBackDialog(): Dialog? {
        return backDialog
    }

    /**
     * Returns the same object the share list and delete dialog use.
     */
    fun getWorkInfo(): ExportWorksInfo? {
        return workInfo
    }

}
