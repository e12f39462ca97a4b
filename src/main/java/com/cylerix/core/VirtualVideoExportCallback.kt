/*
 * Relays the engine's export events to the app listener, posting each one to the UI thread.
 * Progress is scaled by a shared weight so the video pass fills only part of the bar. On a
 * successful end with hardware encoding, it does not report the end but passes the exported file
 * to video.exportGif.
 */
package com.cylerix.core

import android.app.Activity
import app.editor.log.UiLogger
import com.cylerix.core.models.ExportConfig
import com.syvitia.video.framework.api.listener.ExportListener
import kotlin.jvm.internal.Ref

internal class VirtualVideoExportCallback(
    private val video: VirtualVideo,
    private val activity: Activity,
    private val listener: com.cylerix.core.listener.ExportListener,
    private val progressRef: Ref.FloatRef,
    private val config: ExportConfig,
    private val sourcePathRef: Ref.ObjectRef<String>,
    private val outputPath: String
) : ExportListener {
    override fun onExportStart() { activity.runOnUiThread { listener.onExportStart() } }
    override fun onExporting(progress: Int, duration: Int) { 
        UiLogger.logDebug(video.logTag, "onExporting $progress")
        // Example: progress 80 with weight 0.5 is reported as 40.
        activity.runOnUiThread { listener.onExporting((progress * progressRef.element).toInt(), duration) } 
    }
    override fun onExportEnd(result: Int, state: Int, path: String?) { 
        UiLogger.logDebug(video.logTag, "onExportEnd $result")
        // A nonzero result, or software encoding, ends the export at once; the refs are read now,
        // so values set after construction are used.
        if (result == 0 && config.isHardwareEncoding) video.exportGif(activity, sourcePathRef.element, outputPath, listener, progressRef.element, true)
        else activity.runOnUiThread { listener.onExportEnd(result, state, path) }
    }
}
