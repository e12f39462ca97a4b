/*
 * Runs the automatic template step: it takes the picked media and either applies a template passed
 * in the intent or asks the presenter for templates that match the photo and video counts, then
 * uses the first one. For the chosen template, handleTemplate opens the editor when its files are
 * already on disk, with an optional 4-second ad countdown first. When they are not, it downloads
 * the zip and, for AI-flagged templates, uploads the first media item for synthesis. The flags
 * isAiSynthesizeTmpl and isDownloadTmpl, with loadedTemplate, let the download callback and the
 * synthesis callback hand off to each other, so the editor is opened from whichever of them
 * finishes last. The cancel button stops the countdown, marks the screen cancelled and closes it.
 */
package com.cylerix.function.template.edit

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.MaterialUseEvent
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.template.TemplateModule
import com.cylerix.function.template.TemplateDetailActivity
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.model.VideoOb
import com.cylerix.model.bean.TypeBean
import com.cylerix.view.ad.LoadingADHelper
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import app.permission.AnimatorUtils
import app.permission.MessageUtils
import app.export2.MacaronUploader
import app.welrarel.TemplateView2
import app.welrarel.impl.TemplatePresenter
import app.download.OkHttpToolkit
import app.editor.log.FileUtils2
import app.upload.callback.UploadCallback
import app.editor.log.DeviceUtil
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import task.Action1
import task.TaskRunner
import java.io.File

/**
 * Only onCategoryChanged and onTemplatesPaged act on presenter callbacks here. The other overrides
 * are empty, so the flow depends only on the first page of templates.
 */
class TemplateAutoActivity : BaseActivity<TemplateView2>(), TemplateView2.TemplateViewCallback {
    private val TAG = "TemplateAutoActivity"
    /**
     * Length of the ad countdown in handleTemplate. The tick interval is durationMs / 30, which is
     * about 133 ms.
     */
    val durationMs = 4000L // for progress bar
    /**
     * Read from the intent in onCreate. A successful synthesis appends its image here, and the
     * list is handed to the editor as is.
     */
    var mediaList: ArrayList<MediaObject>? = null
        private set
    /**
     * Template passed in the intent. When it is non-null, onCreate skips the template search and
     * openEditor also sets an activity result.
     */
    var templateInfo: AETemplateInfo? = null
    /**
     * Set by DownloadCallback when the download finishes while synthesis is still running.
     * Synthesis onSuccess prefers it over templateInfo and the template it got.
     */
    var loadedTemplate: AETemplateInfo? = null
    /**
     * Filled by onTemplatesPaged and passed to the editor, in the result intent or to the launch
     * call.
     */
    private var templateList = arrayListOf<AETemplateInfo>()
    /**
     * True from the start of synthesizeWithAi until success, failure or the wealth limit.
     * DownloadCallback uses it to decide whether to open the editor or park the template.
     */
    var isAiSynthesizeTmpl = false
    /**
     * True while a template zip is downloading. While it is true, the synthesis callbacks neither
     * close the screen nor open the editor, and leave that to the download.
     */
    var isDownloadTmpl = false
    /**
     * Lets upload progress write to tvProgress. It is false in the download branch, so download
     * progress owns the text there.
     */
    var isShowProgress = false
        private set
    /**
     * Cleared the first time handleTemplate chooses a branch that runs synthesis. Later calls from
     * the callbacks then fall through to the file check and never start synthesis twice.
     */
    private var isFirstUseNow = true
    /**
     * Set by the cancel button so a synthesis result that arrives later is ignored.
     */
    var isCancel = false
    var timer: CountDownTimer? = null
        private set

    /**
     * The presenter receives this activity as its view and reports back through the callbacks
     * below.
     */
    override fun createPresenter(): TemplateView2 {
        return TemplatePresenter(this)
    }

    /**
     * Any category change is treated as an error here: the position picks the message, and the
     * screen closes.
     */
    override fun onCategoryChanged(position: Int) {
        showToast(MessageUtils.getErrorMessage(position))
        finish()
    }

    override fun onTemplatesLoaded(list: List<AETemplateInfo>) {
    }

    override fun onTemplatesAppended(loadTemplateCacheList: List<AETemplateInfo>) {
    }

    /**
     * Answer to the onRangeChanged request from onCreate. The list is stored for the editor, an
     * empty page closes the screen, and only the first template is used.
     */
    override fun onTemplatesPaged(list: List<AETemplateInfo>, isNoData: Boolean, isNotCacheData: Boolean, removeList: ArrayList<AETemplateInfo>, position: Int) {
        templateList.clear()
        templateList.addAll(list)
        if (list.isEmpty()) {
            finish()
            return
        }
        AgentEvent.report("intelligent_synthesis")
        startUseNow(list[0])
    }

    override fun onTypesLoaded(list: List<TypeBean>) {
    }

    override fun onWealthLoaded() {
    }

    override fun showPayItems(payItemInfos: List<PayItemInfo>) {
    }

    override fun onRefreshed() {
    }

    override fun onPageError(position: Int) {
    }

    override fun onPayResult(i: Int, position: Int) {
    }

    override fun onBannersLoaded(resultList: ArrayList<BannerEntities.Entities>) {
    }

    /**
     * Returns early for VIP users or when LoadingADHelper declines. Otherwise it moves the loading
     * view up and fades in the ad container before requesting a native ad.
     */
    fun showNativeAd() {
        val app = CoreService.getInstance()
        if (app.accountModule.hasVipPrivilegeWithOption(false)) return
        if (!LoadingADHelper.isShowNativeAd(this)) return

        val loadingLayout = findViewById<LinearLayout>(R.id.loadingView)
        val layoutParams = loadingLayout.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // For example, a 1920 px screen at density 3 gives 640 - 240 = 400 px.
        layoutParams.topMargin = DisplayUtil.getScreenHeight() / 3 - DisplayUtil.dpToPx(80f)
        AnimatorUtils.fadeIn(findViewById<View>(R.id.rl_ad), 400L, null, 0f, 1f)
        val container = findViewById<RelativeLayout>(R.id.rl_ad)
        LoadingADHelper.showNativeAD(
            this,
            container,
            R.layout.view_custom_native_template_download,
            object : SimpleGoogleAdmob() {
                // Every successful ad load runs showNativeAd again, which repeats the checks, the
                // layout and the ad request.
                override fun loadAdSuccess(adId: Int, platform: Int) {
                    super.loadAdSuccess(adId, platform)
                    showNativeAd()
                }
            }
        )
    }

    /**
     * Every close path goes through here, so each one gets the fade transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
    }

    /**
     * ai识别模板后直接打开编辑页
     */
    fun synthesizeWithAi(info: AETemplateInfo) {
        // Does nothing unless the template has a non-zero aiFlag and a non-empty aiNumber.
        // isAiSynthesizeTmpl is set before the uploader is looked up.
        if (info.aiFlag == 0 || TextUtils.isEmpty(info.aiNumber)) return

        isAiSynthesizeTmpl = true
        val sa = MacaronUploader.getInstance()
        if (sa != null) {
            val imgList = mediaList
            var filePath: String? = null
            if (imgList != null && imgList[0] != null) {
                filePath = imgList[0].mediaPath
            }
            // Uploads the first media item with the template's aiNumber. The callbacks below run
            // the rest of the flow.
            sa.upload(this, filePath!!, info.aiNumber, object : UploadCallback {
                // With no download in flight, a failure ends the screen. With a download in
                // flight, the flag is now false, so DownloadCallback opens the editor without the
                // synthesized image.
                override fun onFailed() {
                    isAiSynthesizeTmpl = false
                    if (alive && !isDownloadTmpl) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        finish()
                    }
                }

                // Only the AI-first branch of handleTemplate turns isShowProgress on, so in the
                // download branch these values are dropped.
                override fun onProgress(progress: Int) {
                    if (isShowProgress) {
                        val textView = findViewById<TextView>(R.id.tvProgress)
                        textView.text =
                            getString(R.string.template_txt_synthesis, "$progress" + "%")
                        UiLogger.logDebug(TAG, "progress2:$progress")
                    }
                }

                // Handled the same way as onFailed: the flag is cleared, and the screen closes
                // only if no download is pending.
                override fun onWealthLimit() {
                    isAiSynthesizeTmpl = false
                    if (alive && !isDownloadTmpl) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        finish()
                    }
                }

                override fun onSuccess(localPath: String) {
                    // A result that arrives after cancel is dropped, and isAiSynthesizeTmpl is
                    // left as it is.
                    if (isCancel) return
                    isAiSynthesizeTmpl = false
                    // 将合成图片添加到图片队列末尾
                    val photo = MediaObject(localPath, MediaType.MEDIA_IMAGE_TYPE)
                    val videoOb = VideoOb(photo)
                    videoOb.macaronPath = localPath
                    photo.tag = videoOb
                    mediaList?.add(photo)
                    info.setMediaNum(info.picNum, info.textNum, info.videoNum)
                    // Opens the editor only when no template download is in flight. Otherwise the
                    // download's onFinished opens it. It prefers loadedTemplate, so it picks up the
                    // template stored by a finished download.
                    if (!isDownloadTmpl) {
                        handleTemplate(loadedTemplate ?: templateInfo ?: info, true)
                    }
                }

            })
        }
    }

    /**
     * Picks one of three paths: AI-first synthesis, opening the local files, or downloading.
     * isDownloading is true when called from a callback, which skips the ad countdown. A null
     * template shows a toast and closes.
     */
    fun handleTemplate(info: AETemplateInfo?, isDownloading: Boolean) {
        if (info == null) {
            showToast("Template error")
            finish()
            return
        }
        getPresenter().onTemplateApplied(info)

        // AI-first path: the template's data path is set, so the synthesis result alone is
        // awaited. onSuccess then calls handleTemplate again, which reaches the file check below.
        if (info.aiFlag != 0 && !TextUtils.isEmpty(info.aiNumber) && !TextUtils.isEmpty(info.dataPath) && isFirstUseNow) {
            isDownloadTmpl = false
            isShowProgress = true
            isFirstUseNow = false
            // On API 26 and above, synthesis starts after a 1-second delay on the UI executor. On
            // older versions it starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TaskRunner.delay(1000L).continueWith(Action1<Void?, Any?> {
                    synthesizeWithAi(info)
                    null
                }, TaskRunner.UI_EXECUTOR)
            } else {
                synthesizeWithAi(info)
            }
        } else if (FileUtils2.pathExists(info.dataPath)
            || (FileUtils2.pathExists(info.zipFile) && FileUtils2.getFileSize(
                File(info.zipFile)
            ) > 0L)
        ) {
            if (!isDownloading) {
                val app = CoreService.getInstance()
                val premiumModule = app.accountModule
                // The countdown runs only on the first, non-callback call, for users without VIP
                // when a native ad is allowed. Every other case opens the editor at once.
                if (!premiumModule.hasVipPrivilege()) {
                    if (LoadingADHelper.isShowNativeAd(this)) {
                        timer = object : CountDownTimer(durationMs, durationMs / 30) {
                            override fun onFinish() {
                                // The timer can still fire after the screen has started closing,
                                // so finished or destroyed activities are skipped.
                                if (isFinishing || isDestroyed)
                                    return
                                val textView = findViewById<TextView>(R.id.tvProgress)
                                textView.text =
                                    getString(R.string.template_txt_synthesis, "100%")
                                openEditor(info)
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                // 总时间减去剩余时间，表示已过去时间
                                val progress =
                                    ((durationMs - millisUntilFinished) * 1f / durationMs * 100).toInt()
                                val textView = findViewById<TextView>(R.id.tvProgress)
                                textView.text = getString(
                                    R.string.template_txt_synthesis,
                                    "$progress%"
                                )
                            }
                        }
                        timer?.start()
                        // Returns here so that onFinish, not the line below, opens the editor.
                        return
                    }
                }
            }
            openEditor(info)
        } else {
            // Network type 0 is treated as offline. The toast is shown and the activity closes,
            // since nothing can be downloaded.
            if (CoreUtils.getNetworkType(this@TemplateAutoActivity) == 0) {
                showToast(getString(R.string.index_txt_tips18))
                finish()
            } else {
                // Download path: synthesis, if the template has AI data, runs alongside the
                // download. isShowProgress is false, so only download progress is shown.
                isFirstUseNow = false
                isShowProgress = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TaskRunner.delay(1000L).continueWith(Action1<Void?, Any?> {
                        synthesizeWithAi(info)
                        null
                    }, TaskRunner.UI_EXECUTOR)
                } else {
                    synthesizeWithAi(info)
                }
                reportDownload(info)
                // Set after synthesis is scheduled. Synthesis callbacks check it only when they
                // fire, which is later.
                isDownloadTmpl = true     // 正在下载模版
                val zipPath = TemplateDetailActivity.getZipPath(info)
                // Keeps the screen on for the download. The failure and cancel paths clear the
                // flag again before closing.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val request = OkHttpToolkit.DownloadRequest<Void?>()
                request.url = info.url
                request.target = File(zipPath)
                request.taskId = info.url
                request.size = info.url.hashCode().toLong()
                // The callback holds this activity and the template, and ends in handleTemplate or
                // finish.
                OkHttpToolkit.download(request, DownloadCallback(this@TemplateAutoActivity, info))
            }
        }
    }

    /**
     * Always records the general download events. The trend or business event is added only for
     * TYPE_MEDIA or TYPE_SORT.
     */
    fun reportDownload(info: AETemplateInfo) {
        MaterialUseEvent.onEvent("template_download", info.sortId, info.serviceId)
        AgentEvent.report("template_download", true)
        if (info.dataType == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_download")
        } else if (info.dataType == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_download")
        }
    }

    /**
     * Same split by dataType as reportDownload, for a completed download.
     */
    fun reportDownloadSuccess(info: AETemplateInfo) {
        if (info.dataType == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_download_success")
        } else if (info.dataType == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_download_success")
        }
        AgentEvent.report("template_download_success")
    }

    /**
     * Closes this screen in both branches. With a template from the intent, it sets RESULT_OK with
     * the template list and dataPath before launching the editor with 600. Otherwise it passes the
     * template list to the editor.
     */
    fun openEditor(info: AETemplateInfo) {
        if (templateInfo != null) {
            val data = Intent()
            val list = templateList
            data.putParcelableArrayListExtra("extra_media_list", list)
            data.putExtra("extra_ae_path", info.dataPath)
            setResult(Activity.RESULT_OK, data)
            TemplateEditActivity.launch(
                this,
                info,
                mediaList,
                info.isEnableRepeat,
                600
            )
        } else {
            AgentEvent.report("intelligent_recommend")
            TemplateEditActivity.launch(this, info, mediaList, templateList)
        }
        finish()
    }

    /**
     * Resolves the template against its local zip path before use, logs the use-now events, and
     * starts handleTemplate as a first, non-callback call.
     */
    fun startUseNow(info: AETemplateInfo) {
        val localInfo = TemplateDetailActivity.prepareLocalTemplate(
            TemplateDetailActivity.getZipPath(info), info
        )
        MaterialUseEvent.onEvent("template_usenow", localInfo.sortId, localInfo.serviceId)
        if (localInfo.dataType == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_usenow")
        } else if (localInfo.dataType == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_usenow")
        }
        AgentEvent.report("create", true)
        AgentEvent.report("template_usenow")
        handleTemplate(localInfo, false)
    }

    /**
     * Needs a non-empty media list, or the screen closes at once. With a template in the intent it
     * starts applying that template. Otherwise it asks the presenter for a match and waits for
     * onTemplatesPaged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_auto)
        mediaList = intent.getParcelableArrayListExtra("extra_media_list")
        templateInfo = intent.getParcelableExtra("extra_ae_info")
        val arr = mediaList
        if (arr.isNullOrEmpty()) {
            finish()
            return
        }
        AgentEvent.report("intelligent_add")
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        tvCancel.visibility = View.VISIBLE
        // Stops the ad countdown and sets isCancel so a late synthesis result is ignored. A
        // running download is not stopped here.
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AgentEvent.report("intelligent_synthesis_cancel")
                timer?.cancel()
                isCancel = true
                finish()
            }
        })
        showNativeAd()
        val textView = findViewById<TextView>(R.id.tvProgress)
        textView.text = getString(R.string.template_txt_analysis)
        if (templateInfo != null) {
            startUseNow(templateInfo!!)
        } else {
            var photoCount = 0
            var videoCount = 0
            // Every type that is not video counts as a photo. For example, three images and one
            // video give onRangeChanged(3, 1).
            for (item in arr) {
                if (item.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                    videoCount++
                } else {
                    photoCount++
                }
            }
            getPresenter().onRangeChanged(photoCount, videoCount)
        }
    }

    /**
     * Two entry points. The first starts the screen with media only, so templates are looked up.
     * The second also passes a template, which onCreate applies directly.
     */
    companion object Launcher {
        fun startForResult(
            activity: Activity?,
            arrScenes: ArrayList<MediaObject>,
            requestCode: Int
        ) {
            val intent = Intent(activity, TemplateAutoActivity::class.java)
            intent.putParcelableArrayListExtra("extra_media_list", arrScenes)
            activity?.startActivityForResult(intent, requestCode)
            activity?.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }

        @JvmStatic
        fun startForResultWithInfo(
            activity: Activity?,
            arrScenes: ArrayList<MediaObject>,
            info: AETemplateInfo?,
            requestCode: Int
        ) {
            val intent = Intent(activity, TemplateAutoActivity::class.java)
            intent.putExtra("extra_ae_info", info)
            intent.putExtra("extra_media_list", arrScenes)
            activity?.startActivityForResult(intent, requestCode)
            activity?.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }

    /**
     * Download listener for one template. It moves every update to the UI thread before touching
     * the activity's views or flags.
     */
    class DownloadCallback constructor(
        activity: TemplateAutoActivity,
        info: AETemplateInfo
    ) :
        OkHttpToolkit.SimpleDownloadListener<Void?>() {
        private val activity: TemplateAutoActivity = activity
        private val info: AETemplateInfo = info

        override fun onProgress(
            request: OkHttpToolkit.DownloadRequest<Void?>,
            totalBytes: Long,
            increment: Long,
            downloadedBytes: Long
        ) {
            activity.runOnUiThread(Runnable {
                // Downloaded share of the total. For example, 450 of 1000 bytes gives 45%. For an
                // AI-flagged template with no synthesis running, the value is capped at 90, so 980
                // of 1000 shows 90%.
                var progress = (downloadedBytes * 1f / totalBytes * 100).toInt()
                if (info.aiFlag != 0 && !activity.isAiSynthesizeTmpl) {
                    if (progress > 90) {
                        progress = 90
                    }
                }
                val textView = activity.findViewById<TextView>(R.id.tvProgress)
                textView.text =
                    activity.getString(R.string.template_txt_synthesis, "$progress%")
            })
        }

        override fun onFinished(
            request: OkHttpToolkit.DownloadRequest<Void?>,
            success: Boolean,
            e: Throwable?,
            isCanceled: Boolean
        ) {
            // A download that ends after the screen has started closing is ignored entirely.
            if (activity.isFinishing || activity.isDestroyed) return
            if (success) {
                activity.runOnUiThread {
                    // Cleared first, so a synthesis success that arrives after this point opens
                    // the editor itself.
                    activity.isDownloadTmpl = false
                    activity.reportDownloadSuccess(info)
                    if (activity.alive) {
                        val file = File(TemplateDetailActivity.getZipPath(info))
                        if (file.exists()) {
                            // The template is re-resolved from the downloaded zip so that its data
                            // path points at the new files.
                            val localInfo = TemplateDetailActivity.prepareLocalTemplate(
                                file.absolutePath,
                                info
                            )
                            if (activity.alive) {
                                // When AI synthesis is still running, the downloaded template is
                                // only stored in loadedTemplate. Synthesis onSuccess then opens
                                // it with handleTemplate(loadedTemplate, true), so the editor opens
                                // once, after whichever of the two jobs finishes last.
                                if (info.aiFlag != 0 && activity.isAiSynthesizeTmpl) {
                                    activity.loadedTemplate = localInfo
                                } else {
                                    activity.handleTemplate(localInfo, true)
                                }
                            }
                        } else {
                            // A successful download whose zip file cannot be found closes the
                            // screen.
                            activity.finish()
                        }
                    }
                }
            } else {
                // A cancelled download clears the keep-screen-on flag and closes, but only while
                // the activity is alive.
                if (isCanceled) {
                    activity.runOnUiThread {
                        if (activity.alive) {
                            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            activity.finish()
                        }
                    }
                } else {
                    activity.runOnUiThread {
                        // Other failures show the offline message when there is no connection, and
                        // a generic download error otherwise. Both then close the screen.
                        if (!DeviceUtil.isNetworkConnected(activity)) {
                            activity.showToast(activity.getString(R.string.index_txt_tips18))
                            activity.finish()
                        } else {
                            if (activity.alive) {
                                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                activity.showToast(activity.getString(R.string.index_txt_error5))
                                activity.finish()
                            }
                        }
                    }
                }
            }
        }
    }
}
