/*
 * Copies the first audio track of a media file into an MPEG-4 container without re-encoding,
 * limited to a millisecond window. MediaExtractor reads compressed samples from the source, and
 * MediaMuxer writes them to the output track. A volatile flag, set by cancel from another thread,
 * is checked once per sample. An empty string means a missing source, no audio track, cancellation
 * or failure.
 */
package com.cylerix.core.codec

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

class ExtractMp3Handler {
    //是否取消
    @Volatile
    private var cancelled = false
    /**
     * Only sets the flag; the copy loop sees it before its next sample and returns an empty
     * string.
     */
    fun cancel(){
        cancelled = true
    }

    fun isCancelled(): Boolean = cancelled

    fun extractMp3(
        videoPath: String,
        audioPath: String,
        startTime: Long,
        endTime: Long
    ): String {
        val src = File(videoPath)
        val dst = File(audioPath)
        if (!src.exists()) {
            return ""
        }
        dst.deleteOnExit()
        val mediaExtractor = MediaExtractor().apply {
            setDataSource(src.absolutePath)
        }
        val mediaMuxer = try {
            MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } catch (e: Exception) {
            mediaExtractor.release()
            throw e
        }
        var audioIndex: Int
        try {
            audioIndex = -1
            for (i in 0 until mediaExtractor.trackCount) {
                val mediaFormat = mediaExtractor.getTrackFormat(i)
                val mime = mediaFormat.getString(MediaFormat.KEY_MIME)!!
                if (mime.startsWith("audio/") && audioIndex == -1) {
                    // Only the first audio track is added and selected; audioIndex keeps its
                    // muxer index, and all samples are written to it.
                    audioIndex = mediaMuxer.addTrack(mediaFormat)
                    mediaExtractor.selectTrack(i)
                }
            }
            if (audioIndex == -1) {
                return ""
            }
            // Every sample must fit in this 512 KiB buffer, which is reused for each read.
            val buffer = ByteBuffer.allocate(512 * 1024)
            val info = MediaCodec.BufferInfo()
            mediaMuxer.start()
            // Times arrive in milliseconds and are converted to microseconds. Seeking to the
            // previous sync sample means the copy may begin before startTime: for example,
            // startTime 2000 seeks to a key sample at or before 2,000,000 µs.
            mediaExtractor.seekTo(startTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

            while (true) {
                if (cancelled) {
                    return ""
                }
                // The time is checked before reading, so a sample at exactly endTime*1000 µs is
                // still written.
                if (mediaExtractor.sampleTime > endTime * 1000) {
                    break
                }
                info.offset = 0
                info.size = mediaExtractor.readSampleData(buffer, 0)
                // A negative size means the extractor has no more samples for the selected track.
                if (info.size < 0) {
                    mediaExtractor.unselectTrack(audioIndex)
                    break
                }
                info.presentationTimeUs = mediaExtractor.sampleTime
                info.flags = mediaExtractor.sampleFlags
                mediaMuxer.writeSampleData(audioIndex, buffer, info)
                mediaExtractor.advance()
            }
            mediaMuxer.stop()
            mediaMuxer.release()
            mediaExtractor.release()
            return audioPath
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            try {
                mediaMuxer.stop()
            } catch (ignore: java.lang.Exception) {
                ignore.printStackTrace()
            }
            mediaMuxer.release()
            mediaExtractor.release()
        }
    }


}
