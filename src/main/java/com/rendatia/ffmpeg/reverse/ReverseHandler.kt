/*
 * Reverses a video by cutting it into pieces of about ten seconds, reversing each piece with
 * ffmpeg, joining the reversed pieces in opposite order and then handling the audio as ReverseType
 * asks. start runs the four steps in order on one worker thread. Each step blocks on a
 * CountDownLatch until its EpEditor or CmdChain callback fires, and maps its progress into its own
 * slice of 0 to 1. The steps share a temporary directory beside the destination, named by the
 * source path's hashCode, and reverseSegments passes its outputs to concatSegments through
 * segmentPaths. cancel only sets a flag, which is checked between steps and inside chain progress
 * callbacks.
 */
package com.rendatia.ffmpeg.reverse

import VideoHandle.EpEditor
import android.util.Log
import app.ffmpeg.CmdChain
import app.progress.TaskListener
import app.fileio.FileUtils2
import com.rendatia.ffmpeg.enums.ReverseType
import app.ffmpeg.EditorTypes.EditorListener as EditListener
import app.ffmpeg.MediaInfo
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * mediaPathDest must have a parent directory, because getTempDir and deleteTempFiles both read
 * parentFile.path.
 */
class ReverseHandler(
        private var mediaPath: String,
        private var mediaPathDest: String,
        private var reverseType: ReverseType,
        reverseListener: TaskListener
) {

    private var listener: TaskListener = reverseListener

    /**
     * Holds the reversed piece paths in source order. reverseSegments fills this list and
     * concatSegments reverses it in place, so each reverse step must be followed by exactly one
     * concat step.
     */
    private val segmentPaths = ArrayList<String>()

    /**
     * start sets this from MediaInfo.getDuration. splitSegments compares it with the short-input
     * threshold, and it is passed to EpEditor with each command.
     */
    private var duration: Long = 0

    private val segmentSeconds = 10

    @Volatile private var cancelled = false


    /**
     * 以10s为切分单位,切分源视频
     */
    private fun splitSegments(startProgress: Float, endProgress: Float): Boolean {
        // Blocks the worker thread until ffmpeg ends. The callback writes success and the code
        // reads it after await, and the latch makes that write visible. Short inputs return true
        // at once, without any progress callback.
        var success = false
        val countDownLatch = CountDownLatch(1)
        val dirPath = getTempDir()

        // File.delete removes a directory only when it is empty; mkdirs then recreates the
        // directory if it is gone.
        File(dirPath).delete()

        if (!File(dirPath).exists()) {
            File(dirPath).mkdirs()
        }

        // With %03d, ffmpeg names the pieces _cut000.mp4, _cut001.mp4 and so on. The zero padding
        // keeps name order equal to time order for up to 1000 pieces.
        val oriName = "${mediaPath.hashCode()}_cut%03d.mp4"

        // The threshold is segmentSeconds * 1000 * 1000 = 10,000,000, in whatever units
        // getDuration returns. Below it, the whole source is copied as one piece whose name still
        // contains _cut, so reverseSegments finds it.
        if (duration < segmentSeconds * 1000 * 1000) {
            Log.e(TAG, "reverseUseCut,时间不足不做分解")
            FileUtils2.copyFile(mediaPath, dirPath + "${mediaPath.hashCode()}_cut01.mp4")
            return true
        }

        // 分解源视频
        val cmd1: Array<String> = arrayOf("ffmpeg",
                "-i", mediaPath,
                "-c", "copy",
                "-map", "0",
                "-segment_time", "$segmentSeconds",
                "-f", "segment",
                "-y",
                dirPath +
                        oriName)

        // Stream copy with -map 0 keeps every stream without re-encoding. The segment muxer starts
        // a new file roughly every segmentSeconds, but the exact cut points depend on keyframes.
        EpEditor.c(cmd1, duration, object : EditListener {
            override fun onFailure() {
                Log.e(TAG, "reverseUseCut,分解失败")
                success = false
                countDownLatch.countDown()
            }

            // Scales the editor's progress into this step's slice. With a slice of 0 to 0.05, a
            // progress of 0.5 reports 0.025.
            override fun onProgress(progress: Float) {
                callOnProgress(startProgress + (endProgress - startProgress) * progress)
            }

            override fun onSuccess() {
                success = true
                countDownLatch.countDown()
            }

        })

        countDownLatch.await()
        Log.i(TAG, "step0,reverseUseCut,分解完成")

        return success
    }

    /**
     * 将各个切块分别倒放
     */
    private fun reverseSegments(startProgress: Float, endProgress: Float): Boolean {
        // Collects the pieces that splitSegments wrote and queues one reverse command per piece in
        // a CmdChain. It returns false when no piece is found, or when the chain fails or is
        // cancelled.
        var success = false
        val priPaths = ArrayList<String>()
        val dirPath = getTempDir()
        val dir = File(dirPath)


        // 获取目录下所有文件
        dir.listFiles()?.forEach {
            // Matching on the hash and _cut prefix skips the _reverse, .config.txt and
            // .assembled.mp4 files that later steps write into the same directory.
            if (it.isFile && it.name.contains("${mediaPath.hashCode()}_cut")) {
                priPaths.add(it.absolutePath)
                Log.i(TAG, "切块：${it.absolutePath}")
            }
        }
        // 按文件名排序,保证切块顺序
        priPaths.sort()

        val segmentTotalCount = priPaths.size
        Log.i(TAG, "切块数量为$segmentTotalCount")
        if (segmentTotalCount == 0) {
            return false
        }

        val countDownLatch = CountDownLatch(1)

        // 对所有切块组图进行遍历处理成倒放视频
        segmentPaths.clear()
        val mutableList0 = mutableListOf<Array<String>>()
        for (i in 0 until segmentTotalCount) {

            val input = priPaths[i]
            // dirPath ends with a separator, so the outputs are _reverse0.mp4, _reverse1.mp4 and
            // so on inside the temp directory.
            val output = dirPath + "_reverse$i.mp4"
            // Index i follows the sorted priPaths, so entry i is the reversed form of the i-th
            // piece in time.
            segmentPaths.add(output)
            // The reverse and areverse filters buffer their whole input, so working one piece at a
            // time bounds that buffer to a single piece. Each piece is re-encoded with the same
            // options, so all pieces are encoded alike for the stream-copy concat later.
            val cmd: Array<String> = arrayOf("ffmpeg",
                    "-i", input,
                    "-vf", "reverse",
                    "-af", "areverse",
                    "-preset", "superfast",
                    output)

            mutableList0.add(cmd)
        }

        // 遍历倒叙
        val cmdChain0 = CmdChain(ArrayList(mutableList0))

        cmdChain0.execute(object : CmdChain.ChainListener {


            override fun onProgress2(index: Int) {
                if (cancelled) {
                    cmdChain0.cancelled = true
                }

                // Cancellation reaches the chain only here, between commands. Example: 4 pieces, index
                // = 1 gives 0.05 + 0.75 * 2/4 = 0.425.
                callOnStepProgress(segmentTotalCount, index, startProgress + (endProgress - startProgress) * ((index + 1f) / segmentTotalCount))

            }


            override fun onFailure() {
                success = false
                Log.e(TAG, "reverseUseCut,倒放失败")
                countDownLatch.countDown()
            }

            // success stays false here, but start checks cancelled before the result, so it
            // reports a cancel and not a failure.
            override fun onCancel() {
                Log.e(TAG, "多命令被取消")
                countDownLatch.countDown()
            }

            override fun onSuccess() {
                success = true
                countDownLatch.countDown()
            }
        })

        countDownLatch.await()
        Log.i(TAG, "step1,reverseUseCut,各个分块倒放完成")

        return success
    }

    /**
     * 合并,拼接
     *     a.反转倒放片段路径列表
     *     b.每个倒放后的视频路径,以"file 路径"的行写入配置文件
     *     c.执行cmd,拼接片段
     */
    private fun concatSegments(startProgress: Float, endProgress: Float): Boolean {
        // Each piece was reversed on its own, so playing the pieces last to first plays the whole
        // video backwards. For example, pieces 0, 1 and 2 are listed as _reverse2, _reverse1,
        // _reverse0.
        var success = false
        val segmentsPath = getTempDir()
        // segmentsPath ends with a separator, so the assembled file and the list file sit inside
        // the temp directory as .assembled.mp4 and .config.txt, where deleteTempFiles removes
        // them.
        val assembledPath = "${segmentsPath}.assembled.mp4"
        segmentPaths.reverse()
        val configText = segmentPaths.fold("") { acc, path -> acc + "file $path\n" }

        val countDownLatch = CountDownLatch(1)

        // step2.合并
        val configPath = "$segmentsPath.config.txt"
        File(configPath).writeBytes(configText.toByteArray())
        // -safe 0 lets the concat demuxer accept the absolute paths in the list, and -c copy joins
        // the pieces without re-encoding.
        val cmd1: Array<String> = arrayOf("ffmpeg",
                "-f", "concat", "-safe", "0",
                "-i", configPath,
                "-c", "copy",
                "-y",
                assembledPath)

        EpEditor.c(cmd1, duration, object : EditListener {
            override fun onFailure() {
                Log.e(TAG, "reverseUseCut,合并失败")
                success = false
                countDownLatch.countDown()
            }

            override fun onProgress(progress: Float) {
                callOnProgress(startProgress + (endProgress - startProgress) * progress)
            }

            override fun onSuccess() {
                success = true
                countDownLatch.countDown()
            }

        })
        countDownLatch.await()



        Log.i(TAG, "step2,reverseUseCut,组装完成")
        return success
    }

    /**
     * 处理音频
     */
    private fun processAudio(startProgress: Float, endProgress: Float): Boolean {

        // 处理音频
        var success = false
        // Reads the assembled file from concatSegments and writes mediaPathDest. Every branch
        // counts the latch down exactly once, so the single await below returns.
        Log.i(TAG, "倒放模式为$reverseType")
        val segmentsPath = getTempDir()
        val assembledPath = "${segmentsPath}.assembled.mp4"

        val countDownLatch = CountDownLatch(1)

        when (reverseType) {
            ReverseType.REMOVE_AUDIO -> {
                // Copies the video stream and drops the audio with -an. This command has no -y,
                // which is one reason start deletes mediaPathDest beforehand.
                val cmd: Array<String> = arrayOf("ffmpeg",
                        "-i", assembledPath,
                        "-vcodec", "copy",
                        "-an", mediaPathDest)

                EpEditor.c(cmd, duration, object : EditListener {
                    override fun onFailure() {
                        Log.e(TAG, "reverseUseCut,最后处理失败")
                        success = false
                        countDownLatch.countDown()
                    }

                    override fun onProgress(progress: Float) {
                        callOnProgress(startProgress + (endProgress - startProgress) * progress)
                    }

                    override fun onSuccess() {
                        success = true
                        countDownLatch.countDown()
                    }

                })
            }
            ReverseType.KEEP_AUDIO -> {
                val cmds = mutableListOf<Array<String>>()
                // This intermediate file sits beside the source rather than in the temp directory,
                // so it is deleted separately after await.
                val tmpPath = "$mediaPath.noaudio.mp4"
                // Keeps only stream 0:0, the first stream of the assembled file, which leaves out
                // its reversed audio.
                val cmd: Array<String> = arrayOf("ffmpeg",
                        "-i", assembledPath,
                        "-map", "0:0",
                        "-vcodec", "copy",
                        "-y",
                        tmpPath)

                // There is no -map here, so ffmpeg's default stream selection chooses streams from
                // both inputs. Only the original source still has audio, so any audio in the
                // output is the original, forward-playing track.
                val cmd1 = arrayOf("ffmpeg",
                        "-i", tmpPath,
                        "-i", mediaPath,
                        "-y",
                        mediaPathDest)

                cmds.add(cmd)
                cmds.add(cmd1)

                val cmdChain1 = CmdChain(ArrayList(cmds))

                cmdChain1.execute(object : CmdChain.ChainListener {
                    override fun onFailure() {
                        Log.e(TAG, "reverseUseCut,最后处理失败")
                        success = false
                        countDownLatch.countDown()
                    }

                    override fun onCancel() {
                        countDownLatch.countDown()
                    }

                    override fun onSuccess() {
                        success = true
                        countDownLatch.countDown()
                    }

                    // This chain reports no progress; the cancel flag only reaches it between its
                    // two commands.
                    override fun onProgress2(index: Int) {
                        if (cancelled) cmdChain1.cancelled = true
                    }

                })

            }
            // The assembled file already carries audio that areverse reversed in each piece, so it
            // is moved to the destination by rename.
            ReverseType.REVERSE_AUDIO -> {
                success = true
                countDownLatch.countDown()
                File(assembledPath).renameTo(File(mediaPathDest))
            }
        }

        countDownLatch.await()
        if (reverseType == ReverseType.KEEP_AUDIO) File("$mediaPath.noaudio.mp4").delete()
        Log.i(TAG, "step3,最后处理完成")
        return success

    }

    private fun callOnCancel() {
        Log.i(TAG, "回调,callOnCancel")
        listener.onCancel()
    }

    private fun callOnComplete() {
        Log.i(TAG, "回调,callOnComplete")
        listener.onComplete()
    }

    private fun callOnFailure() {
        Log.i(TAG, "回调,callOnFailure")
        listener.onStart()
    }

    /**
     * Reports progress as step 1 of 1; while pieces are being reversed, callOnStepProgress is used
     * instead.
     */
    private fun callOnProgress(progress: Float) {
        Log.i(TAG, "回调,进度$progress")
        listener.onProgress(1, 1, progress)
    }

    private fun callOnStepProgress(total: Int, curr: Int, progress: Float) {
        Log.i(TAG, "回调,进度$progress")
        listener.onProgress(total, curr, progress)
    }

    /**
     * Only sets the flag. A running EpEditor command runs to its end before start notices it,
     * while a CmdChain receives the flag at its next progress callback.
     */
    fun cancel() {
        cancelled = true
        Log.w(TAG, "取消调用")
    }

    fun deleteTempFiles() {


        Log.w(TAG, "删除临时文件 start")

        try {
            // Rebuilds the getTempDir path without the trailing separator. Any exception, such as
            // listFiles returning null for a missing directory, is caught, so cleanup does not
            // interrupt start.
            val parentPath = File(mediaPathDest).parentFile.path
            val segmentsPath = "$parentPath${File.separator}${mediaPath.hashCode()}"
            // Deletes files one level deep only; no subdirectories are created, so the directory
            // is empty by the time it is deleted.
            File(segmentsPath).listFiles().forEach {
                Log.d(TAG, "文件:${it.name}")
                it.delete()
            }
            File(segmentsPath).delete()

            Log.w(TAG, "删除临时文件 end")
        } catch (e: Exception) {

        }
    }

    /**
     * Example: mediaPathDest /sdcard/out/r.mp4 with a mediaPath.hashCode() of 12345 gives
     * /sdcard/out/12345/. A negative hash gives a directory name that starts with a minus sign.
     */
    private fun getTempDir(): String {
        val parentPath = File(mediaPathDest).parentFile.path
        val segmentsPath = "$parentPath${File.separator}${mediaPath.hashCode()}${File.separator}"
        Log.d(TAG, "临时文件存储路径\n$segmentsPath")
        return segmentsPath
    }

    /**
     * Returns at once; all the work and every listener call run on a new thread. The progress
     * slices are 0 to 0.05 for splitting, 0.05 to 0.8 for reversing, 0.8 to 0.95 for concat and
     * 0.95 to 1 for audio.
     */
    fun start() {
        // Clears any earlier cancel so the same handler can be started again.
        cancelled = false
        thread {
            // Deleted first because the REMOVE_AUDIO command has no -y, and REVERSE_AUDIO renames
            // a file onto this path.
            File(mediaPathDest).delete()


            val startTime = System.currentTimeMillis()
            duration = MediaInfo.getDuration(mediaPath)

            // step00
            val result0 = splitSegments(0f, 0.05f)

            // Cancel is checked before the result because a cancelled step also returns false.
            // Each check removes the temp files and calls the listener before the thread returns.
            if (cancelled) {
                deleteTempFiles()
                callOnCancel()
                Log.e(TAG, "第0阶段取消")
                return@thread
            }

            if (!result0) {
                Log.e(TAG, "第0阶段failure")
                deleteTempFiles()
                callOnFailure()

                return@thread
            } else {
                Log.i(TAG, "第0阶段success")
            }

            // step01
            val result1 = reverseSegments(0.05f, 0.8f)

            if (cancelled) {
                callOnCancel()
                deleteTempFiles()
                Log.e(TAG, "第1阶段取消")
                return@thread
            }

            if (!result1) {
                Log.e(TAG, "第1阶段failure")
                deleteTempFiles()
                callOnFailure()
                return@thread
            } else {
                Log.i(TAG, "第1阶段success")
            }


            // step02
            val result2 = concatSegments(0.8f, 0.95f)
            if (cancelled) {
                callOnCancel()
                deleteTempFiles()
                Log.e(TAG, "第2阶段取消")
                return@thread
            }


            if (!result2) {
                Log.e(TAG, "第2阶段failure")
                callOnFailure()
                deleteTempFiles()
                return@thread
            } else {
                Log.i(TAG, "第2阶段success")
            }

            // step03
            val result3 = processAudio(0.95f, 1.0f)
            if (cancelled) {
                callOnCancel()
                deleteTempFiles()
                Log.e(TAG, "第3阶段取消")
                return@thread
            }

            if (!result3) {
                Log.e(TAG, "第3阶段failure")
                deleteTempFiles()
                callOnFailure()
                return@thread
            } else {
                Log.i(TAG, "第3阶段success")
            }

            Log.i(TAG, "step3,最后处理完成，耗时${System.currentTimeMillis() - startTime}毫秒")

            // Cleanup runs before onComplete, so the temp directory is already removed when the
            // listener is told the task is done.
            deleteTempFiles()

            callOnComplete()


        }

    }

    companion object {
        private const val TAG = "ReverseHandler"
    }
}
