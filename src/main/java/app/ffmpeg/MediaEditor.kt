/*
 * Wraps single media jobs behind TaskCallback: each function builds its input, hands it to
 * EpEditor with a listener, and relays that listener's onFailure, onSuccess and onProgress calls
 * to the caller unchanged. The result reaches the caller only through the callback.
 */
package app.ffmpeg

import VideoHandle.EpEditor
import java.io.File

class MediaEditor {

    interface TaskCallback {
        fun onFailure()
        fun onSuccess()
        fun onProgress(progress: Float)
    }

    companion object {

        fun transcodeVideo(
            mediaPathSrc: String, mediaPathDest: String, callBack: TaskCallback
        ) {
            val duration = MediaInfo.getDuration(mediaPathSrc)
            val destFile = File(mediaPathDest)
            // Any old file at the destination is deleted first, so output from an earlier run is
            // not left in its place.
            if (destFile.exists()) {
                destFile.delete()
            }
            // The scale filter rounds width and height down to even numbers, e.g. 1281x721 becomes
            // 1280x720, since yuv420p needs even dimensions; faststart moves the index to the
            // front of the file.
            val cmds =
                arrayOf(
                    "ffmpeg",
                    "-i",
                    mediaPathSrc,
                    "-movflags",
                    "faststart",
                    "-pix_fmt",
                    "yuv420p",
                    "-vf",
                    "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                    mediaPathDest
                )
            EpEditor.c(cmds, duration, object : EditorTypes.EditorListener {
                override fun onFailure() {
                    callBack.onFailure()
                }

                override fun onSuccess() {
                    callBack.onSuccess()
                }

                override fun onProgress(percent: Float) {
                    callBack.onProgress(percent)
                }

            })
        }

        fun extractAudio(
            mediaPathSrc: String, mediaPathDest: String, startMs: Long, endMs: Long, callBack: TaskCallback
        ) {
            val src = EditorTypes.MediaSource(mediaPathSrc)
            // An endMs of 0 means no clipping, so the whole source is used; otherwise both bounds
            // go from milliseconds to seconds, e.g. 1500 and 2500 become 1.5 and 2.5.
            if (endMs != 0L) {
                src.clip(startMs / 1000f, endMs / 1000f)
            }
            val dest = EpEditor.c(mediaPathDest)
            dest.d = "mp3"
            EpEditor.a(src, dest, object : EditorTypes.EditorListener {
                override fun onFailure() {
                    callBack.onFailure()
                }

                override fun onSuccess() {
                    callBack.onSuccess()
                }

                override fun onProgress(percent: Float) {
                    callBack.onProgress(percent)
                }

            })
        }

        /**
         * Same flow as extractAudio, but with no clipping and "gif" set on the destination.
         */
        fun toGif(
            mediaPathSrc: String, mediaPathDest: String, callBack: TaskCallback
        ) {
            val src = EditorTypes.MediaSource(mediaPathSrc)
            val dest = EpEditor.c(mediaPathDest)
            dest.d = "gif"
            EpEditor.a(src, dest, object : EditorTypes.EditorListener {
                override fun onFailure() {
                    callBack.onFailure()
                }

                override fun onSuccess() {
                    callBack.onSuccess()
                }

                override fun onProgress(percent: Float) {
                    callBack.onProgress(percent)
                }

            })
        }
    }
}
