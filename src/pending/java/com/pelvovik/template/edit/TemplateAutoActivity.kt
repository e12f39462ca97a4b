/*
 * Runs the automatic path from a set of picked media to the template editor, showing one progress
 * label while the work goes on. onCreate either takes a template passed in the intent or asks the
 * presenter for recommendations based on photo and video counts. useTemplateNow then resolves a
 * local copy and hands it to prepareTemplate. prepareTemplate is re-entered from download and AI
 * callbacks, and the shared flags aiRunning, downloading, synthesizing, firstRun and
 * loadedTemplate decide which callback moves on and which waits for the other. Each path ends in
 * openEditor or finish, and the overridden finish plays the same fade used at launch.
 */
package com.pelvovik.template.edit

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
import android.widget.TextView

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.MaterialUseEvent
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.CloseActivityEventBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.template.TemplateModule
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.pelvovik.R
import com.pelvovik.model.VideoOb
import com.pelvovik.model.bean.TypeBean
import com.pelvovik.template.TemplateDetailActivity
import com.pelvovik.template.model.AETemplateInfo
import com.pelvovik.ui.ad.LoadingADHelper
import com.alvaza.base.downfile.utils.DownLoadUtils
import com.alvaza.base.downfile.utils.IDownListener
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType

import h.g_2
import h.h_2

import app.base.util.DensityUtils
import app.base.util.Logger
import app.common.module.media.edit.ai.engine.AiEngineFactory
import app.common.ui.util.ErrorHandler
import app.common.ui.util.ViewAnimUtil
import app.editor.template.presenter.TemplatePresenter
import app.editor.template.presenter.impl.TemplatePresenterImpl
import app.editor.widget.listener.AiSynthesisListener

import java.io.File

import s.c.a.c

/**
 * Acts as the presenter's TemplateView, but only template loading and load failure are handled;
 * the other view callbacks are left empty.
 */
class TemplateAutoActivity : BaseActivity<TemplatePresenter>(), TemplatePresenter.TemplateView {
    var templateInfo: AETemplateInfo? = null
    var mediaList: ArrayList<MediaObject>? = null
    /**
     * True from startAiSynthesis until the engine reports success, failure or cancel; a finished
     * download checks it to decide whether to wait for the AI result.
     */
    var aiRunning = false
    /**
     * True while the zip download runs; the AI callbacks check it so that they neither close the
     * screen nor move on while the download callbacks still own the next step.
     */
    var downloading = false
    /**
     * Set only in the AI-first branch of prepareTemplate; AI progress reaches the label only while
     * it is true, so in the download branch the download percentage owns the label.
     */
    var synthesizing = false
    /**
     * Set by the cancel button so that an AI success arriving later is dropped instead of adding
     * media after finish.
     */
    var canceled = false
    /**
     * Filled only by onTemplatesLoaded and passed on to the editor, so it stays empty when the
     * template came in through the intent.
     */
    var templateList = arrayListOf<AETemplateInfo>()
    /**
     * Holds the template loaded from a finished download while AI is still running; the AI success
     * callback prefers it over the template the synthesis was started with.
     */
    private var loadedTemplate: AETemplateInfo? = null
    /**
     * Lets the AI-first branch of prepareTemplate run once; both starting branches clear it, so
     * later re-entries with a data path fall through to opening the editor.
     */
    var firstRun = true
    /**
     * Length of the progress countdown shown while an ad may be visible; the timer ticks every
     * timeoutMillis / 30 = 133 ms by integer division.
     */
    val timeoutMillis: Long = 4000

    companion object {
        /**
         * Starts the screen for a result with media only, so onCreate will ask for recommended
         * templates.
         */
        fun launchForResult(
            activity: Activity?,
            arrScenes: java.util.ArrayList<MediaObject>,
            requestCode: Int
        ) {
            val intent = Intent(activity, TemplateAutoActivity::class.java)
            intent.putParcelableArrayListExtra("extra_media_list", arrScenes)
            activity?.startActivityForResult(intent, requestCode)
            activity?.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }

        @JvmStatic
        fun launchWithInfo(
            activity: Activity?,
            arrScenes: java.util.ArrayList<MediaObject>,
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

    override fun createPresenter(): TemplatePresenter {
        return TemplatePresenterImpl(this)
    }

    override fun onLoadFinished() {

    }

    override fun onLoadStarted() {

    }

    /**
     * Shows a native ad unless the user is ad-free or LoadingADHelper declines. The ad-loaded
     * callback calls this method again, which reapplies the layout and fade and asks
     * LoadingADHelper to show the ad once more.
     */
    private fun showNativeAd() {
        val hasAdBuy = CoreService.getInstance().getUserModule().isAdFree(false)
        //购买去广告
        if (hasAdBuy) return
        //返回false不展示广告
        if (!LoadingADHelper.isShowNativeAd(this)) {
            return
        }
        findViewById<LinearLayout>(R.id.loadingView)?.run {
            // The cast assumes the loading view sits in a FrameLayout; the top margin is a third
            // of the screen height minus 80 dp, so a 2400 px screen at 3x density gives 800 - 240
            // = 560 px.
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams.topMargin = DensityUtils.getScreenHeight() / 3 - DensityUtils.dp2px(80f)
        }
        ViewAnimUtil.alpha(findViewById<View>(R.id.rl_ad), 400, null, 0f, 1f)
        LoadingADHelper.showNativeAD(
            this,
            findViewById(R.id.rl_ad),
            R.layout.view_custom_native_template_download,
            object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(adProvider: Int, count: Int) {
                    super.loadAdSuccess(adProvider, count)
                    showNativeAd()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_auto)
        templateInfo = intent.getParcelableExtra("extra_ae_info")
        mediaList = intent.getParcelableArrayListExtra<MediaObject>("extra_media_list")
        // With no media there is nothing to build from, so the screen closes before any ad or
        // report.
        if (mediaList == null || mediaList?.size == 0) {
            finish()
            return
        }

        showNativeAd()

        AgentEvent.report("intelligent_add")

        findViewById<TextView>(R.id.tvCancel).run {
            visibility = View.VISIBLE
            setOnClickListener {
                AgentEvent.report("intelligent_synthesis_cancel")
                // The flag is set before finishing so that AI work still running cannot push its
                // result into the media list.
                canceled = true
                finish()
            }
        }
        findViewById<TextView>(R.id.tvProgress).text = getString(R.string.template_txt_analysis)

        // A template from the intent is used directly. Otherwise each non-video item counts as a
        // photo, so two videos and one image send (1, 2) to the presenter, whose answer arrives in
        // onTemplatesLoaded or onLoadFailed.
        templateInfo?.run {
            useTemplateNow(this)
        } ?: run {
            //统计图片和视频数量
            var photoCount = 0
            var videoCount = 0
            mediaList?.forEach {
                if (it.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    videoCount++
                else
                    photoCount++
            }
            getPresenter().loadRecommendTemplates(photoCount, videoCount)
        }
    }

    /**
     * Each close, including those triggered from callbacks, plays the same fade pairing used when
     * launching.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out)
    }

    override fun onBannersLoaded(resultList: ArrayList<BannerEntities.Entities>) {

    }

    /**
     * Replaces the kept list with the new results and always takes the first entry; an empty
     * result closes the screen.
     */
    override fun onTemplatesLoaded(list: List<AETemplateInfo>, isCacheData: Boolean, isMore: Boolean, removeList: ArrayList<AETemplateInfo>, dataType: Int) {
        templateList.clear()
        templateList.addAll(list)
        //为空，直接关闭
        if (list.isEmpty()) {
            finish()
            return
        }
        AgentEvent.report("intelligent_synthesis")
        useTemplateNow(list[0])
    }

    override fun onTypesLoaded(list: MutableList<TypeBean>) {

    }

    override fun onMoreTemplatesLoaded(list: List<AETemplateInfo>?) {

    }

    override fun onDataTypeChanged(dataType: Int) {

    }

    override fun onTemplateCacheLoaded(loadTemplateCacheList: List<AETemplateInfo>) {

    }

    override fun onPayItemsLoaded(payItemInfos: List<PayItemInfo>) {

    }

    override fun onNewCountChanged(newCount: Int, index: Int) {

    }

    /**
     * Shows the message ErrorHandler maps from the code, then closes.
     */
    override fun onLoadFailed(code: Int) {
        showToast(ErrorHandler.getMessage(code))
        finish()
    }

    /**
     * Prefers an already downloaded zip: when it exists, the template is reloaded from it, and a
     * null result or any exception while checking or loading closes the screen with a toast.
     * Otherwise the passed template goes on unchanged. After the usage reports, it enters
     * prepareTemplate with isTimeout false, so the ad countdown may still run.
     */
    private fun useTemplateNow(aeTemplateInfo: AETemplateInfo) {
        var resultTemplate: AETemplateInfo? = aeTemplateInfo
        try {
            //检查本地是否存在
            val zipPath = TemplateDetailActivity.getZipPath(aeTemplateInfo)
            if (FileUtils.isExist(zipPath)) {
                resultTemplate = TemplateDetailActivity.loadLocalTemplate(zipPath, aeTemplateInfo)
            }
            if (resultTemplate == null) {
                showToast("Template error")
                finish()
                return
            }
        } catch (e: Exception) {
            showToast("Template error")
            finish()
            return
        }
        resultTemplate?.run {
            //使用模板，上报
            MaterialUseEvent.onEvent("template_usenow", sortId, serviceId)

            // Only trend and business data types get an extra report; other types get just the
            // common reports below.
            if(dataType == TemplateModule.DATA_TYPE_TREND) {
                AgentEvent.report("trendtemplate_usenow")
            }else if(dataType == TemplateModule.DATA_TYPE_BUSINESS) {
                AgentEvent.report("businesstemplate_usenow")
            }
            AgentEvent.report("create", true)

            AgentEvent.report("template_usenow")
            prepareTemplate(this,false)
        }
    }

    /**
     * Chooses the next step from the template's state and is called again by download and AI
     * callbacks. With the AI flag, AI number and data path present on the first run, only AI
     * synthesis starts, and its success re-enters here. With no data path, the zip downloads while
     * any AI synthesis runs alongside. With data ready, the editor opens, at once when isTimeout
     * is set or no ad is shown, otherwise after the countdown.
     */
    private fun prepareTemplate(aeTemplateInfo: AETemplateInfo?,isTimeout: Boolean) {
        // Callers pass the result of loading a local zip, so a null template is handled here by
        // closing with a toast.
        if (aeTemplateInfo == null) {
            showToast("Template error")
            finish()
            return
        }
        aeTemplateInfo.let {
            // The presenter gets the template on every entry, including re-entries from callbacks.
            getPresenter().presetTemplate(it)
            if (it.getAiFlag() != 0 && !TextUtils.isEmpty(it.getAiNumber())&& !TextUtils.isEmpty(it.getDataPath()) && firstRun) {
                Logger.log(TAG, "progress3:")
                downloading = false
                synthesizing = true
                firstRun = false
                //8.0及以上延迟1秒启动，其他直接启动
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    h_2.k(1000).i(g_2<Void, Any?> {
                        startAiSynthesis(aeTemplateInfo)
                        null
                    }, h_2.j)
                } else {
                    startAiSynthesis(it)
                }
            } else
                if (TextUtils.isEmpty(it.getDataPath())) {
                    // A zero from checkNetworkInfo is taken as no connection and closes the screen
                    // with the network tip.
                    if (CoreUtils.checkNetworkInfo(this) == 0) {
                        showToast(getString(R.string.index_txt_tips18))
                        finish()
                    } else {
                        firstRun = false
                        Logger.log(TAG, "progress4:")
                        synthesizing = false
                        //8.0及以上延迟1秒启动，其他直接启动
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            h_2.k(1000).i(g_2<Void, Any?> {
                                startAiSynthesis(aeTemplateInfo)
                                null
                            }, h_2.j)
                        } else {
                            startAiSynthesis(it)
                        }
                        reportDownload(it)

                        // The zip is saved to the same path useTemplateNow checks, so a later run
                        // finds it locally; the download id is the URL's hash code.
                        val downFile = TemplateDetailActivity.getZipPath(it)
                        // The screen stays on during the download; the failure and cancel
                        // callbacks clear the flag when active.
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        val util = DownLoadUtils(
                                this, it.url.hashCode(), it.url, downFile
                        )
                        util.setItemTime(100)
                        findViewById<TextView>(R.id.tvProgress).text = getString(R.string.template_txt_synthesis, "0%")
                        downloading = true
                        util.DownFile(object : IDownListener {
                            // Error state -1 closes the screen at once. Other errors act only
                            // while isActive, clearing keep-screen-on and showing a generic error.
                            override fun onFailed(id: Long, errorState: Int) {
                                //-1 为网络错误
                                if (errorState == -1) {
                                    showToast(getString(R.string.index_txt_tips18))
                                    finish()
                                    return
                                }
                                if (isActive) {
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                    showToast(getString(R.string.index_txt_error5))

                                    finish()
                                }
                            }

                            // Loads the template from the saved zip, and a missing file closes the
                            // screen. While AI is still running, the loaded template is parked in
                            // loadedTemplate for onSuccess. Otherwise prepareTemplate is
                            // re-entered with isTimeout true, so that with a data path set the
                            // editor opens without the ad countdown.
                            override fun Finished(l: Long, showMessage: String) {
                                downloading = false
                                reportDownloadSuccess(it)

                                if (isActive) {
                                    val file = File(TemplateDetailActivity.getZipPath(it))
                                    if (!file.exists()) {
                                        finish()
                                        return
                                    }
                                    val templateInfo =
                                        TemplateDetailActivity.loadLocalTemplate(file.absolutePath, aeTemplateInfo)
                                    if (isActive) {
                                        if (it.getAiFlag() != 0 && aiRunning) {//如果ai正在运行，等ai运行结束后才会才进入编辑
                                            loadedTemplate = templateInfo
                                        } else {
                                            prepareTemplate(templateInfo,true)
                                        }
                                    }
                                }
                            }

                            // With an AI template and aiRunning false, a reported 97 is shown as
                            // 90; with aiRunning true or no AI flag, the raw value is shown.
                            override fun onProgress(id: Long, progress: Int) {
                                var mProgress = progress
                                //有ai，下载最多90
                                if (it.getAiFlag() != 0
                                    && !aiRunning
                                    && mProgress > 90
                                ) {
                                    mProgress = 90
                                }
                                findViewById<TextView>(R.id.tvProgress).text = getString(R.string.template_txt_synthesis, "$mProgress%")
                                Logger.log(TAG, "progress1:$mProgress")
                            }

                            // Closes only while the screen is still active.
                            override fun Canceled(id: Long) {
                                if (isActive) {
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                    finish()
                                }
                            }
                        })
                    }
                } else {
                    //已下载
                    if(isTimeout || CoreService.getInstance().getUserModule().isAdFree(false) ||
                        !LoadingADHelper.isShowNativeAd(this)) { //不展示广告时直接进入编辑
                        openEditor(it)
                    }else{
                        // With no timeout and ads allowed, a countdown fills the label while the
                        // ad shows. At 3000 ms remaining the label reads (4000 - 3000) / 4000 *
                        // 100 = 25%, and onFinish sets 100% before opening the editor.
                        object : CountDownTimer(timeoutMillis, timeoutMillis / 30) {
                            override fun onFinish() {
                                // Skips opening the editor when the screen is already closing, for
                                // example after cancel.
                                if (isDestroyed || isFinishing) return
                                findViewById<TextView>(R.id.tvProgress).text = getString(R.string.template_txt_synthesis, "100%")
                                openEditor(it)
                            }

                            override fun onTick(millisUntil: Long) {
                                val percent = (((timeoutMillis - millisUntil) * 1f / timeoutMillis) * 100).toInt()
                                findViewById<TextView>(R.id.tvProgress).text = getString(R.string.template_txt_synthesis, "$percent%")
                                Logger.log(TAG, "progress:$percent")
                            }
                        }.start()
                    }
                }
        }
    }

    /**
     * Does nothing for templates without an AI flag or AI number. It sets aiRunning, then hands
     * the engine from AiEngineFactory the first media path. Failure and cancel close the screen
     * only when no download is active; otherwise the download callbacks decide.
     */
    private fun startAiSynthesis(aeTemplateInfo: AETemplateInfo) {
        if (aeTemplateInfo.getAiFlag() == 0 || TextUtils.isEmpty(aeTemplateInfo.getAiNumber())) return
        aiRunning = true
        AiEngineFactory.getEngine()?.run {
            // The first media item must have a non-null path; the !! throws otherwise.
            synthesize(this@TemplateAutoActivity, mediaList?.get(0)?.getMediaPath()!!, aeTemplateInfo.getAiNumber(),
                    object : AiSynthesisListener {
                        override fun onFailed() {
                            aiRunning = false
                            if (isActive && !downloading) {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                finish()
                            }
                        }

                        override fun onCancel() {
                            aiRunning = false
                            if (isActive && !downloading) {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                finish()
                            }
                        }

                        override fun onProgress(value: Int) {
                            if (synthesizing) {
                                findViewById<TextView>(R.id.tvProgress).text = getString(R.string.template_txt_synthesis, "$value%")
                                Logger.log(TAG, "progress2:$value")
                            }
                        }

                        // The result path becomes a new MediaObject tagged with a VideoOb and
                        // appended to mediaList. The template's picture count grows by one, so 3
                        // pictures become 4, while text and video counts stay the same. If the
                        // download is still running, its Finished callback continues; otherwise
                        // the parked download result or this template re-enters prepareTemplate
                        // with isTimeout true.
                        override fun onSuccess(path: String) {
                            if (canceled) return
                            aiRunning = false
                            val aeMedia = MediaObject(path)
                            val videoOb = VideoOb(aeMedia)
                            videoOb.setMacaronPath(path)
                            aeMedia.tag = videoOb
                            mediaList?.add(aeMedia)

                            aeTemplateInfo.setMediaNum(aeTemplateInfo.getPicNum() + 1, aeTemplateInfo.getTextNum(), aeTemplateInfo.getVideoNum())

                            if (!downloading)
                                prepareTemplate(loadedTemplate ?: aeTemplateInfo,true)
                        }
                    })
        }
    }

    /**
     * Without an intent template, the recommendation flow opens the editor with the media and the
     * recommended list. With one, a GlobalEvent wrapping CloseActivityEventBean is posted through
     * c.c().j, and the result carries templateList under extra_media_list and the data path under
     * extra_ae_path. The editor then starts for request code 600. Both paths finish this screen
     * afterwards, which delivers the result to the launcher.
     */
    private fun openEditor(aeTemplateInfo: AETemplateInfo) {
        if (templateInfo == null) {
            AgentEvent.report("intelligent_recommend")
            TemplateEditActivity.startWithTemplate(this, aeTemplateInfo, mediaList, templateList)
        } else {
            c.c().j(GlobalEvent.of(CloseActivityEventBean()))
            val reIntent = Intent()
            val templateInfos = templateList
            reIntent.putParcelableArrayListExtra("extra_media_list", templateInfos)
            reIntent.putExtra("extra_ae_path", aeTemplateInfo.getDataPath())
            setResult(RESULT_OK, reIntent)
            TemplateEditActivity.startForResult(this, aeTemplateInfo, mediaList, aeTemplateInfo.isEnableRepeat, 600)
        }
        finish()
    }

    /**
     * Sends the download-start reports for one template; type-specific events go out only for
     * trend and business templates.
     */
    private fun reportDownload(aeTemplateInfo: AETemplateInfo) {
        MaterialUseEvent.onEvent("template_download", aeTemplateInfo.getSortId(), aeTemplateInfo.getServiceId())
        AgentEvent.report("template_download", true)
        if(aeTemplateInfo.dataType == TemplateModule.DATA_TYPE_TREND) {
            AgentEvent.report("trendtemplate_download")
        }else if(aeTemplateInfo.dataType == TemplateModule.DATA_TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_download")
        }
    }

    /**
     * Mirrors reportDownload for a completed download and is called from Finished before the
     * loaded zip is checked.
     */
    private fun reportDownloadSuccess(aeTemplateInfo: AETemplateInfo) {
        if(aeTemplateInfo.dataType == TemplateModule.DATA_TYPE_TREND) {
            AgentEvent.report("trendtemplate_download_success")
        }else if(aeTemplateInfo.dataType == TemplateModule.DATA_TYPE_BUSINESS) {
            AgentEvent.report("businesstemplate_download_success")
        }
        AgentEvent.report("template_download_success")
    }
}
