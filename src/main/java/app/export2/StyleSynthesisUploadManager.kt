/*
 * Handles one style synthesis request at a time through the ready flag. onStart clears the flag. A
 * timeout, a reset or a successful download sets it back. On download, the result is copied into
 * PathUtils.getOutputDir() under a name built from the MD5 hex of filePath, the number and the
 * extension of url, and the callback gets that new path.
 */
package app.export2

import app.editor.log.FileUtils2
import app.media.PathUtils
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.FileUtil
import com.bytedance.sdk.open.tiktok.utils.Md5Utils

class StyleSynthesisUploadManager : MacaronUploadBase() {
    /**
     * Starts true, so the first request can begin.
     */
    private var ready = true
    override fun isReady(): Boolean {
        return ready
    }

    override fun onStart() {
        ready = false
    }

    override fun onCancel() {
        AgentEvent.report("style_synthesis_errorfaild")
    }

    override fun onTimeout() {
        AgentEvent.report("style_synthesis_timefaild")
        resetReady()
    }

    /**
     * Returns the same value as isReady.
     */
    fun isReady2(): Boolean {
        return ready
    }

    fun resetReady() {
        ready = true
    }

    override fun onReset(filePath: String, number: String) {
        ready = true
    }

    override fun onDownloaded(localPath: String, filePath: String, number: String, url: String) {
        AgentEvent.report("style_synthesis_success")
        resetReady()
        // The same filePath, number and url extension always give the same outPath.
        val outPath = PathUtils.getOutputDir() + "/" + Md5Utils.hexDigest(filePath) + number +
                FileUtil.getFileExtension(url)

        // The copy's result is not checked; the callback gets outPath either way.
        FileUtils2.copyPath(localPath, outPath)
        callback?.onSuccess(outPath)
    }

    companion object {
        var instance: StyleSynthesisUploadManager? = null
        fun getOrCreate(): StyleSynthesisUploadManager? {
            if (instance == null) {
                synchronized(StyleSynthesisUploadManager::class.java) {
                    if (instance == null) {
                        instance = StyleSynthesisUploadManager()
                    }
                }
            }
            return instance
        }

        @JvmStatic
        fun getSharedInstance(): StyleSynthesisUploadManager? {
            return getOrCreate()
        }
    }

}
