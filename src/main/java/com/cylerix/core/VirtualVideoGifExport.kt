/*
 * MediaEditor callback for the GIF pass of an export. It maps that pass's progress onto the part
 * of the bar the video pass leaves, deletes the intermediate file when asked, and reports success
 * or failure to the listener on the UI thread.
 */
package com.cylerix.core

import android.app.Activity
import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import app.ffmpeg.MediaEditor
import com.cylerix.core.listener.ExportListener

internal class VirtualVideoGifExport(
    private val video: VirtualVideo,
    private val deleteAfter: Boolean,
    private val deletePath: String?,
    private val activity: Activity,
    private val listener: ExportListener,
    private val progressWeight: Float
) : MediaEditor.TaskCallback {
    /**
     * With weight 0 this pass alone fills the bar, and with weight 1 it reports 100 throughout.
     */
    override fun onProgress(progress: Float) { 
        UiLogger.logDebug(video.logTag, "exportGif $progress")
        // Example: weight 0.5 and progress 0.4 give 0.5*40 + 50 = 70; progress of 1 reaches 100.
        activity.runOnUiThread { 
            // Calculate overall progress: progressWeight is the share of progress taken by the video export
            val totalProgress = ((1 - progressWeight) * progress * 100f + 100f * progressWeight).toInt()
            listener.onExporting(totalProgress, 100) 
        } 
    }
    override fun onSuccess() { 
        // The file is deleted on the callback's thread before the end is posted, on success and on
        // failure alike.
        if (deleteAfter) FileUtils2.deletePath(deletePath)
        // The end carries result 0 and an empty path, not the output path; failure sends 1.
        activity.runOnUiThread { listener.onExportEnd(0, 0, "") } 
    }
    override fun onFailure() { 
        if (deleteAfter) FileUtils2.deletePath(deletePath)
        activity.runOnUiThread { listener.onExportEnd(1, 0, "") } 
    }
}
