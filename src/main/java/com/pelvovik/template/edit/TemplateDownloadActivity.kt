/*
 * Receives a template and a media list through its intent, makes sure the template's data is on
 * local storage, and hands both back to the caller as the activity result. onCreate checks the
 * extras and calls openTemplate. openTemplate uses a locally prepared copy when the zip already
 * exists, reports usage events, and calls downloadTemplate. downloadTemplate either returns the
 * result at once, when the template has a data path or its zipFile exists, or downloads the zip,
 * prepares it and calls itself again with the prepared info. Users without VIP see a loading ad
 * meanwhile, and failures end the activity after a toast.
 */
package com.pelvovik.template.edit

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import app.download.OkHttpToolkit
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.permission.AnimatorUtils
import app.permission.MessageUtils
import app.welrarel.TemplateView2
import app.welrarel.impl.TemplatePresenter
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.MaterialUseEvent
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.template.TemplateModule
import com.cylerix.function.template.TemplateDetailActivity
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.model.bean.TypeBean
import com.cylerix.view.ad.LoadingADHelper
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.pelvovik.R
import kotlinx.android.synthetic.main.activity_template_auto.*
import java.io.File

class TemplateDownloadActivity : BaseActivity<TemplateView2>(), TemplateView2.TemplateViewCallback {

    /**
     * Set from the "extra_ae_info" extra in onCreate, which finishes before openTemplate if it is
     * null.
     */
    var templateInfo: AETemplateInfo? = null
    /**
     * Media passed in by the caller and returned unchanged under "extra_media_list" in the result
     * intent.
     */
    var mediaList: ArrayList<MediaObject> = ArrayList()

    /**
     * Any code reported here ends the activity after a toast showing the message MessageUtils
     * gives for that code.
     */
    override fun onCategoryChanged(code: Int) {
        showToast(MessageUtils.getErrorMessage(code))
        finish()
    }

    /**
     * The listing, paging, banner, type and payment callbacks below have empty bodies; this screen
     * only reacts to onCategoryChanged.
     */
    override fun onTemplatesAppended(loadTemplateCacheList: List<AETemplateInfo>) {

    }

    override fun onBannersLoaded(resultList: ArrayList<BannerEntities.Entities>) {

    }

    override fun onTemplatesLoaded(list: List<AETemplateInfo>) {

    }

    override fun onTemplatesPaged(
        list: List<AETemplateInfo>,
        cache: Boolean,
        preLoadCacheList: Boolean,
        removeList: ArrayList<AETemplateInfo>,
        used: Int
    ) {

    }

    override fun onTypesLoaded(list: List<TypeBean>) {

    }

    override fun onRefreshed() {

    }

    override fun showPayItems(payItemInfos: List<PayItemInfo>) {

    }

    override fun onPageError(code: Int) {

    }

    override fun onWealthLoaded() {
    }

    override fun onPayResult(result: Int, payType: Int) {
    }

    override fun createPresenter(): TemplateView2 {
        return TemplatePresenter(this)
    }

    /**
     * The fade transition follows every finish call, including the early exits in onCreate and in
     * the download callbacks.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_auto)

        // Both extras are required: a missing template, or a missing or empty media list, ends the
        // activity before any ad or download starts.
        templateInfo = intent.getParcelableExtra("extra_ae_info")
        // A missing extra becomes an empty list, so the check below covers both the missing and
        // the empty case.
        mediaList = intent.getParcelableArrayListExtra<MediaObject>("extra_media_list") ?: ArrayList()
        if (templateInfo == null || mediaList.isEmpty()) {
            finish()
            return
        }

        showLoadingAd()
        tvCancel.visibility = View.VISIBLE
        tvCancel.setOnClickListener {
            AgentEvent.report("intelligent_synthesis_cancel")
            finish()
        }

        tvProgress.text = getString(R.string.template_txt_analysis)
        // The !! holds because the null case returned above.
        openTemplate(templateInfo!!)
    }

    /**
     * Accounts where hasVipPrivilegeWithOption(false) is true get no ad, and loadingView keeps its
     * layout position.
     */
    fun showLoadingAd() {
        val coreService = CoreService.getInstance()
        if (coreService.accountModule.hasVipPrivilegeWithOption(false)) {
            return
        }

        (loadingView.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // Example: on a 1920 px tall screen where dpToPx(80f) is 240, the top margin is 1920 /
            // 3 - 240 = 400 px.
            topMargin = DisplayUtil.getScreenHeight() / 3 - DisplayUtil.dpToPx(80f)
        }

        // rl_ad fades from alpha 0 to 1 over 400 ms, and then the native ad is requested into it.
        AnimatorUtils.fadeIn(findViewById<View>(R.id.rl_ad), 400L, null, 0f, 1f)
        LoadingADHelper.showNativeAD(this, rl_ad, R.layout.view_custom_native_template_download,
            object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(adId: Int, platform: Int) {
                    super.loadAdSuccess(adId, platform)
                    showLoadingAd()
                }
            })
    }

    private fun openTemplate(info: AETemplateInfo) {
        // The try covers getZipPath and prepareLocalTemplate; any exception from them shows
        // "Template error" and ends the activity before any event is reported.
        val templateInfo = try {
            var templateInfo: AETemplateInfo? = null
            TemplateDetailActivity.getZipPath(info).let {
                // When the zip is already on disk, prepareLocalTemplate builds the info from it;
                // otherwise the incoming info is used as is, and downloadTemplate fetches it.
                if (FileUtils2.pathExists(it)) {
                    templateInfo = TemplateDetailActivity.prepareLocalTemplate(it, info)
                } else {
                    templateInfo = info
                }
            }
            templateInfo!!
        } catch (e: Exception) {
            showToast("Template error")
            finish()
            return
        }

        // Usage events are sent once per open, before the download decision; the type-specific
        // event goes only to TYPE_MEDIA or TYPE_SORT templates.
        MaterialUseEvent.onEvent("template_usenow", templateInfo.sortId, templateInfo.serviceId)
        if (templateInfo.dataType == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_usenow")
        } else if (templateInfo.dataType == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_usenow")
        }

        AgentEvent.report("create", true)
        AgentEvent.report("template_usenow")

        downloadTemplate(templateInfo)
    }

    private fun downloadTemplate(info: AETemplateInfo?) {
        if (info == null) {
            showToast("Template error")
            finish()
            return
        }

        // The presenter is told on every call, so after a download it hears of the template a
        // second time, with the prepared info.
        getPresenter().onTemplateApplied(info)

        // The program's template is ready once its zip is on disk (prepareLocalTemplate notes it).
        if (info.dataPath.isNullOrEmpty() && !FileUtils2.pathExists(info.zipFile)) {
            // With no network a tip is shown, no download starts, and the activity stays open.
            if (CoreUtils.getNetworkType(this) == 0) {
                showToast(getString(R.string.index_txt_tips18))
                return
            }
            reportDownloadStart(info)
            val pZipPath = TemplateDetailActivity.getZipPath(info)
            // The screen stays on during the download; the flag is cleared on cancel and on a
            // failure while a network is present.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The task is keyed by its URL, so the same URL always maps to the same download.
            val request = OkHttpToolkit.DownloadRequest<Void?>()
            request.url = info.url
            request.target = File(pZipPath)
            request.taskId = info.url
            request.size = info.url.hashCode().toLong()
            // Progress starts at 0%, and onProgress updates the same text.
            tvProgress.text = getString(R.string.template_txt_synthesis, "0%")
            // The listener is called on the download thread; the screen is updated on the main one.
            OkHttpToolkit.download(request, object : OkHttpToolkit.SimpleDownloadListener<Void?>() {
                override fun onFinished(request: OkHttpToolkit.DownloadRequest<Void?>, success: Boolean, e: Throwable?, isCanceled: Boolean) = runOnUiThread {
                    if (success) {
                        reportDownloadSuccess(info)
                        // The success event is reported even when the activity is no longer alive;
                        // only the preparation and the second call are skipped.
                        if (!alive) {
                            return@runOnUiThread
                        }

                        // The zip path is computed again. If the file is missing after a
                        // successful download, the activity finishes without a toast.
                        val zipFile = File(TemplateDetailActivity.getZipPath(info))
                        if (zipFile.exists()) {
                            val templateInfo = TemplateDetailActivity.prepareLocalTemplate(zipFile.absolutePath, info)
                            if (alive) {
                                // If the prepared info still has no data path and no zipFile on
                                // disk, this call starts another download.
                                downloadTemplate(templateInfo)
                            }
                        } else {
                            finish()
                        }
                    } else if (isCanceled) {
                        if (alive) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            finish()
                        }
                    } else if (CoreUtils.getNetworkType(this@TemplateDownloadActivity) == 0) {
                        // Without a network the tip is shown and the screen finishes without checking alive.
                        showToast(getString(R.string.index_txt_tips18))
                        finish()
                    } else if (alive) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        showToast(getString(R.string.index_txt_error5))
                        finish()
                    }
                }

                override fun onProgress(request: OkHttpToolkit.DownloadRequest<Void?>, total: Long, resumeSize: Long, done: Long) = runOnUiThread {
                    // Example: done = 512000 and total = 2048000 give 512000 * 100 / 2048000 = 25,
                    // shown as "25%". The multiplication is done in Long before the division, so
                    // the result is a whole percent.
                    tvProgress.text = getString(R.string.template_txt_synthesis, "${(done * 100 / total).toInt()}%")
                }
            })

        } else {
            // Result branch: the caller gets the media list and template info under the same keys
            // used for input, plus the data path under "extra_ae_path".
            AgentEvent.report("intelligent_recommend")
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("extra_media_list", mediaList)
            resultIntent.putExtra("extra_ae_path", info.dataPath)
            resultIntent.putExtra("extra_ae_info", info)
            setResult(RESULT_OK, resultIntent)
            finish()
        }

    }

    /**
     * Called once per download start, just before the request is built.
     */
    private fun reportDownloadStart(info: AETemplateInfo) {
        MaterialUseEvent.onEvent("template_download", info.sortId, info.serviceId)
        AgentEvent.report("template_download", true)
        if (info.dataType == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_download")
        } else if (info.dataType == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_download")
        }
    }

    /**
     * Called on every successful download, before the alive check.
     */
    private fun reportDownloadSuccess(info: AETemplateInfo) {
        if (info.dataType == TemplateModule.TYPE_MEDIA) {
            AgentEvent.report("trendtemplate_download_success")
        } else if (info.dataType == TemplateModule.TYPE_SORT) {
            AgentEvent.report("businesstemplate_download_success")
        }
        AgentEvent.report("template_download_success")
    }
}
