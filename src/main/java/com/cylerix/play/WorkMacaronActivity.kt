/*
 * Shows one exported video work and lets the user share it to installed apps or delete it. The
 * work arrives as JSON in the launching intent. onCreate decodes it into workInfo, loads the
 * preview, builds the share list and wires the close and delete buttons. The fromMacaron flag is
 * fixed by which companion launcher was used. It decides whether delete is offered and whether
 * closing goes through an exit dialog that returns result_is_finish to the caller. A Facebook
 * share keeps its callbackManager so that onActivityResult can forward the share result to it.
 * Delete runs through a confirm dialog, a storage permission request and then DeleteWorkTask.
 */
package com.cylerix.play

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
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.adapter.ThirdShareAppAdapter
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.RefWorksEventBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import com.cylerix.model.LocalAppInfo
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.google.gson.Gson
import com.syvitia.imageshow.ImageShow
import java.io.File
import app.dialog.Dialogs
import app.ui.lifecycle.LifecycleListener
import app.permission.PermissionUtils
import app.permission.ToastUtil
import app.editor.host.ItemListener
import app.share.ShareUtils
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import org.greenrobot.eventbus.EventBus

/**
 * Macaron 分享页面
 */
class WorkMacaronActivity : BaseActivity<LifecycleListener>() {

    /**
     * Null until onCreate decodes the intent extra; every share and delete path reads videoPath
     * through it, so each of them passes null on when it is absent.
     */
    var workInfo: ExportWorksInfo? = null
    /**
     * Read from the intent in onCreate and false when the extra is missing; true only when started
     * through launchForResult.
     */
    var fromMacaron: Boolean = false

    /**
     * Kept as a field so the dialog's button listeners can dismiss the same instance they were
     * created with.
     */
    var backDialog: Dialog? = null
    /**
     * Replaced on every Facebook share tap and stays null until the first one, so onActivityResult
     * forwards results only after such a share.
     */
    var callbackManager: CallbackManager? = null

    companion object {
        /**
         * Sends the work as Gson JSON and sets the macaron flag to true. The caller then gets
         * RESULT_OK with result_is_finish from the exit dialog's buttons.
         */
        fun launchForResult(
            activity: Activity,
            work: ExportWorksInfo,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                Intent(activity, WorkMacaronActivity::class.java)
                    .apply {
                        putExtra("key_work_info", Gson().toJson(work))
                        putExtra("key_isfrom_macaron", true)
                    }, requestCode
            )
        }

        /**
         * Same JSON payload with the flag set to false, so the screen shows delete and closes
         * without returning a result; any Context works because no result is expected.
         */
        fun launch(activity: Context, work: ExportWorksInfo) {
            activity.startActivity(
                Intent(activity, WorkMacaronActivity::class.java)
                    .apply {
                        putExtra("key_work_info", Gson().toJson(work))
                        putExtra("key_isfrom_macaron", false)
                    }
            )
        }
    }

    /**
     * Places the tips dialog at the top of the window, just under the close button, and always
     * returns true. Example: if ivClose.bottom is 120 px, the dialog window's y offset is 120.
     */
    fun showExitTipsDialog(): Boolean {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.layout_share_exit_tips, null, false)
        backDialog = Dialogs.createViewCancelable(
            this,
            view,
            false
        )?.apply {
            setCanceledOnTouchOutside(true)
        }

        backDialog?.setCancelable(true)
        val attrs = backDialog?.window!!.attributes

        attrs.apply {
            gravity = Gravity.TOP
            // Screen width plus 10 dp, so the dialog is slightly wider than the screen and no side
            // margin shows.
            width = DisplayUtil.getScreenWidth() + DisplayUtil.dpToPx(10f)
            y = findViewById<View>(R.id.ivClose).bottom
            x = 0
        }

        backDialog?.show()

        // A tap on the dialog body outside its buttons only dismisses it and keeps this screen
        // open.
        view.setOnClickListener {
            backDialog?.dismiss()
        }
        // Reports result_is_finish false, meaning the caller should stay where it is; the result
        // must be set before finish() for the caller to receive it.
        view.findViewById<View>(R.id.btnBack).setOnClickListener {
            backDialog?.dismiss()

            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("result_is_finish", false)
            })

            finish()
        }
        // Reports result_is_finish true so the caller can also close itself and return home.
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
     * TextUtils.isEmpty treats a null path as empty, so a missing work or path leaves the preview
     * view unloaded instead of building File(null).
     */
    fun loadVideoPreview() {
        val videoPath = workInfo?.videoPath
        if (!TextUtils.isEmpty(videoPath)) {
            ImageShow.getInstance()
                .loadFileDefault(this, File(videoPath), findViewById(R.id.ivMacaron))
        }
    }

    /**
     * Builds the row in a fixed order, adding an app entry only when its package is installed. A
     * final "more" entry is always appended, so the list never ends up empty.
     */
    fun setupShareList() {
        findViewById<RecyclerView>(R.id.shareRecyclerView)
            .apply {
                layoutManager = LinearLayoutManager(this@WorkMacaronActivity, RecyclerView.HORIZONTAL, false)

                val list: ArrayList<LocalAppInfo> = ArrayList()
                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.facebook.katana")) {
                    list.add(
                        LocalAppInfo(
                            "com.facebook.katana",
                            R.drawable.ve_share_fb_1,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share4),
                            "share_facebook"
                        )
                    )
                }

                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.whatsapp")) {
                    list.add(
                        LocalAppInfo(
                            "com.whatsapp",
                            R.drawable.ve_share_wap,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share1),
                            "share_whatsapp"
                        )
                    )
                }



                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.instagram.android")) {
                    list.add(
                        LocalAppInfo(
                            "com.instagram.android",
                            R.drawable.ve_share_instagram_1,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share3),
                            "share_instagram"
                        )
                    )
                }


                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.snapchat.android")) {
                    list.add(
                        LocalAppInfo(
                            "com.snapchat.android",
                            R.drawable.ve_share_snap,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share2),
                            "share_snapchat"
                        )
                    )
                }



                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "org.telegram.messenger")) {
                    list.add(
                        LocalAppInfo(
                            "org.telegram.messenger",
                            R.drawable.ve_share_telegram,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share7),
                            "share_telegram"
                        )
                    )
                }
                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.tencent.mobileqq")) {
                    list.add(
                        LocalAppInfo(
                            "com.tencent.mobileqq",
                            R.drawable.ve_share_qq,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share9),
                            "share_qq"
                        )
                    )
                }
                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.tencent.mm")) {
                    list.add(
                        LocalAppInfo(
                            "com.tencent.mm",
                            R.drawable.ve_share_wc,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share10),
                            "share_wechat"
                        )
                    )
                }
                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.google.android.gm")) {
                    list.add(
                        LocalAppInfo(
                            "com.google.android.gm",
                            R.drawable.ve_share_gmail,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share12),
                            "share_gmail"
                        )
                    )
                }


                if (ShareUtils.isPackageInstalled(this@WorkMacaronActivity, "com.microsoft.office.outlook")) {
                    list.add(
                        LocalAppInfo(
                            "com.microsoft.office.outlook",
                            R.drawable.ve_share_mo,
                            0, 0,
                            this@WorkMacaronActivity.getString(R.string.share_txt_share13),
                            "share_outlook"
                        )
                    )
                }


                // This entry has a null package, so tapping it falls to the generic
                // shareFileChooser branch with no target package.
                list.add(
                    LocalAppInfo(
                        null, R.drawable.svg_more_right_2_28dp, R.color.white,
                        R.color.color_share_more_bg,
                        this@WorkMacaronActivity.getString(R.string.home_txt_more),
                        null
                    )
                )

                val mAdapter = ThirdShareAppAdapter()
                adapter = mAdapter
                mAdapter.apps = list
                mAdapter.setListener(object : ItemListener<LocalAppInfo> {
                    override fun isItemValid(position: Int): Boolean {
                        return false
                    }

                    override fun onItemAdded(item: LocalAppInfo) {
                    }

                    // Looks up the entry by position in the local list that was handed to the
                    // adapter, not in the item argument. Each tap reports two analytics events
                    // before the share starts.
                    override fun onItemChanged(position: Int, item: LocalAppInfo?) {
                        val info = list[position]

                        AgentEvent.report("macaron_export_share")
                        AgentEvent.report("export_share")

                        if ("com.zhiliaoapp.musically" == info.pkgName) {
                            ShareUtils.shareToTikTok(
                                this@WorkMacaronActivity,
                                workInfo?.videoPath,
                                null,
                                false
                            )
                        } else if ("com.facebook.katana" == info.pkgName) {
                            // Keeps the returned callback manager so onActivityResult can deliver
                            // the Facebook result. Success shows a toast and reports an event,
                            // cancel does nothing, and an error falls back to the file chooser
                            // aimed at the Facebook package.
                            callbackManager =
                                ShareUtils.shareToFacebook(this@WorkMacaronActivity,
                                    workInfo?.videoPath ?: null, "#MagicVideoMaker ", false, object : FacebookCallback<Sharer.Result> {
                                        override fun onSuccess(result: Sharer.Result?) {
                                            ToastUtil.showResId(R.string.index_txt_success)
                                            AgentEvent.reportAndFB("share_facebook_success")
                                        }

                                        override fun onCancel() {
                                        }

                                        override fun onError(error: FacebookException?) {
                                            ShareUtils.shareFileChooser(
                                                this@WorkMacaronActivity,
                                                info.pkgName,
                                                workInfo?.videoPath
                                            )
                                        }
                                    })
                        } else {
                            // Every other entry, including "more", goes to the chooser with its
                            // package name, which is null for "more".
                            ShareUtils.shareFileChooser(
                                this@WorkMacaronActivity,
                                info.pkgName,
                                workInfo?.videoPath ?: null
                            )
                        }
                    }

                    override fun onItemSelected(position: Int) {
                    }
                })
            }
    }

    /**
     * The confirm dialog has no cancel listener, so cancel only closes it; confirm hands the work
     * to DeleteConfirmListener.
     */
    private fun showDeleteConfirm(info: ExportWorksInfo?) {
        Dialogs.showTwoButtons(
            this,
            this.getString(R.string.index_txt_guide5),
            this.getString(R.string.index_btn_confirm),
            this.getString(R.string.index_btn_cancel),
            DeleteConfirmListener(info),
            null
        ).show()
    }

    /**
     * Captures the work at the moment the dialog is shown. Confirming dismisses the dialog and
     * passes a DeleteWorkTask to the storage permission request to run.
     */
    inner class DeleteConfirmListener(private val info: ExportWorksInfo?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()

            PermissionUtils.requestStoragePermission(
                this@WorkMacaronActivity,
                DeleteWorkTask()
            )
        }

        inner class DeleteWorkTask : Runnable {
            /**
             * Removes the video file by path, then via FileUtil with this activity as context,
             * then the stored work record, and posts a works-refresh event so other screens
             * reload. If info is null nothing is deleted, but the screen still finishes.
             */
            override fun run() {
                info?.apply {
                    FileUtils2.deletePath(videoPath)

                    FileUtil.deleteVideoFile(this@WorkMacaronActivity, videoPath)

                    CoreService.getInstance()
                        .getWorksModule()
                        .deleteWork(this)

                    EventBus.getDefault()
                        .post(GlobalEvent.create(RefWorksEventBean()))
                }

                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_work_macaron)

        // The extra may be null. apply runs on the nullable string, so isNullOrEmpty covers both
        // null and "".
        intent.getStringExtra("key_work_info")
            .apply {
                // The flag is read before the empty check, so it is set even on the path that
                // finishes at once.
                fromMacaron = intent.getBooleanExtra("key_isfrom_macaron",false)

                if (isNullOrEmpty()) {
                    finish()
                    // apply is inline, so this return leaves onCreate itself and skips the
                    // preview, the share list and the button setup.
                    return
                }

                workInfo = Gson().fromJson(this, ExportWorksInfo::class.java)
            }

        loadVideoPreview()

        setupShareList()

        // Delete is hidden in the macaron flow and shown for an existing work opened through
        // launch.
        if (fromMacaron) {
            findViewById<ImageView>(R.id.ivDelete).visibility =
                View.GONE
        } else {
            findViewById<ImageView>(R.id.ivDelete).visibility =
                View.VISIBLE
        }

        // In the macaron flow, closing must go through the exit dialog so a result is set.
        // Otherwise the screen finishes without a result.
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            if (fromMacaron) {
                showExitTipsDialog()
            } else {
                finish()
            }
        }
        findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener {
            showDeleteConfirm(workInfo)
        }
    }

    /**
     * Only the Facebook callback manager gets forwarded results; once a Facebook share has been
     * started, all request codes reach it, and other results go nowhere else.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (null != callbackManager) {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
