/*
 * Runs a list of command arrays in sequence: execute hands the entry at index to EpEditor.c, and
 * each success reports that index, checks cancelled, advances index and calls execute again until
 * the list ends. index is shared state across these nested calls. A failure ends the chain through
 * onFailure, and no further command starts.
 */
package app.ffmpeg

import VideoHandle.EpEditor
import android.util.Log

class CmdChain(cmdList: ArrayList<Array<String>>) {
    private val tag = "FFmpegMultiCmd"

    private var index = 0
    private var commands: ArrayList<Array<String>> = arrayListOf()
    /**
     * Meant to be set from another thread; it is read only after a command succeeds, so the
     * running command still finishes before onCancel fires.
     */
    @Volatile
    var cancelled = false

    init {
        Log.i(tag, "初始化命令列表为,长度为" + cmdList.size)
        cmdList.forEach{
            Log.i(tag, "初始化命令:" + it.contentToString())
        }
        this@CmdChain.commands = cmdList
    }

    // Runs the commands one after another, starting the next once the current one succeeds
    fun execute(callBack: ChainListener) {

        EpEditor.c(
            commands[index], 0, object : EditorTypes.EditorListener {
                override fun onFailure() {
                    Log.e(tag, "失败")
                    callBack.onFailure()
                }

                override fun onSuccess() {
                    Log.i(tag, "执行第${index}个命令成功")
                    callBack.onProgress2(index)
                    if (cancelled) {
                        Log.e(tag, "被上层取消")
                        callBack.onCancel()
                        return
                    }
                    index++
                    if (index < commands.size) {
                        Log.i(tag, "准备执行第${index}个命令")
                        this@CmdChain.execute(callBack)
                    } else {
                        Log.i(tag, "全部成功")
                        callBack.onSuccess()
                    }
                }

                override fun onProgress(percent: Float) {

                }

            })
    }

    interface ChainListener {
        fun onFailure()
        fun onSuccess()
        fun onProgress2(index: Int)
        fun onCancel()
    }
}
