/*
 * Processes a queue of ExportWorksInfo entries in works one after another, with no callback. Every
 * outcome reports the export events, with no background flag. onReset removes the finished entry
 * and uploads the next. onTimeout uploads the head entry again while retryCount stays under 3.
 * onDownloaded saves the result for the matching entry.
 */
package app.export2

import app.editor.log.UiLogger
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo

class WorkListUploadManager : MacaronUploadBase() {
    val works = ArrayList<ExportWorksInfo>()

    /**
     * Increases before the check. Timeouts 1 and 2 pass the test retryCount < 3, and the third and
     * later ones do not, because nothing sets the count back.
     */
    private var retryCount = 0

    override fun isReady(): Boolean {
        return false
    }

    override fun onStart() {

    }

    override fun onCancel() {
        AgentEvent.report("macaron_process_errorfaild");
        AgentEvent.report("export_faild")
        AgentEvent.report("macaron_export_faild")
    }

    override fun onTimeout() {
        AgentEvent.report("macaron_process_timefaild");
        AgentEvent.report("export_faild")
        AgentEvent.report("macaron_export_faild")
        // retry the first queued work, at most twice over the manager's lifetime
        retryCount++
        if (retryCount < 3 && works.isNotEmpty()) {
            val begin = works[0]
            // Passes a null callback, so the retry gives no onSuccess notice.
            upload(context!!, begin.localPath, begin.number, null)
        }
    }

    override fun onDownloaded(localPath: String, filePath: String, number: String, url: String) {
        AgentEvent.report("macaron_process_success")
        AgentEvent.report("macaron_export_success")
        AgentEvent.report("export_success")

        UiLogger.logDebug("UploadWorkListUtil", "onDownloadPic:success: localPath:" + localPath)
        // The entry is looked up before handleFailure. Nothing is saved when no entry matches or
        // the context is null.
        val work = findWork(filePath, number)
        handleFailure(filePath, number)
        if (work == null || context == null) {
            return
        }
        UiLogger.logDebug("UploadWorkListUtil", "Finished:onDownloadPic:listsize:"+works.size+" localPath:$localPath")
        saveExportResult(context!!, localPath, work)
    }

    /**
     * Does a linear scan for the first entry with the same localPath and number, and returns null
     * if none matches.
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

    /**
     * For example, with works [A, B], a reset for A removes A and uploads B. When the list becomes
     * empty, nothing more is uploaded.
     */
    override fun onReset(filePath: String, number: String) {
        val work = findWork(filePath, number)
        if (work != null) {
            works.remove(work)
        }
        if (works.isNotEmpty() && context != null) {
            //继续
            val begin = works[0]
            upload(context!!, begin.localPath, begin.number, null)
        }
    }

    companion object {
        var instance: WorkListUploadManager? = null
        fun getOrCreate(): WorkListUploadManager? {
            if (instance == null) {
                synchronized(WorkListUploadManager::class.java) {
                    if (instance == null) {
                        instance = WorkListUploadManager()
                    }
                }
            }
            return instance
        }
    }

}
