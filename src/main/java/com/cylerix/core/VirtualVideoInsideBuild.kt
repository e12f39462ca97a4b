/*
 * Runnable that rebuilds the preview from video.objectList. Only the optional cover snapshot at
 * time zero is taken in run; the rest is posted to videoView, where the cover is shown, the player
 * reset, layers and function data cleared, each object added by its type, and the timeline built
 * at an adjusted shot time. videoView must be non-null throughout.
 */
package com.cylerix.core

import com.cylerix.core.models.media.CaptionLiteObject
import com.cylerix.core.models.media.CaptionObject
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.WatermarkObject
import com.cylerix.core.models.shader.AdjustObject
import com.cylerix.core.models.shader.EffectObject
import com.cylerix.core.models.shader.FilterObject
import com.cylerix.core.models.shader.MosaicObject
import kotlin.jvm.internal.Ref

internal class VirtualVideoInsideBuild(
    private val video: VirtualVideo,
    private val updateCover: Boolean,
    private val shotTimeRef: Ref.LongRef
) : Runnable {
    override fun run() {
        // With updateCover false, showCover receives null.
        val bmp = if (updateCover) video.getSnapshotAt(video.videoView!!.context, 0L, video.videoView!!.videoWidth, video.videoView!!.videoHeight, true) else null
        video.videoView!!.post {
            video.videoView!!.showCover(bmp)
            video.videoView?.resetPlayer()
            video.initLayers()
            video.functionDataMange.clear()
            // Tracks the latest MediaObject startTime; -1 means no media seen yet.
            var duration = -1.0f
            for (obj in video.objectList) {
                // Objects of any other type are skipped.
                when (obj) {
                    is MediaObject -> {
                        video.addMediaWithBlend(obj)
                        if (obj.startTime > duration || duration == -1.0f) duration = obj.startTime
                    }
                    is MosaicObject -> video.addMosaic(obj)
                    is CaptionLiteObject -> video.addSticker(obj)
                    is CaptionObject -> video.addCaption(obj)
                    is WatermarkObject -> video.addWatermark(obj, false)
                    is AdjustObject -> video.addAdjust(obj)
                    is FilterObject -> video.addFilter(obj)
                    is EffectObject -> video.addEffect(obj)
                }
            }
            // With no media, -1 becomes 0.
            duration = Math.max(0.0f, duration)
            var finalShotTime = shotTimeRef.element
            // Example: latest start 2.0 gives a limit of 2130, so shot time 1000 becomes 1130
            // while 3000 stays.
            if (finalShotTime < duration * 1000 + 130) finalShotTime += 130
            video.buildAt(video.videoView!!, finalShotTime)
            // Progress uses the unadjusted shot time, not finalShotTime.
            video.videoView?.notifyProgress(shotTimeRef.element)
            // The preview refresh runs 100 ms after the build.
            video.videoView?.postDelayed({ video.videoView?.refreshPreview() }, 100L)
        }
    }
}
