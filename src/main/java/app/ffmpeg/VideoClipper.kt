/*
 * Cuts a list of source segments into temporary files, then joins them into one output with
 * ffmpeg's concat demuxer. clipAndMerge builds one cut command per segment plus a concat list
 * naming each temporary file. It runs the cut commands through CmdChain and blocks the calling
 * thread on a latch; only then does it write the list and start the merge. Progress is reported as
 * 0.5 once cutting ends, then scaled from the merge's percent into the range 0.5 to 1.
 */
package app.ffmpeg

import VideoHandle.EpEditor
import android.util.Log
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.math.min

class VideoClipper {

    companion object {

        class ClipSegment {
            var path: String = ""
            // Offset into the source, in milliseconds
            var start: Long = 0
            // Length of the segment, in milliseconds
            var duration: Long = 0
        }


        fun clipAndMerge(
            assembleList: List<ClipSegment>,
            destPath: String,
            callBack: MediaEditor.TaskCallback
        ) {
            // The concat list is written beside the output; both are deleted first so files from
            // an earlier run aren't reused.
            val configPath = destPath.toString() + "_config.txt"
            File(destPath.toString()).delete()
            File(configPath).delete()

            var process = 0f

            val cmds = ArrayList<Array<String>>()

            var totalDuration = 0L
            var content = ""

            // Cut every segment into its own temporary file and list it for the concat step
            assembleList.forEachIndexed { index, clipSegment ->
                val temp = clipSegment.path.toString() + "_" + index + ".assemble.mp3"

                // Concat list line, one per segment in list order; the path is single-quoted.
                content += "file '${temp.replace("'", "'\\''")}'\n"

                // Locale.US keeps the decimal separator a dot, and times are rounded to one
                // decimal place, e.g. a start of 12345 ms gives "12.3".
                val df = DecimalFormat("######0.0", DecimalFormatSymbols(Locale.US))
                val start = df.format(clipSegment.start / 1000.0)

                val df2 = DecimalFormat("######0.0", DecimalFormatSymbols(Locale.US))
                val duration = df2.format(clipSegment.duration / 1000.0)

                // Placing -ss before -i seeks the input before decoding, and -t limits the cut to
                // the segment's length.
                val assembleCmd =
                    arrayOf(
                        "ffmpeg",
                        "-ss",
                        start,
                        "-t",
                        duration,
                        "-i",
                        clipSegment.path.toString(),
                        temp
                    )
                cmds.add(assembleCmd)
                // Summed in microseconds (milliseconds times 1000), e.g. a 2500 ms segment adds
                // 2,500,000; the sum is passed to EpEditor.c for the merge.
                totalDuration += clipSegment.duration * 1000

                // Leftover temp files are removed now, before any command in the chain runs.
                File(temp).delete()
            }

            Log.i("FFmpegClipFuncUtil", "开始裁剪")
            var ccResult = false
            // onCancel, onFailure and onSuccess each count down once to release the wait below; a
            // cancel leaves ccResult false, so the function returns without notifying callBack.
            val countDownLatch = CountDownLatch(1)
            CmdChain(cmds).execute(object : CmdChain.ChainListener {
                override fun onCancel() {
                    countDownLatch.countDown()
                }

                override fun onFailure() {
                    Log.e("FFmpegClipFuncUtil", "裁剪失败")
                    ccResult = false
                    countDownLatch.countDown()
                    callBack.onFailure()
                }

                override fun onSuccess() {
                    Log.i("FFmpegClipFuncUtil", "裁剪成功")
                    ccResult = true
                    countDownLatch.countDown()
                }

                override fun onProgress2(index: Int) {

                }

            })
            // Block until the clipping chain has finished
            countDownLatch.await()
            if (!ccResult) {
                return
            }

            // Cutting counts as the first half of the progress range.
            process += 1 * 0.5f
            callBack.onProgress(process)

            Log.i("FFmpegClipFuncUtil", "开始音频拼接")

            File(configPath).writeBytes(content.toByteArray())

            // -safe 0 lets the list hold absolute paths, and -c copy joins the streams without
            // re-encoding.
            val mergeCmd = arrayOf(
                "ffmpeg",
                "-f",
                "concat",
                "-safe",
                "0",
                "-i",
                configPath,
                "-c",
                "copy",
                destPath.toString()
            )
            EpEditor.c(
                mergeCmd, totalDuration, object : EditorTypes.EditorListener {
                    override fun onFailure() {
                        Log.e("FFmpegClipFuncUtil", "音频拼接失败")
                        callBack.onFailure()
                    }

                    override fun onProgress(percent: Float) {
                        // Maps the merge's percent into the second half, e.g. 0.4 gives 0.7;
                        // anything above 1 is capped at 1.
                        process = (min(1f, 0.5f + percent * 0.5f))
                        callBack.onProgress(process)
                    }

                    override fun onSuccess() {
                        Log.i("FFmpegClipFuncUtil", "音频拼接成功")
                        callBack.onSuccess()
                    }
                })
        }
    }

}
