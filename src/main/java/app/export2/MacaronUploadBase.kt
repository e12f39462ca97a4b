/*
 * Runs a picture job in stages: it uploads the picture, creates a server task, polls that task,
 * then downloads the result, and a Handler ticks a simulated progress value to the callback the
 * whole time. upload() calls onStart, sends the file through SpeechTextManager and, on success,
 * hashes it and calls createTask. createTask downloads at once or schedules checkTask, which polls
 * every 3 seconds until the result is ready, the task reports status 5, or isReady() turns true.
 * Subclasses supply the hooks: onReset on every failure path, onDownloaded with the local file,
 * onCancel and onTimeout. The context and callback fields hold the values from the last upload.
 */
package app.export2

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import app.download.OkHttpToolkit
import app.download.OkHttpToolkit.DownloadRequest
import app.download.OkHttpToolkit.SimpleDownloadListener
import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import app.media.MediaFileUtils
import app.media.PathUtils
import app.media.SpeechTextManager
import app.player.callback.ExportCallback
import app.speech.WordTiming
import app.upload.callback.UploadCallback
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.entities.CreateTaskResultInfo
import com.cylerix.core.api.entities.StyleResultInfo
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.MacaronEventBean
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import app.util.DigestUtils
import com.bytedance.sdk.open.tiktok.utils.Md5Utils
import java.io.File
import bolts.Continuation
import bolts.Task

abstract class MacaronUploadBase {
    /**
     * Set only by upload().
     */
    var context: Context? = null
        private set
    /**
     * Set only by upload(). progressRunnable and the subclass hooks report through this field,
     * while createTask, checkTask and downloadFile report failures through their own callback
     * parameter.
     */
    var callback: UploadCallback? = null
        private set
    /**
     * Simulated percentage in bands: 0–27 during the picture upload, 30–87 while the task runs,
     * 90–99 during the download, and back to 0 on failure or after the download.
     */
    var progress = 0
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so progress ticks
     * and the timeout run there even when polling goes on in the Bolts background executor.
     */
    val handler = Handler()

    /**
     * Sent unchanged to createTask2 with each task request; only subclasses set it.
     */
    var uploading = false

    /**
     * Consulted only when a poll finds the task still waiting; returning true stops polling.
     */
    abstract fun isReady(): Boolean
    abstract fun onDownloaded(localPath:String, filePath: String,number:String, url: String)
    /**
     * Called on every failure path, and also when polling stops because isReady() is true.
     */
    abstract fun onReset(filePath: String, number: String)

    abstract fun onCancel()
    abstract fun onTimeout()
    abstract fun onStart()

    /**
     * onStart runs first, so subclass state is in place before any poll can consult isReady().
     */
    fun upload(context: Context, filePath: String, number: String, callback: UploadCallback?){

        onStart()

        this.context = context
        this.callback = callback
        progress = 0
        UiLogger.logDebug("UploadMacBaseUtil", "s3:uplaodPic")
        handler.post(progressRunnable)
        // Only the picture upload's success or failure cancels this, so the 30-second limit covers
        // that stage alone.
        handler.postDelayed(timeoutRunnable, 30000L)
        // The current time in milliseconds serves as the upload id.
        SpeechTextManager.uploadPicture(context, System.currentTimeMillis().toString(), filePath, object : ExportCallback {
            override fun onExportFinished(id: String, path: String, type: Int, ext: Int, wordTimings: MutableList<WordTiming>, duration: Long) {
            }

            override fun onSuccess(url: String) {
                UiLogger.logDebug("UploadMacBaseUtil", "s3:onSuccess")
                handler.removeCallbacks(timeoutRunnable)
                // Jumping to 30 and reposting the runnable at once moves the ticks into the 30–87
                // band without waiting for the next second.
                progress = 30
                handler.removeCallbacks(progressRunnable)
                handler.post(progressRunnable)
                // Reads the whole file into memory to hash it; the digest goes with the uploaded
                // URL into the task request.
                val md5 = DigestUtils.md5Hex(File(filePath).readBytes())
                createTask(context, filePath, url, md5, number, callback)
            }

            override fun onCancelled() {
            }

            override fun onFailed(id: Int, path: String, name: String) {
                UiLogger.logDebug("UploadMacBaseUtil", "s3:onExportErr")
                handler.removeCallbacks(timeoutRunnable)
                handler.removeCallbacks(progressRunnable)
                progress = 0
                onReset(filePath, number)
                callback?.onFailed()
            }

            override fun onProgressUpdate(path: String,progress: Int) {
            }
        })
    }

    /**
     * Last stage: progress is set to 90, so the ticks reach 93, 96 and 99 and stop. The result is
     * saved into the download directory.
     */
    fun downloadFile(context: Context, filePath: String, url: String, number: String, callback: UploadCallback?){
        progress = 90
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
        val extension = FileUtil.getFileExtension(url)
        val hexDigest = Md5Utils.hexDigest(filePath)

        // The name joins hexDigest of filePath, number and the URL's extension, so the same
        // picture and number always map to the same target file.
        val dst = PathUtils.getDownloadDir()+"/"+hexDigest+number+extension
        val request = DownloadRequest<Void>()
        // The result URL also serves as the download task id.
        request.taskId = url
        request.url = url
        request.target = File(dst)
        request.size = url.hashCode().toLong()
        OkHttpToolkit.download<Void>(request, object : SimpleDownloadListener<Void>() {
            override fun onFinished(downloadRequest: DownloadRequest<Void>?, success: Boolean, error: Throwable?, byIngnore: Boolean) {
                if(success){
                    val localPath = downloadRequest?.target?.absolutePath
                    progress = 0
                    handler.removeCallbacks(progressRunnable)

                    if (localPath != null) {
                        onDownloaded(localPath, filePath, number, url)
                    }
                }else{
                    handler.removeCallbacks(progressRunnable)
                    progress = 0
                    onReset(filePath, number)
                    callback?.onFailed()
                }
            }

            override fun onProgress(downloadRequest: DownloadRequest<Void>?, totalSize: Long, downloadedSize: Long, speed: Long) {
            }
        })
    }

    /**
     * Requests a server task for the uploaded URL and MD5, then acts on the code. Code 0 with a
     * ready result downloads now, code 0 with a task id polls, -5010 reports the wealth limit, and
     * any other case fails.
     */
    fun createTask(context: Context, filePath: String, url: String?, md5: String, number: String, callback: UploadCallback?){
        UiLogger.logDebug("UploadMacBaseUtil", "createTask:filePath:$filePath")
        ConfigService.getInstance().toolsModule.createTask2(url, md5, 1, number, uploading, object : ApiCallback<CreateTaskResultInfo>(null) {
            override fun onResult(code: Int, data: CreateTaskResultInfo?) {
                if (code == 0) {
                    UiLogger.logDebug("UploadMacBaseUtil", "createTask:onSuccess")
                    // Ready means waitCount is 0 and resultUrl is not empty. For example,
                    // waitCount 2 with taskId 17 falls through to the polling branch.
                    if (data != null && data.waitCount == 0L && !TextUtils.isEmpty(data.resultUrl)) {
                        UiLogger.logDebug("UploadMacBaseUtil", "createTask:download")
                        downloadFile(context, filePath, data.resultUrl, number, callback)
                    } else if (data != null && data.taskId != 0L) {
                        // poll the task status after 3 seconds
                        Task.delay(3000L).continueWith(Continuation<Void, Any?> {
                            // Runs on the Bolts background executor, not on the Handler's thread.
                            checkTask(context, filePath, data?.taskId, number, callback)
                            null
                        }, Task.BACKGROUND_EXECUTOR)
                    } else {
                        UiLogger.logDebug("UploadMacBaseUtil", "createTask:fail")
                        progress = 0
                        onReset(filePath, number)
                        callback?.onFailed()
                    }
                } else if (code == -5010) { // user wealth limit reached
                    UiLogger.logDebug("UploadMacBaseUtil", "createTask:USER_WEALTH_LIMIT")
                    progress = 0
                    onReset(filePath, number)
                    callback?.onWealthLimit()
                } else if (code != 0) {
                    UiLogger.logDebug("UploadMacBaseUtil", "createTask:fail")
                    progress = 0
                    onReset(filePath, number)
                    callback?.onFailed()
                }
            }
        })
    }

    /**
     * taskId must not be null, because the !! below throws otherwise.
     */
    fun checkTask(context: Context, filePath: String, taskId: Long?, number: String, callback: UploadCallback?){
        UiLogger.logDebug("UploadMacBaseUtil", "checkTask:taskId:$taskId number:$number")
        ConfigService.getInstance().toolsModule.checkTaskStatus(taskId!!, object : ApiCallback<StyleResultInfo?>(null) {

            override fun onResult(code: Int, data: StyleResultInfo?) {
                if (code == 0) {
                    UiLogger.logDebug("UploadMacBaseUtil", "checkTask:success:wait_count:" + data?.waitCount + " ")
                    // Status 5 calls onCancel before the usual reset and failure report.
                    if (data?.taskStatus == 5) {
                        onCancel()
                        progress = 0
                        onReset(filePath, number)
                        callback?.onFailed()
                    } else  if (data != null && data.waitCount == 0L && !TextUtils.isEmpty(data.resultUrl)) {
                        UiLogger.logDebug("UploadMacBaseUtil", "checkTask:download")
                        downloadFile(context, filePath, data.resultUrl, number, callback)
                    } else {
                        // When isReady() is already true, polling ends with only onReset and no
                        // callback.
                        if (isReady()) {
                            progress = 0
                            onReset(filePath, number)
                        } else {
                            // poll again after 3 seconds
                            Task.delay(3000L).continueWith(Continuation<Void, Any?> {
                                checkTask(context, filePath, taskId, number, callback)
                                null
                            }, Task.BACKGROUND_EXECUTOR)
                        }
                    }
                } else if (code != 0) {
                    UiLogger.logDebug("UploadMacBaseUtil", "checkTask:fail")
                    progress = 0
                    onReset(filePath, number)
                    callback?.onFailed()
                }
            }
        })
    }

    // Advances the fake progress by 3 every second, staying below 30, 90 and 100 per stage
    private val progressRunnable =  object : Runnable{
        // Example: from 0 the ticks give 3, 6 … 27 and then stop, since 30 is not below 30; from
        // 90 they give 93, 96, 99 and stop.
        override fun run() {
            if(progress < 30){
                if(progress+3<30){
                    progress+=3
                    callback?.onProgress(progress)
                    scheduleProgress()
                }
            }else if(progress < 90){
                if(progress+3<90){
                    progress+=3
                    callback?.onProgress(progress)
                    scheduleProgress()
                }
            }else if(progress < 100){
                if(progress+3<100){
                    progress+=3
                    callback?.onProgress(progress)
                    scheduleProgress()
                }
            }
        }
    }

    /**
     * upload() posts this after 30 seconds; all handling is left to the subclass's onTimeout.
     */
    val timeoutRunnable =  object : Runnable{
        override fun run() {
            UiLogger.logDebug("UploadMacBaseUtil", "timeOutRunnable")
            onTimeout()
        }
    }

    /**
     * Each tick reschedules itself only while its band has room, so the chain ends by itself at
     * the top of the band.
     */
    fun scheduleProgress() {
        handler.postDelayed(progressRunnable, 1000L)
    }

    /**
     * Copies the result into the camera save folder as macaron plus millis plus extension. It
     * registers that copy in the gallery, stores the returned path as info.videoPath, then saves
     * the work and posts a MacaronEventBean.
     */
    fun saveExportResult(context: Context?, data: String?, info: ExportWorksInfo): ExportWorksInfo {
        var originPath = ""
        if (data != null) {
            var originSaveDir = FileUtil.getCameraSavePath(context)
            val originName = "macaron" + System.currentTimeMillis() + FileUtil.getFileExtension(data)
            val originDstPath = "$originSaveDir/$originName"
            FileUtils2.copyPath(data, originDstPath)
            originPath = MediaFileUtils.saveImageToGallery(context, originDstPath)
            // When the gallery returns a different, non-empty path, the intermediate copy is
            // deleted; otherwise the copy stays, because it is the saved file.
            if(!TextUtils.isEmpty(originPath) && originPath != originDstPath){
                FileUtils2.deletePath(originDstPath)
            }
        }
        info.videoPath = originPath
        // The work is saved and the event is posted even when data is null.
        CoreService.getInstance().worksModule.saveWorkInfo(info, true)
        org.greenrobot.eventbus.EventBus.getDefault().post(GlobalEvent.create(MacaronEventBean()))
        return info
    }

    /**
     * Resets state without notifying any callback.
     */
    fun handleFailure(filePath: String, number: String){
        progress = 0
        onReset(filePath, number)
    }

}
