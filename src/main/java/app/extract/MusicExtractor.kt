/*
 * Runs a timed audio extraction behind a non-cancelable progress dialog: it cuts the trimmed range
 * of a media file into an mp3, fills a fake progress bar from a countdown, and shows an
 * interstitial ad to non-VIP users. start() stores the inputs and calls showProgressDialog, which
 * shows the dialog and then starts extraction, countdown and ad load together. The shared flags
 * finished, adSkipped and timeUp gate delivery to the callback, which the success path, the
 * countdown's end, the ad's close and finishExtract each check. Cancel nulls the callback so later
 * completions deliver nothing.
 */
package app.extract

import android.app.Dialog
import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.R
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.codec.ExtractMp3Handler
import com.cylerix.core.dao.model.ExtractMusicInfo
import com.cylerix.core.listener.CommonSampleListener
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.model.ImageItem
import com.cylerix.view.CircularProgressView
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.IGGAds
import com.syvitia.android.ad.model.IGoogleAdmob
import com.syvitia.android.ad.view.AdSelfRewarded
import com.syvitia.android.ad.view.AdSelfRewardedInterstitial
import com.syvitia.imageshow.ImageShow
import app.codes.ServiceCodes
import app.dialog.Dialogs
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.media.PathUtils
import app.model.info.TrackInfo
import app.permission.DateUtils
import app.ui2.ImageDefaults
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat

// 从视频中截取的音乐

/**
 * 提取音乐进度对话框，封装提取逻辑
 */
class MusicExtractor(private val context: Context) {
    /**
     * Source of the media path and trim bounds; when null, the extraction runnable returns without
     * starting any work.
     */
    private var mediaObject // 音频参数信息
            : MediaObject? = null
    private var dialog: Dialog? = null
    /**
     * Cleared by the cancel button; saveExtractedMusic and every delivery path then skip the
     * result.
     */
    private var callback: ExtractCallback? = null
    /**
     * Set by a successful extraction or by finishExtract; one of the gates for delivering the
     * result.
     */
    private var finished = false // 是否完成提取
    /**
     * Becomes true when no ad will show, the ad fails or the ad closes; a successful load resets
     * it to false.
     */
    private var adSkipped = false // 广告是否跳过

    private var progressView: CircularProgressView? = null
    private var tipView: TextView? = null
    private var cancelButton: TextView? = null
    private var timer: CountDownTimer? = null
    private var imageView: ImageView? = null

    private var imageItem: ImageItem? = null
    private var mediaPath: String? = null // 提取出的音频路径
    private var trackInfo: TrackInfo? = null
    /**
     * Set only when the countdown reaches onFinish.
     */
    private var timeUp = false
    /**
     * Chooses between building a TrackInfo for the callback and storing an ExtractMusicInfo
     * record, and exempts the run from the free-count change on cancel.
     */
    private var isVideo = false

    private var extractHandler: ExtractMp3Handler? = null
    /**
     * Passed to CountDownTimer as milliseconds, so 3600 gives 3.6 s, or 3.3 s for VIP users.
     */
    private var durationSeconds = 3600
    /**
     * 获取文件大小
     */
    private fun getFileSizeText(file: File): String {
        // Reads the size through FileInputStream.available(); a missing file only logs and yields
        // "0.00MB". Example: 3145728 bytes becomes "3.00MB".
        var size: Long = 0
        if (file.exists()) {
            val fis = FileInputStream(file)
            size = fis.available().toLong()
            fis.close()
        } else {
            Log.e("获取文件大小", "文件不存在!")
        }
        val df = DecimalFormat("0.00") // 构造方法的字符格式这里如果小数不足2位,会以0补足.
        return df.format(size / (1024 * 1024.toDouble())) + "MB"
    }
    /**
     * Numbers names by today's saved count plus one, zero-padded below 10: with 3 saved today the
     * suffix is "-04", with 12 it is "-13".
     */
    private fun buildDefaultName() : String {
        val musicModule = CoreService.getInstance().musicModule
        val num = musicModule.getExtractMusicCountByDay(DateUtils.getTodayDate()) + 1

        // 默认命名规则 日期-序号
        val size = StringBuilder((if (num < 10) "0$num" else num).toString())
        return context.resources.getString(R.string.extract_txt_extract4, DateUtils.getTodayDate() + "-" + size.toString())
    }

    /**
     * Returns early only when a dialog exists but is hidden; a null dialog makes the !! throw,
     * which the catch absorbs.
     */
    fun dismissDialog() {
        if (dialog != null && !dialog!!.isShowing) return
        try {
            dialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    val isDialogShowing: Boolean
        get() = if (dialog != null && dialog!!.isShowing) {
            true
        } else {
            false
        }

    /**
     * VIP users and an uninitialized ad SDK mark the ad as skipped at once, so delivery does not
     * wait on it.
     */
    private fun showInterstitialAd() {
        val isCanAd = !CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)
        if (isCanAd) {
            val iggAds = IGGAds.getIGGAds()
            if (!iggAds.isInited) {
                adSkipped = true
                return
            }
            AdUtils.getInstance().loadInterstitialAd(context, ServiceCodes.getPrimaryCode(), object: IGoogleAdmob {
                override fun onAdmobPreLoaded(p0: Int, p1: String?, p2: Int) {}
                override fun loadAdFail(i: Int, p1: Int, ii: Int) {adSkipped = true}

                override fun loadAdSuccess(i: Int, p1: Int) {
                    // The loaded ad is shown only while the progress dialog is still visible.
                    adSkipped = false; if (isDialogShowing) AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456")
                }
                override fun onShowAd(i: Int, p1: Int) {}
                override fun onClickedAd(i: Int, p1: Int){}
                // Closing the ad after extraction has finished delivers the result right away,
                // without waiting for the countdown.
                override fun close(i: Int, p1: Int){ adSkipped = true
                    if (finished) {timer?.cancel(); callback?.onExtracted(mediaPath, trackInfo); dismissDialog()}
                }
                override fun initAdFail(i: Int, p1: Int, ii: Int) { adSkipped = true}
                override fun closeRewarded(rewarded: AdSelfRewarded?, p1: Boolean) {}
                override fun closeRewardedInterstitial(interstitial: AdSelfRewardedInterstitial?, p1: Boolean) {}
                override fun onNativeAdOpen(p0: Int) {}
                override fun onUserEarnedReward(p0: Int, p1: Int, p2: Int) {}
            })
        }
        else adSkipped = true
    }

    /**
     * Saves nothing when the run was cancelled or the output file is missing.
     */
    private fun saveExtractedMusic(strTempFileName: String, name: String) {
        if (callback == null) return
        val file = File(strTempFileName)
        val exists = file.exists()
        if (!exists) return
        var times: String? = null
        var fileSize: String? = ""

        try {
            val retr = MediaMetadataRetriever()
            // An unreadable file throws here; the catch routes to finishExtract, so trackInfo may
            // still be null when delivered.
            retr.setDataSource(strTempFileName) // 这里是异常发生的地方
            times = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) //使用setDataSource设置好相应的本地视音频源之后
            retr.release()
            fileSize = getFileSizeText(file)
        } catch (e: Exception) {
            finishExtract()
            return
        }
        // For video sources the duration goes into sortOrder, the name into album, the source
        // image path into artist and the output path into fileName.
        if (isVideo) {
            trackInfo = TrackInfo()
            trackInfo!!.sortOrder = times?.toInt()
            trackInfo!!.album = name //获取音频提取的出来的名称的名称
            trackInfo!!.artist = imageItem?.image?.dataPath
            trackInfo!!.fileName = strTempFileName
        } else {
            val extractMusicInfo = ExtractMusicInfo()
            extractMusicInfo.musicAddTime = System.currentTimeMillis()
            extractMusicInfo.musicAddTimeDay = DateUtils.getTodayDate()
            extractMusicInfo.musicArt = name //提取的音乐的名称的名称
            extractMusicInfo.musicTitle = name //提取的音乐的名称的名称
            extractMusicInfo.musicPath = strTempFileName //提取的音乐的名称的地址
            extractMusicInfo.musicTimes = times?.toInt() //提取出来的音乐时长
            extractMusicInfo.musicSize = fileSize //提取出来的音乐的文件大小
            // Storing the record raises today's count, so the next buildDefaultName produces the
            // next number.
            CoreService.getInstance().musicModule.addExtractMusic(extractMusicInfo)
        }
    }

    private fun showProgressDialog() {
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.layout_loading_extract_tip, null)
        progressView = contentView.findViewById<View>(R.id.cpSuspend) as CircularProgressView
        tipView = contentView.findViewById<View>(R.id.tvWaitMsg) as TextView
        cancelButton = contentView.findViewById<View>(R.id.btnCancel) as TextView
        imageView = contentView.findViewById<View>(R.id.rivImg) as ImageView

        ImageShow.getInstance().loadFileResized(context, imageItem?.image?.dataPath, imageView, ImageDefaults.createDefaultDrawable(context), DisplayUtil.dpToPx(47f), DisplayUtil.dpToPx(94f), DisplayUtil.dpToPx(94f))
        val animation = AnimationUtils.loadAnimation(context, R.anim.extract_rotate_anim)
        val lin = LinearInterpolator()
        animation.setInterpolator(lin)
        // The thumbnail keeps rotating at a constant rate because of the linear interpolator.
        imageView?.animation = animation
        imageView?.startAnimation(animation)
        // Cancel stops the handler, deletes any output, stops the timer and drops the callback
        // before closing the dialog.
        cancelButton?.setOnClickListener {
            AgentEvent.report("extract_cancel")
            val accountModule = CoreService.getInstance().accountModule
            val hasPrivilege = accountModule.hasVipPrivilege()
            if (!hasPrivilege && !isVideo) {
                // For non-VIP audio runs the free count is raised and then clamped to 1: a stored
                // 0 becomes 1, a stored 1 stays 1.
                var extractCount: Int = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
                ++extractCount
                if (extractCount > 1) extractCount = 1
                ConfigMng.getInstance().putInt2("key_free_extract_count", extractCount)
                ConfigMng.getInstance().commit()
            }
            if (extractHandler != null) extractHandler!!.cancel()
            try {
                // mediaPath is set only on success; before that File(null) throws and the catch
                // absorbs it.
                FileUtils2.deleteFileOrDir(File(mediaPath))
            } catch (e: Exception) {
            }
            timer?.cancel()
            timer = null
            callback = null
            dismissDialog()
        }
        dialog = Dialogs.createViewCancelable(context, contentView, false)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        val params = window?.attributes
        val edgeWidth = 45f
        // The dialog is centered and sized to the screen width minus 45 dp.
        val maxWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(edgeWidth)
        params?.width = maxWidth
        params?.gravity = Gravity.CENTER
        dialog?.show()
        // Extraction, countdown and ad load start together only after the dialog is shown, since
        // the ad shows only while the dialog is visible.
        startExtraction()
        startCountdown()
        showInterstitialAd()
    }

    /**
     * Entry point: the arguments must be set before showProgressDialog, because everything it
     * starts reads these fields.
     */
    fun start(imageItem: ImageItem?, mediaObject: MediaObject?, callback: ExtractCallback?, isVideo: Boolean) {
        this.imageItem = imageItem
        this.mediaObject = mediaObject
        this.callback = callback
        this.isVideo = isVideo
        showProgressDialog()
    }

    private fun startCountdown() {
        if(CoreService.getInstance().accountModule.hasVipPrivilege()) {
            durationSeconds = 3300
        }
        var progress = 0.0
        // Ticks every 100 ms, adding 3.7 each time: the 27th tick reaches 99.9, shown as 99, the
        // cap for the rest of the run.
        timer = object : CountDownTimer(durationSeconds.toLong(), 100) {
            // 倒计时间隔100毫秒
            override fun onFinish() {
                // The countdown's end delivers only when extraction has finished and the ad is
                // done; otherwise the later of those events delivers.
                timeUp = true
                if (finished && adSkipped) {
                    callback?.onExtracted(mediaPath, trackInfo)
                    dismissDialog()
                }
            }
            override fun onTick(millisUntilFinished: Long) {
                progress += 3.7
                if (progressView != null) progressView!!.setProgress(if (progress.toInt() > 99) 99 else progress.toInt())
                if (tipView != null) tipView!!.text = context.resources.getString(R.string.extract_txt_extract1) + (if (progress.toInt() > 99) 99 else progress.toInt()) + "%..."
            }
        }.start()
    }

    private fun startExtraction() {
        AgentEvent.report("extract_extracting")
        tipView?.text = context.resources.getString(R.string.extract_txt_extract1) + "0%..."
        ThreadPoolUtils.execute(Runnable {
            if (mediaObject == null) { return@Runnable }
            // Trim values are multiplied by 1000, so 2.5 becomes 2500f before being passed to
            // extractMp3 as a Long.
            val start = mediaObject!!.trimStartValue!! * 1000f
            val end = mediaObject!!.trimEndValue!! * 1000f
            val title = buildDefaultName()
            // A var because doInBackground replaces it with the path that extractMp3 returns.
            var strTempFilePath = PathUtils.getExtractDir() + "/" + title + ".mp3"

            val handlers = object : CommonSampleListener() {
                override fun onProgress(progress: Float) {
                    super.onProgress(progress)
                }
                override fun onSuccess() {
                    // Existence and cancellation are checked again because onPostExecute also
                    // routes a cancelled run here. A missing file only reports failure; a cancelled
                    // run also deletes its output.
                    if (FileUtils2.pathExists(strTempFilePath) && (extractHandler == null || !extractHandler!!.isCancelled())) {
                        // 提取成功
                        mediaPath = strTempFilePath
                        AgentEvent.report("extract_success")
                        AgentEvent.report("audio_use", true)
                        saveExtractedMusic(strTempFilePath, title)
                        // Guards against a second delivery from this path; if the ad or the
                        // countdown is still pending, ad close or onFinish delivers later.
                        if (finished) return
                        finished = true
                        if (adSkipped && timeUp) {
                            if (callback != null && !TextUtils.isEmpty(mediaPath)) {
                                callback!!.onExtracted(mediaPath, trackInfo)
                            }
                            dismissDialog()
                        }
                    } else {
                        // Output is deleted only for a cancelled run; a missing file without
                        // cancellation is only reported.
                        if (extractHandler != null && extractHandler!!.isCancelled()) FileUtils2.deleteFileOrDir(File(strTempFilePath))
                        AgentEvent.report("extract_faild")
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    AgentEvent.report("extract_faild")
                    // After an error, finishExtract may deliver a null path.
                    finishExtract()
                }
            }

            // 提取音频的具体函数
            ThreadPoolUtils.execute(object : ThreadPoolUtils.ThreadPoolRunnable() {
                override fun doInBackground() {
                    // Stored in the field before extraction starts so the cancel button can stop
                    // it.
                    extractHandler = ExtractMp3Handler()
                    // A null return from extractMp3 makes the !! throw in the background thread.
                    strTempFilePath = if (extractHandler != null) {
                        extractHandler!!.extractMp3(mediaObject!!.mediaPath!!, strTempFilePath, start.toLong(), end.toLong())
                    } else {
                        null
                    }!!
                }
                override fun onPostExecute() {
                    super.onPostExecute()
                    // A non-empty path or a cancelled handler goes to onSuccess, which checks
                    // again; anything else becomes error -1.
                    if (!TextUtils.isEmpty(strTempFilePath) || extractHandler != null && extractHandler!!.isCancelled()) {
                        handlers.onSuccess()
                    } else {
                        handlers.onError(-1, "")
                    }
                }
            })
        })
    }

    /**
     * Delivers at once when the ad is already done, ignoring the countdown; otherwise the ad's
     * close delivers.
     */
    private fun finishExtract() {
        finished = true
        if (adSkipped) {
            timer?.cancel()
            callback?.onExtracted(mediaPath, trackInfo)
            dismissDialog()
        }
    }

    /**
     * path is null when extraction failed; trackInfo is set only for video sources.
     */
    interface ExtractCallback {
        fun onExtracted(path: String?, trackInfo: TrackInfo?)
    }

    /**
     * Returns the context given to the constructor.
     */
    fun getContext_(): Context {
        return context
    }
}
