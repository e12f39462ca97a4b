/*
 * A concrete uploader kept as a single shared instance, which tracks through a ready flag whether
 * a job is running. onStart clears ready and sets uploading; onReset, onDownloaded and onTimeout
 * set ready again, which also makes the base class stop polling. After a download, the file is
 * copied to the save path and that path is reported as success.
 */
package app.export2

import app.editor.log.FileUtils2
import app.media.PathUtils
import com.cylerix.core.utils.FileUtil
import com.bytedance.sdk.open.tiktok.utils.Md5Utils

class MacaronUploader(): MacaronUploadBase() {

    companion object {
        private var instance: MacaronUploader? = null

        /**
         * Creates the instance lazily and checks again inside the class lock, so concurrent first
         * callers build only one.
         */
        fun getInstance(): MacaronUploader? {
            if(peekInstance() == null){
                synchronized(MacaronUploader::class.java){
                    if (peekInstance() == null){
                        setInstance(MacaronUploader())
                    }
                }
            }
            return peekInstance()
        }

        fun peekInstance(): MacaronUploader? {
            return instance
        }

        fun setInstance(uploader: MacaronUploader?) {
            instance = uploader
        }
    }

    private var ready = true
    override fun isReady(): Boolean {
        return ready
    }

    override fun onDownloaded(localPath: String, filePath: String, number: String, url: String) {
        resetReady()

        val extension = FileUtil.getFileExtension(url)
        val hexDigest = Md5Utils.hexDigest(filePath)

        // Uses the same naming as the downloaded file, but under the save path.
        val dst = PathUtils.getSavePath()+"/"+hexDigest+number+extension
        FileUtils2.copyPath(localPath, dst)
        callback?.onSuccess(dst)
    }

    override fun onReset(filePath: String, number: String) {
        ready = true
    }

    override fun onCancel() {
    }

    /**
     * Fails through the callback field set by the last upload.
     */
    override fun onTimeout() {
        resetReady()
        callback?.onFailed()
    }

    override fun onStart() {
        ready = false
        uploading = true
    }

    fun resetReady(){
        ready = true
    }

}
