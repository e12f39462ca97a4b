/*
 * Runs picture exports through the upload flow of MacaronUploadBase and reports an analytics event
 * for each outcome. The works list holds ExportWorksInfo entries, matched by localPath and number.
 * onDownloaded saves the result for the matching entry. onReset drops the entry and uploads the
 * next one. The isInBackground flag is set by createWorkInfo when it gets no source, and it
 * decides whether the export_success and export_faild events are reported. A single shared
 * instance comes from getOrCreate.
 */
package app.export2

import android.content.Context
import android.text.TextUtils
import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import app.media.FileCheckUtils
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.MacaronEventBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import org.greenrobot.eventbus.EventBus

class MacaronUploadManager : MacaronUploadBase() {
    /**
     * Becomes true only in createWorkInfo with a null sourcePath. onDownloaded, onReset and
     * onTimeout (through resetBackFlag) set it back to false.
     */
    private var isInBackground = false
    val works = ArrayList<ExportWorksInfo>()

    fun resetBackFlag() {
        isInBackground = false
    }

    /**
     * Always false for this manager; StyleSynthesisUploadManager is the only one shown that tracks
     * readiness.
     */
    override fun isReady(): Boolean {
        return false
    }

    override fun onStart() {

    }

    override fun onCancel() {
        if (isInBackground) {
            AgentEvent.report("export_faild")
            AgentEvent.report("macaron_export_faild")
        }
        // The process error event is reported whether or not the export runs in the background.
        AgentEvent.report("macaron_process_errorfaild");
    }

    override fun onTimeout() {
        if (isInBackground) {
            AgentEvent.report("export_faild")
            AgentEvent.report("macaron_export_faild")
        }
        AgentEvent.report("macaron_process_timefaild");
        // A timeout ends the background export, so the next export starts in the foreground state.
        resetBackFlag()
    }

    override fun onDownloaded(localPath: String, filePath: String, number: String, url: String) {
        AgentEvent.report("macaron_process_success")

        if (isInBackground) {
            UiLogger.logDebug("UploadMacBaseUtil", "onDownloadPic:isInBack:")
            AgentEvent.report("macaron_export_success")
            AgentEvent.report("export_success")
        }
        // Cleared after the background events are reported and before the callback runs.
        isInBackground = false
        callback?.onSuccess(localPath)

        UiLogger.logDebug("UploadMacBaseUtil", "onDownloadPic:success: localPath:$localPath")
        // The entry is looked up before handleFailure is called with the same filePath and number.
        // The result is saved only when an entry matches and a context is set.
        val work = findWork(filePath, number)
        handleFailure(filePath, number)
        if (work == null || context == null) {
            return
        }
        UiLogger.logDebug("UploadMacBaseUtil", "Finished:onDownloadPic:listsize:"+works.size+" localPath:$localPath")
        saveExportResult(context!!, localPath, work)
    }

    /**
     * Drains the queue one entry at a time in list order. For example, with works [A, B], a reset
     * for A removes A and then uploads B with the same callback.
     */
    override fun onReset(filePath: String, number: String) {
        isInBackground = false
        val work = findWork(filePath, number)
        if (work != null) {
            works.remove(work)
        }
        if (works.isNotEmpty() && context != null) {
            //继续
            val begin = works[0]
            upload(context!!, begin.localPath, begin.number, callback)
        }
    }

    /**
     * Copies the picture into the camera folder and registers it as an export work.
     * A null source marks an export that still runs in the background.
     */
    fun createWorkInfo(
        context: Context, sourcePath: String?,
        soucePath: String, number: String?
    ): ExportWorksInfo {
        // Stays empty when sourcePath is null or when the gallery save returns null.
        var finallyPath = ""
        // Starts true, so a background work with no copy counts as a successful copy.
        var copySuccess = true
        var isCopyPath = false
        if (sourcePath != null) {
            isCopyPath = true
            val pathDir = FileUtil.getCameraSavePath(context)
            // The name joins "macaron", the current time in milliseconds and the extension from
            // FileUtil.getFileExtension.
            val filePath =
                "macaron" + System.currentTimeMillis() + "" + FileUtil.getFileExtension(sourcePath)
            val targetPath = "$pathDir/$filePath"
            copySuccess = FileUtils2.copyPath(sourcePath, targetPath)
            if (!copySuccess) {
                AgentEvent.report("macaron_export_faild_storage")
            }

            // The gallery save is tried even when the copy failed.
            val imageToGallery = FileCheckUtils.saveImageToGallery(context, targetPath)
            finallyPath = imageToGallery ?: ""
            // If the gallery returned a different path, the camera-folder copy is deleted so only
            // the gallery file remains. If it returned null or the same path, the copy is kept.
            if (!TextUtils.isEmpty(finallyPath) && finallyPath != targetPath) {
                FileUtils2.deletePath(targetPath)
            }
        } else {
            isInBackground = true
        }
        // isCopyPath is true only when a source was given and a copy was attempted.
        val worksInfo = CoreService.getInstance().worksModule
            .createWorkInfo(finallyPath, number, soucePath, isCopyPath)
        worksInfo.isCopySuccess = copySuccess
        CoreService.getInstance().worksModule.saveWorkInfo(worksInfo, true)
        UiLogger.logDebug("UploadMacaronUtil", "exportPath:videoPath:" + worksInfo.videoPath)
        // Posted after saveWorkInfo, so listeners see the stored work.
        EventBus.getDefault().post(GlobalEvent.create(MacaronEventBean()))
        return worksInfo
    }

    /**
     * Does a linear scan and returns the first entry whose localPath and number both match, or
     * null.
     */
    fun findWork(filePath: String, number: String): ExportWorksInfo? {
        if (works.isNotEmpty()) {
            for (w in works) {
                if (w.localPath == filePath && w.number == number) {
                    return w
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Used with the double-checked lock in getOrCreate, so other threads see the created
         * instance.
         */
        @Volatile
        var instance: MacaronUploadManager? = null
        fun getOrCreate(): MacaronUploadManager? {
            if (instance == null) {
                synchronized(MacaronUploadManager::class.java) {
                    if (instance == null) {
                        instance = MacaronUploadManager()
                    }
                }
            }
            return instance
        }
    }
}
