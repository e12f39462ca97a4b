/*
 * Drives a teleprompter screen that shows editable script text, records microphone takes onto a
 * scrollable timeline and merges them into one audio file. Each take is recorded at the timeline
 * cursor with AudioRecord through VolumeDeal and stored as a RecordModel in mRecordList.
 * mergeRecords then rebuilds mMegerList so that later takes overwrite the parts of earlier ones
 * they overlap, and loads the slices into VirtualAudio for preview. The integer mode (0 idle, 1
 * recording, 2 playing, 3 stopped) is the shared state that refreshUi turns into visible controls,
 * so every state change sets mode and then calls refreshUi. Leaving or exporting runs
 * mergeAndExport, which lays the slices end to end in one file, and saveRecord stores the text,
 * text size, audio path and wave data through the record module.
 */
package com.cylerix.function.recording

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.RectF
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.VirtualAudio
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.dao.model.RecordDBInfo
import com.cylerix.core.listener.ExportListener
import com.cylerix.core.models.media.CaptionLiteObject
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.shader.ExportAudioConfig
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.FileUtil
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.edit.EditActivity
import com.cylerix.model.AudioInfo
import com.cylerix.model.RecordInfo
import com.cylerix.model.SoundInfo
import com.cylerix.model.timedata.TimeDataInfo
import com.cylerix.view.edit.EditZoomRelativeLayout
import com.cylerix.view.edit.listener.OnThumbNailListener
import com.cylerix.view.widgets.RecordWaitDialog
import com.cylerix.view.widgets.ThumbHorizontalScrollView
import com.cylerix.view.widgets.volume.czt.mp3recorder.RecordMegerModel
import com.cylerix.view.widgets.volume.czt.mp3recorder.RecordModel
import com.cylerix.view.widgets.wave.draw.VolumeDeal
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException

import kotlin.math.ceil

import kotlinx.android.synthetic.main.activity_record_detail.*

import app.ui.res.DrawableTints
import app.dialog.Dialogs
import app.ui.lifecycle.LifecycleListener
import app.permission.TimeFormatter
import app.permission.ToastUtil
import app.media.EditorUtils
import app.media.MediaFileUtils
import app.media.PathUtils
import app.media.ScreenConfig
import app.media.SpeechTextManager
import app.editor.host.PositionListener
import app.editor.host.ScrollInterceptor
import app.permission2.PermissionManager
import app.editor.log.DateUtils
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.editor.log.UiLogger

import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener

/**
 * 录音
 */
class RecordDetailActivity : BaseActivity<LifecycleListener>(), GrantListener, RationaleListener, ResultListener {

    //<editor-fold desc="变量">
    companion object {

        /**
         * Starts this screen for a result and passes the serialized RecordInfo JSON and the edit
         * flag. A non-empty JSON makes initData load that record, and isEdit opens the text editor
         * right away. The request code goes both to startActivityForResult and into the intent as
         * an extra.
         */
        fun launch(context: Activity, strRecord: String, requestCode: Int, isEdit: Boolean = false) {
            val intent = Intent(context, RecordDetailActivity::class.java)
            intent.putExtra("intent_extra_add_record", requestCode)
            intent.putExtra("intent_extra_record", strRecord)
            intent.putExtra("intent_extra_is_edit", isEdit)
            context.startActivityForResult(intent, requestCode)
            context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }

    private val TAG = "RecordDetailActivity"

    //正在录音中
    private var mIsRecord = false

    /**
     * True only while refreshUi is in mode 2. updataVoiceTime keeps moving the cursor only while
     * it is set, and the timeline's onDown pauses playback when it is.
     */
    private var mIsPlayering = false
    private var volumeDeal: VolumeDeal? = null
    /**
     * Recorder for the current take, built again by createRecorder for every take.
     */
    private var audioRecord: AudioRecord? = null

    /**
     * Audio file of a loaded record. initData uses it to build the first take and to read its
     * duration.
     */
    private var recordPath: String? = null // 录音保存路径

    /**
     * Milliseconds shown by the recording clock. startRecord rounds it up to the next whole
     * second, and updateTimer adds 1000 on each tick.
     */
    private var elapsedTime: Long = 0
    /**
     * startTime is the timeline position in seconds where the current take began, read from the
     * cursor in startRecord. endTime is startTime plus the file's duration and is set in
     * stopRecord. The stop button resets both to 0.
     */
    private var startTime = 0f
    private var endTime = 0f
    /**
     * Counts the takes in this screen. createRecorder uses it as the file name, so each take gets
     * its own file in the record directory.
     */
    private var mRecordCount = 0
    private var virtualAudio: VirtualAudio? = null

    /**
     * Wall-clock start of the take, used only to log how long it ran.
     */
    private var recordStartMillis: Long = 0

    /**
     * Output path for the merged audio. initData sets a wav path; mergeAndExport replaces it with
     * an mp3 path before copying or exporting, and saveRecord stores whichever path is current.
     */
    private lateinit var mergePath: String
    private var recordDBInfo: RecordDBInfo? = null

    private var mTextSize = 15
    private var content = ""
    /**
     * Decides whether back and export go through mergeAndExport, and whether saveRecord stores
     * mergePath and wave data. It is set when recording starts. It is cleared when an export
     * started from back fails, or when back finds nothing to merge.
     */
    private var hasRecordedAudio = false
    /**
     * Once a finished export sets it, onBackPressed leaves at once instead of exporting again. It
     * is cleared again when an export started from the dialog fails.
     */
    private var isExported = false
    /**
     * False when a record was passed in. A new record with no text and no audio is not stored on
     * save.
     */
    private var isNewRecord = true
    /**
     * Touch tracking for tvContent: the last pointer position, the summed absolute movement on
     * each axis and the down time. Together they tell a tap from a scroll.
     */
    private var pointX = 0f
    private var pointY = 0f
    private var mMoveX = 0f
    private var mMoveY = 0f
    private var mDownTime: Long = 0
    /**
     * State of the export dialog's checkbox, passed to EditActivity as
     * intent_extra_is_chagne_text.
     */
    private var isChangeText = true
    private var recordWaitDialog: RecordWaitDialog? = null
    /**
     * isRecordWaiting is true until the wait dialog reports onRecordFinish, and isExporting is
     * true while an export runs. Together they decide whether onRecordFinish or onExportEnd does
     * the final save.
     */
    private var isRecordWaiting = false
    private var isExporting = false
    /**
     * Set while the text-size slider is held, so dispatchTouchEvent lets a drag continue even when
     * it leaves the slider's hit area.
     */
    private var isSeekBarTouching = false
    /**
     * Posted on centerLine; it drives the recording clock one tick per second.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            updateTimer()
        }
    }

    /**
     * Posted every 100 ms during playback to move the cursor.
     */
    private val scrollRunnable = object : Runnable {
        override fun run() {
            updataVoiceTime()
        }
    }

    /**
     * When it runs, it starts the player only if mode is still 2, then begins moving the cursor.
     */
    private val playStartRunnable = object : Runnable {
        override fun run() {
            if (mode == 2) {
                virtualAudio!!.start()
                updataVoiceTime()
            }
        }
    }
    /**
     * One-time tip overlay on the decor view. While it is non-null, taps on tvContent do not open
     * the editor.
     */
    var mPopTips: View? = null

    //</editor-fold>

    //<editor-fold desc="录音参数">
    var minBufferSize = 0
    /**
     * After any change to mode, refreshUi must be called; it derives visibility, the play icon and
     * mIsPlayering from the mode.
     */
    var mode = 0

    // 0 正常状态
    // 1 录音状态
    // 2 预览状态
    // 3 结束录音状态

    private var istextsizemode = false
    /**
     * AudioInfo for the take being recorded. startRecord creates it once the recorder has started,
     * and stopRecord appends it to listAudioInfo.
     */
    private var mAudioInfo: AudioInfo? = null //存储音频信息

    /**
     * 当前页面声音文件列表
     */
    val listAudioInfo = ArrayList<AudioInfo>()

    /**
     * 简单合并列表
     */
    var mRecordList = ArrayList<RecordModel>()

    /**
     * 增加传递使用列表
     */
    var mMegerList = ArrayList<RecordMegerModel>()

    /**
     * 当前录制文件
     */
    private var mRecordFile: File? = null

    /**
     * 当前录音结束时间
     */
    private var endRecordPosition = 0


    /**
     * Shows the tip only while the key_is_show_record_click_tip preference is true, and sets it to
     * false at once. The view is added 500 ms later, and only if the activity still exists and the
     * view is not already attached. dispatchTouchEvent removes it on the next touch.
     */
    private fun showClickTip() {
        if (!ConfigMng.getInstance().getBoolean("key_is_show_record_click_tip", true)) {
            return
        }
        mPopTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_record_detail_tips, null)
        val decorView = window.decorView
        val decorLayout = decorView as FrameLayout
        decorLayout.postDelayed({
            if (!isDestroyed && mPopTips != null
                && decorLayout.indexOfChild(mPopTips) == -1
            ) {
                decorLayout.addView(mPopTips)
            }
        }, 500)
        ConfigMng.getInstance().putBoolean2("key_is_show_record_click_tip", false)
        ConfigMng.getInstance().apply()
    }


    /**
     * Request code 201 belongs to RecordEditActivity, which is opened from initData, the edit icon
     * and taps on the text. Its result replaces the script text; a missing result empties content,
     * and refreshUi then shows the placeholder instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 201 && data != null) {
            val result = data.getStringExtra("result_edit_record")
            content = result ?: ""
            tvContent.text = result
            refreshUi()
        }
    }

    /**
     * 合并
     */
    private fun mergeRecords() {
        // Rebuilds mMegerList from scratch by replaying every take in recording order, so a later
        // take overwrites the parts of earlier slices it overlaps. With no takes, this returns
        // before the player is touched.
        if (mRecordList.isEmpty()) {
            return
        }
        UiLogger.logDebug(TAG, "mRecordList:" + Gson().toJson(mRecordList))
        mMegerList.clear()
        var maxEndTime = 0f
        var subList = ArrayList<RecordMegerModel>()
        mRecordList.forEach {
            // subList is reused for every take and copied into mMegerList by addAll, so clearing
            // it does not affect slices already stored.
            subList.clear()
            // The first take's slice is anchored at 0, not at the take's own start.
            if (mMegerList.isEmpty()) {
                maxEndTime = it.endTime
                mMegerList.add(
                    RecordMegerModel(
                        0f,
                        maxEndTime,
                        it
                    )
                )
            } else {
                if (maxEndTime < it.endTime) {
                    maxEndTime = it.endTime
                }
                // isAdd stays true only when no existing slice overlaps the take; the take is then
                // appended as its own slice. Otherwise subList replaces the whole list; it already
                // holds the take's slice whenever the overlapped slice starts at or before the
                // take.
                var isAdd = true
                // 新录制覆盖旧片段中与其重叠的部分
                mMegerList.forEach { merge ->
                    when {
                        merge.endTime <= it.startTime -> {
                            //保留在录制开始之前结束的片段
                            subList.add(merge)
                        }
                        merge.startTime > it.endTime -> {
                            //保留在录制结束之后开始的片段
                            subList.add(merge)
                        }
                        // Reached only for an overlap, since the first branch has already taken
                        // every slice that ends at or before the take's start.
                        merge.endTime > it.startTime -> {

                            isAdd = false
                            // A slice that starts before the take is split around it. Example:
                            // slice A 0–6 s and take B 2–4 s give A 0–2, B 2–4 and A 4–6.
                            if (merge.startTime < it.startTime) {
                                //开始位置不变
                                subList.add(merge.copy().apply {
                                    startTime = merge.startTime
                                    endTime = it.startTime
                                })
                                //新的替换
                                subList.add(
                                    RecordMegerModel(
                                        it.startTime,
                                        it.endTime,
                                        it
                                    )
                                )
                                if (merge.endTime > it.endTime) {
                                    subList.add(merge.copy().apply {
                                        startTime = it.endTime
                                        endTime = merge.endTime
                                    })
                                }
                            } else if (merge.startTime == it.startTime) {
                                subList.add(
                                    RecordMegerModel(
                                        it.startTime,
                                        it.endTime,
                                        it
                                    )
                                )
                                if (merge.endTime > it.endTime) {
                                    subList.add(merge.copy().apply {
                                        startTime = it.endTime
                                        endTime = merge.endTime
                                    })
                                }
                            } else {
                                // A slice that starts inside the take loses its head, and only its
                                // part after the take's end survives. The take's own slice is not
                                // added in this branch.
                                if (merge.endTime > it.endTime) {
                                    subList.add(merge.copy().apply {
                                        startTime = it.endTime
                                        endTime = merge.endTime
                                    })
                                }
                            }
                        }
                    }
                }
                if (isAdd) {
                    mMegerList.add(
                        RecordMegerModel(
                            it.startTime,
                            it.endTime,
                            it
                        )
                    )
                } else {
                    mMegerList.clear()
                    mMegerList.addAll(subList)
                }

            }

        }
        // The player is refilled with every slice, each trimmed to its span inside its own file.
        // The trim is measured from realStartTime: a slice 4–6 s cut from a take whose
        // realStartTime is 0 plays that file from 4 to 6 s.
        virtualAudio?.reset()
        if (mMegerList.isNotEmpty()) {
            mMegerList.forEach {
                val music = VirtualUtils.createMusic(it.filePath)
                music?.setTrimRange(
                    it.startTime - it.realStartTime,
                    it.endTime - it.realStartTime
                )
                virtualAudio?.addMusic(music)
                UiLogger.logDebug(
                    TAG,
                    "mRecordList1:realStart:${it.realStartTime} " +
                            "realEnd:${it.realEndTime} " +
                            "startTime:${it.startTime} " +
                            "endTime:${it.endTime} " +
                            "path:${it.filePath} " +
                            "megerStart:${(it.startTime - it.realStartTime)} " +
                            "megerEnd:${(it.endTime - it.realStartTime)}"
                )
            }
        }
        virtualAudio?.commitMusicList()

        mRecordList.forEach {

        }

    }


    /**
     * Hands the record's audio path and its duration to EditActivity as a SoundInfo, together with
     * the text-conversion choice. It reads recordDBInfo, so saveRecord calls it only after filling
     * in the path.
     */
    private fun openEditActivity() {
        val intent = Intent()
        intent.setClass(this@RecordDetailActivity, EditActivity::class.java)
        val audioInfo = AudioInfo(
            EditorUtils.millisSuffix(),
            recordDBInfo?.path
        )
        audioInfo.endRecordTime =
            VirtualUtils.getVideoDuration(recordDBInfo?.path)
        intent.putExtra("intent_extra_audio", SoundInfo(audioInfo))
        intent.putExtra("intent_extra_is_chagne_text", isChangeText)
        startActivity(intent)
    }

    /**
     * Runs FileUtils2.deleteFileOrDirWithRename on the record directory and recreates it before
     * anything is recorded. It then loads an existing record when one was passed in.
     */
    private fun initData() {
        FileUtils2.deleteFileOrDirWithRename(File(PathUtils.getRecordDir()), false)
        PathUtils.createDirs(File(PathUtils.getRecordDir()))
        mergePath = PathUtils.getRecordPath("wav")
        val json = intent.getStringExtra("intent_extra_record")
        if (!TextUtils.isEmpty(json)) {
            isNewRecord = false
            val info = Gson().fromJson<RecordInfo>(json, object : TypeToken<RecordInfo>() {}.type)
            recordDBInfo = info?.recordInfoToDb()
            mTextSize = recordDBInfo?.textSize ?: mTextSize
            recordDBInfo?.content?.let {
                content = it
                tvContent.text = it
            }
            recordPath = recordDBInfo?.path
            val waveData = recordDBInfo?.waveData
            // Wave data is either a path to a file holding a JSON array of shorts or, when no such
            // file exists, a comma-separated list of numbers. An entry that is not a number makes
            // toShort throw.
            if (!TextUtils.isEmpty(waveData)) {
                var strlist: List<String>? = null
                val recDataList = ArrayList<Short>()
                if (FileUtils2.pathExists(waveData)) {
                    val allData: String = MediaFileUtils.readFileToString(File(waveData))
                    val tempRecDataList = Gson().fromJson<ArrayList<Short>>(allData, object : TypeToken<ArrayList<Short?>?>() {}.type)
                    if (tempRecDataList != null) {
                        recDataList.addAll(tempRecDataList)
                    }
                } else {
                    strlist = waveData?.split(",")
                    if (strlist != null) {
                        strlist.forEach {
                            recDataList.add(it.toShort())
                        }
                    }
                }

                // The loaded file becomes the first take, running from startTime (still 0 here) to
                // its duration in seconds, so mergeRecords merges new takes over it.
                endRecordPosition = VirtualUtils.getVideoDuration(recordPath)
                val model = RecordModel(
                    startTime,
                    endRecordPosition / 1000f,
                    recordPath
                )
                mRecordList.add(model)
                val mMusic = VirtualUtils.createMusic(recordPath)
                // A missing or zero-length audio file closes the screen before the file is given
                // to the player.
                if (!FileUtils2.pathExists(recordPath) || VirtualUtils.getVideoDuration(
                        recordPath
                    ) == 0
                ) {
                    finish()
                    return
                }
                // virtualAudio exists here because onCreate runs initViews first.
                virtualAudio?.addMusic(mMusic)

                virtualAudio?.commitMusicList()
                updateTimelineWidth(endRecordPosition)

                if (recDataList.size > 0) {
                    waveVolumenail.setRecDataList(recDataList)
                    waveVolumenail.setStart(0)
                    waveVolumenail.setEnd(endRecordPosition)

                    waveVolumenail.invalidate()
                }
                btnExport.isEnabled = true
                UiLogger.logDebug(TAG, "sendData:initData:start:$endRecordPosition size:${recDataList.size}")

                // Only a record with wave data opens in the stopped state with the timeline
                // filled. A record without wave data opens idle, with only its text loaded.
                mode = 3
            } else {
                mode = 0
            }
        }
        // Maps text size to slider progress with progress = (size - 10) * 2, which the slider
        // listener inverts. Size 15 gives progress 10, which maps back to 15.
        sbText.progress = (mTextSize - 10) * 2
        tvContent.setTextSize(mTextSize.toFloat())
        refreshUi()
        if (intent.getBooleanExtra("intent_extra_is_edit", false)) {
            RecordEditActivity.start(this, content, mTextSize, 201)
        }
    }

    /**
     * Prepares a new take: bumps the counter to get a fresh file name and builds a 44100 Hz stereo
     * 16-bit PCM microphone recorder with the platform's minimum buffer. getMinBufferSize returns
     * a negative error code for an unsupported format, and the AudioRecord constructor then
     * throws; startRecord catches that.
     */
    private fun createRecorder() {
        mRecordCount++

        mRecordFile = File(PathUtils.getRecordPathWithName(mRecordCount.toString(), "wav"))
        minBufferSize = AudioRecord.getMinBufferSize(
            44100,
            AudioFormat.CHANNEL_IN_STEREO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            44100,
            AudioFormat.CHANNEL_IN_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            minBufferSize
        )
    }

    /**
     * Starts a take when the microphone permission is already held. Otherwise
     * checkRecordPermission has started a request, and onGranted performs the same steps later.
     * startRecord puts the mode back if the microphone probe or the recorder fails.
     */
    private fun startRecording() {
        //检查是否有权限，无权限去申请
        if (checkRecordPermission()) {
            hasRecordedAudio = true
            mode = 1
            refreshUi()
            startRecord()
        }
    }

    /**
     * Creates the player and wires every control. It must run before initData, which adds the
     * loaded file to virtualAudio and may enable export again.
     */
    private fun initViews() {
        btnExport.isEnabled = false
        endRecordPosition = 0
        virtualAudio = VirtualAudio(this)
        virtualAudio?.setListener(RecordDetailPlayerListener())
        centerLine.setShowAddBtn(false)
        centerLine.setLineColor(ContextCompat.getColor(this, R.color.c5))
        sbText.setHidePrompt()
        //导出
        btnExport.setOnClickListener(object : View.OnClickListener {
            // A take in progress is stopped and merged first, so the export includes it.
            override fun onClick(v: View) {
                if (mIsRecord) {
                    stopRecord()
                    mergeRecords()
                }
                AgentEvent.report("teleprompter_export")
                AgentEvent.report("export_click")
                showExportDialog()
            }
        })
        sbText.setPointDraw(R.drawable.seek_thumb_12dp)
        sbText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Integer division moves the size in steps of 5: progress 0–9 gives 10, 10–19
                // gives 15 and 20–29 gives 20.
                mTextSize = progress / 10 * 5 + 10
                tvContent.setTextSize(mTextSize.toFloat())
                UiLogger.logDebug(TAG, "sbText:progress:$progress textSize:$mTextSize")
                refreshUi()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        btnRecord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AgentEvent.report("teleprompter_record")
                startRecording()
            }
        })
        ivTextSize.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AgentEvent.report("teleprompter_font")
                istextsizemode = true
                refreshUi()
            }
        })
        ivTextEidt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // pauseRecording ends playback, or the current take, before the editor opens.
                pauseRecording()
                AgentEvent.report("teleprompter_edit")
                RecordEditActivity.start(this@RecordDetailActivity, content, mTextSize, 201)
            }
        })
        btnPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This button starts a new take at the cursor. refreshUi labels it continue when
                // the cursor is within 150 ms of the end and replace otherwise. Only the replace
                // case is reported as teleprompter_change.
                startRecording()
                if (endRecordPosition - hsvTimeline.getProgress() >= 150) {
                    AgentEvent.report("teleprompter_change")
                }
            }
        })
        btnStop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ends the take and widens the timeline to the new end. It snaps the cursor to the
                // end when the cursor is within 150 ms of it, then re-merges so playback includes
                // the take. stopRecord also sets mode 3 and refreshes.
                mode = 3
                mIsRecord = false
                refreshUi()
                stopRecord()
                updateTimelineWidth(endRecordPosition)
                if (endRecordPosition - hsvTimeline.getProgress() < 150) {
                    hsvTimeline.setProgress(endRecordPosition)
                }
                mergeRecords()
                startTime = 0f
                endTime = 0f
            }
        })
        ivPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles between playing (2) and stopped (3). In any other mode the icon does
                // nothing.
                if (mode == 2) {
                    mode = 3
                    refreshUi()
                    pausePlayback()
                } else if (mode == 3) {
                    mode = 2
                    refreshUi()
                    playRecord()
                }
            }
        })

        ivRecordClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        rlThumbnail.setListener(object : EditZoomRelativeLayout.OnZoomListener {
            var cur = 1f
            // The pinch factor scales the zoom time captured at onDown and is clamped to
            // 0.2…maxZoomTime. For example, 1.0 at down and a factor of 0.1 give 0.1, which
            // becomes 0.2. The timeline is then resized for the new scale.
            override fun onZoom(zoomValue: Double) {
                val zoomTime: Float = (cur * zoomValue).toFloat()
                UiLogger.logDebug(TAG, "onZoom:$zoomValue zoomTime:$zoomTime")
                ScreenConfig.setZoomTime(
                    Math.max(
                        0.2f,
                        Math.min(ScreenConfig.maxZoomTime, zoomTime)
                    )
                )
                updateTimelineWidth(endRecordPosition)
            }

            override fun onDown() {
                cur = ScreenConfig.zoomTime
            }

            override fun onUp() {

            }

            override fun onOtherAction(event: MotionEvent) {

            }
        })
        hsvTimeline.setGestureDetector(object : GestureDetector.SimpleOnGestureListener() {
            // Touching the timeline during playback returns to mode 3 and stops the player before
            // the scroll is handled.
            override fun onDown(e: MotionEvent): Boolean {
                if (mIsPlayering) {
                    mode = 3
                    refreshUi()
                    pausePlayback()
                }
                return super.onDown(e)
            }
        })

        hsvTimeline.setScrollViewListener(object : ScrollInterceptor {
            // When not recording, each scroll updates the position/length label and calls
            // refreshUi, which also switches btnPlay between continue and replace.
            override fun onScrollChanged(scrollx: Int, isFling: Boolean, isFoucs: Boolean) {
                waveVolumenail.invalidate()
                UiLogger.logDebug(TAG, "onSeekTo:mIsRecord:$mIsRecord")
                if (!mIsRecord) {

                    var curTime: Long = hsvTimeline.getProgress().toLong()
                    if (curTime < 0) {
                        curTime = 0
                    }
                    tvDuration.text = TimeFormatter.formatTime(
                        curTime,
                        false,
                        true
                    ) + "/" + TimeFormatter.formatTime(
                        endRecordPosition.toLong(),
                        false,
                        true
                    )
                    refreshUi()

                }

            }

            // Answers isIntercept with whether recording is running.
            override fun isIntercept(): Boolean {
                return mIsRecord
            }

            override fun onActionDown() {

            }

            override fun onActionUp() {

            }

            override fun computeScroll(scrollX: Int) {

            }
        })
        // Only tracks whether the slider is held, for dispatchTouchEvent. Returning false leaves
        // the touch to the SeekBar itself.
        sbText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isSeekBarTouching = true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        isSeekBarTouching = true
                    }
                    MotionEvent.ACTION_UP -> {
                        isSeekBarTouching = false
                    }

                }
                UiLogger.logDebug(TAG, "sbText:" + isSeekBarTouching)
                return false
            }

        })
        tvContent.setOnTouchListener(object : View.OnTouchListener {
            // A touch counts as a tap when it lasts under 200 ms and the summed movement on each
            // axis stays under 20 px. For example, drifts of 8 px and 15 px sum to 23 px, which is
            // not a tap. A tap opens the editor only when the text is clickable (modes 0 and 3)
            // and no tip is showing. Returning false keeps the text scrollable.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        pointX = event.x
                        pointY = event.y
                        mMoveX = 0f
                        mMoveY = 0f
                        mDownTime = System.currentTimeMillis()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        mMoveX += Math.abs(event.x - pointX)
                        mMoveY += Math.abs(event.y - pointY)
                        pointX = event.x
                        pointY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        if ((System.currentTimeMillis() - mDownTime < 200) && mMoveX < 20 && mMoveY < 20) {
                            if (tvContent.isClickable && mPopTips == null) {
                                pauseRecording()
                                RecordEditActivity.start(this@RecordDetailActivity, content, mTextSize, 201)
                            }
                        }
                    }

                }
                return false
            }
        })

        // In this listener only onSeekTo changes state. getScroll, getMode, getMaxWdith and
        // getCurrentItemTime report live values; the other members return fixed values or do
        // nothing.
        waveVolumenail.setListener(object : OnThumbNailListener {

            override fun getCoordinates(time: Int, scrollX: Int): Int {
                return 0
            }

            override fun checkShowTransitionTip(point: RectF) {
            }

            override fun onTrimTipsShow(start: RectF?, end: RectF?) {
            }

            override fun onMute(mute: Boolean): Boolean {
                return false
            }

            override fun onSeekTo(
                msec: Int,
                index: Int,
                isFromUser: Boolean
            ) {
                // When the wave view reports a time past the known end, the end grows and the
                // timeline widens to match. Earlier times are ignored.
                if (endRecordPosition < msec) {

                    UiLogger.logDebug(TAG, "stopRecord:onSeekTo:endRecordPosition:$endRecordPosition msec:$msec")

                    endRecordPosition = msec

                    updateTimelineWidth(endRecordPosition)
                }
            }

            override fun setSceneList(list: List<Scene?>?, length: Int) {
            }

            override fun setSceneList(list: List<Scene?>?, needSeek: Boolean) {
            }

            override fun refreshMatchCut(musicDuration: Int) {
            }

            override fun isFromBatch(): Boolean {
                return false
            }

            override fun isWelt(): Boolean {
                return false
            }

            override fun isLoadThumb(): Boolean {
                return false
            }

            override fun checkActionEnable(enable: Boolean): Boolean {
                return false
            }

            override fun refreshMeasuredDimension(left: Int, width: Int) {
            }

            override fun getIndexStartTime(index: Int): Int {
                return 0

            }

            override fun setDisallowInterceptTouch(disallowIntercept: Boolean) {
            }

            override fun getCurrentItemTime(): Float {
                return ScreenConfig.zoomTime
            }

            override fun onEnding() {
            }

            override fun isShowMenu(): Boolean {
                return false
            }

            override fun onAiScene(sceneId: Int) {
            }

            override fun isCanTrim(left: Boolean, time: Float): Boolean {
                return false
            }

            override fun onClickCover() {
            }

            override fun getCover(): CaptionLiteObject {
                return CaptionLiteObject("")
            }

            override fun getEnding(): MediaObject {
                return MediaObject()
            }

            override fun getTransitionIndex(): Int {
                return 0
            }

            override fun onTransition(index: Int) {
            }

            override fun onSaveDraft(type: Int) {
            }

            override fun getScroll(): ThumbHorizontalScrollView {
                return hsvTimeline
            }

            override fun getMode(): Int {
                return mode
            }

            override fun getSceneList(): List<Scene?>? {
                return ArrayList()
            }

            override fun onScene(index: Int) {
            }

            override fun getRightSpace(): Int {
                return 0
            }

            override fun getMaxWdith(): Int {
                return hsvTimeline.width
            }

            override fun onSaveMediaStep(newFilePath: String?, type: Int) {
            }

            override fun onBeginRecord(index: Int) {
            }

            override fun isCanLongPress(): Boolean {
                return false
            }

            override fun onLongSort(index: Int, scrollX: Int) {
            }

            override fun onLongBegin(size: Int) {
            }

            override fun registerPositionListener(listener: PositionListener?) {
            }

            override fun getMusicDataGroupList(): ArrayList<TimeDataInfo<Any>>? {
                return ArrayList()

            }


            override fun getDataGroupList(): ArrayList<TimeDataInfo<Any>>? {
                return ArrayList()

            }

            override fun onLongUp(
                isMove: Boolean,
                type: Int,
                runnable: Runnable
            ) {
            }

            override fun unregisterPositionListener(listener: PositionListener?) {
            }

            override fun isBatchOpen(): Boolean {
                return false

            }

            override fun onLoad(seekTo: Int, isRefresh: Boolean) {
            }

            override fun isCanScroll(): Boolean {
                return true
            }

            override fun isRemaining(): Boolean {
                return false
            }
        })

    }

    /**
     * Writes mMegerList to the file at mergePath. needSave true comes from the export dialog and,
     * on success, saves and closes; false comes from back, which saves and then leaves. A single
     * slice is copied instead of exported, and if that copy fails, the general export runs
     * instead.
     */
    private fun mergeAndExport(needSave: Boolean) {
        if (mMegerList.isNotEmpty()) {
            if (mMegerList.size == 1) {
                mergePath = PathUtils.getRecordPath("mp3")
                val filePath: String = mMegerList[0].filePath
                if (FileUtils2.copyPath(filePath, mergePath)) {
                    FileUtils2.deletePath(mMegerList[0].filePath)
                    hideLoading()
                    // super.onBackPressed skips this class's override, which would otherwise start
                    // another export.
                    if (!needSave) {
                        saveRecord(needSave)
                        super.onBackPressed()
                    } else {
                        saveRecord(needSave)
                    }
                    return
                }
            }

            // Slices are laid back to back, each starting on the output timeline where the
            // previous slice ended on the output timeline. For example, slices 0–3 s and 5–7 s
            // map to output 0–3 and 3–5. A zero-length slice is skipped and does not move the
            // offset.
            var timelineoffset = 0f
            val config = ExportAudioConfig()
            config.configure(2, 44100, 128000)
            // The player is reset because the export runs through it. Slices are added again with
            // the same trim ranges as in mergeRecords, plus a timeline range for each.
            virtualAudio?.reset()
            mMegerList.forEach {
                val music = VirtualUtils.createMusic(it.filePath)
                //trim
                val trimStart = it.startTime - it.realStartTime
                val trimEnd = it.endTime - it.realStartTime

                music?.setTrimRange(trimStart, trimEnd)

                //timeline offset
                val timelineStart = timelineoffset
                val timelineEnd = (it.endTime - it.startTime) + timelineStart
                music?.setTimelineRange(timelineStart, timelineEnd)
                UiLogger.logLink("mergeRecord path:${music.musicPath}")
                UiLogger.logLink("mergeRecord trim Start:$trimStart")
                UiLogger.logLink("mergeRecord trim   End:$trimEnd")
                UiLogger.logLink("mergeRecord timeline start:$timelineStart")
                UiLogger.logLink("mergeRecord timeline   end:$timelineEnd")
                val duration = timelineEnd - timelineStart
                if (duration > 0) {
                    timelineoffset = timelineEnd
                    virtualAudio?.addMusic(music)
                } else {
                    UiLogger.logLink("mergeRecord duration:$duration")
                }
            }
            virtualAudio?.commitMusicList()
            // isExporting keeps the wait dialog's onRecordFinish from saving while this export
            // runs.
            isExporting = true
            mergePath = PathUtils.getRecordPath("mp3")
            virtualAudio?.exportAudio(
                this, mergePath,
                config, object : ExportListener {
                    override fun onExportStart() {
                    }

                    override fun onExporting(progress: Int, max: Int) {
                    }

                    // On the back path, the save keeps the audio path only if the export
                    // succeeded; onBackPressed then leaves, because isExported is now set. On the
                    // dialog path, this saves only if the wait dialog has already finished.
                    // Otherwise its onRecordFinish saves once it finds mergePath present.
                    override fun onExportEnd(result: Int, progress: Int, resultPath: String?) {
                        UiLogger.logLink("mergeRecord result:$result")
                        isExporting = false
                        virtualAudio?.reset()
                        isExported = true
                        hideLoading()
                        if (!needSave) {
                            if (result < 0) {
                                hasRecordedAudio = false
                            }
                            saveRecord(needSave)
                            this@RecordDetailActivity.onBackPressed()
                        } else {
                            if (result >= 0) {
                                AgentEvent.report("teleprompter_export_success")
                                AgentEvent.report("export_success")
                            } else {
                                AgentEvent.report("teleprompter_export_faild")
                                AgentEvent.report("export_faild")
                            }
                            //等待录制完成跳转
                            if (result < 0) {
                                // Nothing was exported, so back still saves the record.
                                isExported = false
                                recordWaitDialog?.hide()
                            } else if (!isRecordWaiting) {
                                recordWaitDialog?.hide()
                                saveRecord(needSave)
                            }
                        }
                    }
                })
        } else {
            // With no slices, a back press clears hasRecordedAudio and calls onBackPressed again,
            // which then saves the text only and leaves.
            if (!needSave) {
                hasRecordedAudio = false
                onBackPressed()
            }
        }

    }

    /**
     * Shows the text-size row in place of the edit row while istextsizemode is set.
     */
    private fun updateEditLayout() {
        if (istextsizemode) {
            llEdit.visibility = View.GONE
            llTextSize.visibility = View.VISIBLE
        } else {
            llEdit.visibility = View.VISIBLE
            llTextSize.visibility = View.GONE

        }
    }

    /**
     * Applies content and mode to the views. It is the only place that sets mIsPlayering, which is
     * true only in mode 2. Empty content shows a two-line placeholder in a lighter color.
     */
    private fun refreshUi() {
        //刷新文字内容
        if (!TextUtils.isEmpty(content)) {
            tvContent.setTextColor(resources.getColor(R.color.t1))
            tvContent.text = content

        } else {
            tvContent.setTextColor(resources.getColor(R.color.t3))
            tvContent.text =
                getString(R.string.teleprompter_txt_tips2) + "\n" + getString(R.string.teleprompter_txt_tips3)

        }

        //刷新模式
        when (mode) {
            // 0 正常状态
            0 -> {
                llBottom.visibility = View.VISIBLE
                llRecord.visibility = View.GONE
                rlEdit.visibility = View.VISIBLE
                tvContent.isClickable = true
                updateEditLayout()
                mIsPlayering = false
            }
            // 1 录音状态
            1 -> {
                llBottom.visibility = View.GONE
                llRecord.visibility = View.VISIBLE
                ivPlay.visibility = View.GONE
                btnPlay.visibility = View.GONE
                btnStop.visibility = View.VISIBLE
                rlEdit.visibility = View.GONE
                timeline.visibility = View.INVISIBLE
                tvContent.isClickable = false
                mIsPlayering = false
            }
            // 2 预览状态
            2 -> {
                llBottom.visibility = View.GONE
                llRecord.visibility = View.VISIBLE
                ivPlay.visibility = View.VISIBLE
                DrawableTints.setImageResourceTinted(ivPlay, R.drawable.svg_suspend2_1, R.color.white)
                // btnPlay stays visible but disabled, so a take cannot start during playback.
                btnPlay.isEnabled = false
                btnPlay.visibility = View.VISIBLE
                btnStop.visibility = View.GONE
                rlEdit.visibility = View.VISIBLE
                timeline.visibility = View.VISIBLE
                tvContent.isClickable = false
                updateEditLayout()
                var curTime: Long = hsvTimeline.getProgress().toLong()
                if (curTime < 0) {
                    curTime = 0
                }
                tvDuration.text = TimeFormatter.formatTime(
                    curTime,
                    false,
                    true
                ) + "/" + TimeFormatter.formatTime(
                    endRecordPosition.toLong(),
                    false,
                    true
                )
                mIsPlayering = true
            }
            // 3 结束录音状态（预览状态的停止播放）
            3 -> {
                llBottom.visibility = View.GONE
                llRecord.visibility = View.VISIBLE
                ivPlay.visibility = View.VISIBLE
                DrawableTints.setImageResourceTinted(ivPlay, R.drawable.svg_play2_2_16dp, R.color.white)
                btnPlay.isEnabled = true
                btnPlay.visibility = View.VISIBLE

                // For an end at 8000 ms, a cursor at 7900 shows continue and a cursor at 7000
                // shows replace.
                if (endRecordPosition - hsvTimeline.getProgress() < 150) {
                    btnPlay.setText(R.string.index_txt_continue)
                } else {
                    btnPlay.setText(R.string.index_txt_replace)
                }
                btnStop.visibility = View.GONE
                rlEdit.visibility = View.VISIBLE
                timeline.visibility = View.VISIBLE
                tvContent.isClickable = true
                updateEditLayout()
                var curTime: Long = hsvTimeline.getProgress().toLong()
                if (curTime < 0) {
                    curTime = 0
                }
                tvDuration.text = TimeFormatter.formatTime(
                    curTime,
                    false,
                    true
                ) + "/" + TimeFormatter.formatTime(
                    endRecordPosition.toLong(),
                    false,
                    true
                )

                mIsPlayering = false
            }
        }
    }

    /**
     * 检查录音权限
     */
    fun checkRecordPermission(): Boolean {
        // Returns whether RECORD_AUDIO is held right now. When it is not, this starts a strict
        // request with code 9 and returns false, so callers wait for onGranted, onShowRationale or
        // onResult.
        val isHasPerssion = PermissionManager.getInstance().checkPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO))
        if (!isHasPerssion) {
            PermissionRequest.with(this).setStrict(true).permission(Manifest.permission.RECORD_AUDIO).requestCode(9).grantListener(this).rationaleListener(this).resultListener(this).request()
        }
        return isHasPerssion
    }

    override fun isNotchSupported(): Boolean {
        return false
    }

    override fun onNeverAskAgain(requestCode: Int) {
    }

    /**
     * The settings intent supplied by the permission library is started only when the user picks
     * the settings button.
     */
    override fun onResult(requestCode: Int, intent: Intent) {
        //已禁止，引导去设置页开启录音权限
        val dialog =
            Dialogs.showTwoButtons(this,
                getString(R.string.permission_txt_microphone1),
                getString(R.string.index_btn_setting),
                getString(R.string.index_btn_cancel),
                DialogInterface.OnClickListener { d, _ ->
                    d.dismiss()
                    startActivity(intent)
                }, null)
        dialog.show()
    }

    override fun onDenied(requestCode: Int) {
    }

    /**
     * Checks the permission again, then starts the take exactly as startRecording does.
     */
    override fun onGranted(requestCode: Int) {
        val hasPer = PermissionManager.getInstance().checkPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO))
        if (hasPer) {
            hasRecordedAudio = true
            mode = 1
            refreshUi()
            startRecord()
        }
    }

    /**
     * Explains why the microphone is needed. Choosing allow requests again through the library's
     * settings route, with the same code 9.
     */
    override fun onShowRationale(requestCode: Int) {
        val dialog = Dialogs.showTwoButtons(
            this,
            getString(R.string.NSMicrophoneUsageDescription),
            getString(R.string.index_btn_allow),
            getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { d, _ ->
                d.dismiss()
                PermissionRequest.with(this@RecordDetailActivity).settings().permission(Manifest.permission.RECORD_AUDIO)
                    .resultListener(this@RecordDetailActivity).requestCode(9).request()
            },
            null
        )
        dialog.show()
    }

    /**
     * 开始录音并启动计时
     */
    private fun startRecord() {
        // When the mic probe fails, this shows a toast, undoes the recording state set by the
        // caller and returns without touching the take list.
        if (!isMicAvailable) {
            showToast(resources.getString(R.string.index_txt_tips16))
            hasRecordedAudio = listAudioInfo.isNotEmpty()
            mode = if (mRecordList.isEmpty()) 0 else 3
            refreshUi()
            return
        }
        recordStartMillis = System.currentTimeMillis()
        // 获取时间线当前的偏移位置
        startTime = hsvTimeline.getProgress().toFloat() / 1000
        // If creating the recorder or starting capture fails, the mode goes back to idle or
        // stopped, the recorder is released and the file is dropped, so no take is added.
        try {
            createRecorder()
            startWaveRecording()
        } catch (e: Exception) {
            mIsRecord = false
            startTime = 0f
            audioRecord?.release()
            audioRecord = null
            mRecordFile = null
            showToast(resources.getString(R.string.index_txt_tips16))
            mode = if (mRecordList.isEmpty()) 0 else 3
            refreshUi()
            return
        }
        mIsRecord = true
        // mRecordFile was set by createRecorder, which succeeded by this point.
        mAudioInfo = AudioInfo(EditorUtils.millisSuffix(), mRecordFile!!.absolutePath)
        mode = 1
        refreshUi()
        //开始计时
        elapsedTime = hsvTimeline.getProgress().toLong()
        if (hsvTimeline.getProgress() < 0) {
            elapsedTime = 0
        }
        tvDuration.text =
            TimeFormatter.formatTime(elapsedTime, false, true)

        // 补齐到整秒后再按秒计时
        val extraTime: Long = 1000 - elapsedTime % 1000
        // Example: a cursor at 2300 ms shows 2300 now and gives an extra of 700, so the first tick
        // comes 700 ms later and shows 3000. At an exact second such as 2000, the extra is a full
        // 1000.
        elapsedTime = elapsedTime + extraTime
        // 显示录音中的时间
        centerLine.postDelayed(timerRunnable, extraTime)

    }

    /**
     * 录音计时，每秒刷新一次
     */
    private fun updateTimer() {
        // Shows the value, then advances it. The chain stops once mIsRecord is false or the
        // activity is destroyed, because nothing posts it again.
        if (!isDestroyed) {
            if (tvDuration != null && centerLine != null && mIsRecord) {
                tvDuration.text = TimeFormatter.formatTime(elapsedTime, false, true)
                elapsedTime += 1000
                centerLine.postDelayed(timerRunnable, 1000)
            }
        }
    }

    /**
     * 开始录制波音
     */
    private fun startWaveRecording() {
        // Does nothing without a take file. VolumeDeal receives the recorder, the take's start in
        // seconds, the wave view and its current data list, the buffer size, the take file's base
        // name and the record directory.
        if (mRecordFile != null) {
            volumeDeal = VolumeDeal()
            volumeDeal!!.Start(
                audioRecord,
                startTime,
                waveVolumenail,
                minBufferSize,
                FileUtil.getFileNameWithoutExtension(mRecordFile?.path),
                PathUtils.getRecordDir(),
                RecordDetailMessageCallback.Instance,
                this,
                waveVolumenail.getRecDataList()
            )

            try {
                // The wave view is told where on the timeline the new samples begin.
                waveVolumenail.setStart(hsvTimeline.getProgress())
                audioWave.startView()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 播放
     */
    fun playRecord() {
        // Ignored while already playing. Within 150 ms of the end, playback restarts from 0;
        // otherwise it resumes at the cursor.
        if (!virtualAudio!!.isPlaying()) {
            if (endRecordPosition - hsvTimeline.getProgress() < 150) {
                //重新播放，非追加
                virtualAudio!!.seekTo(0)
                hsvTimeline.setProgress(0)
                hsvTimeline.appScrollTo(
                    0, false
                )
            } else {
                //追加播放
                virtualAudio!!.seekTo(hsvTimeline.getProgress().toLong())
            }
            // The start is delayed 500 ms, after which updataVoiceTime drives the cursor. A pause
            // in the meantime leaves mode 2, so the start is skipped.
            centerLine.removeCallbacks(playStartRunnable)
            centerLine.removeCallbacks(scrollRunnable)
            centerLine.postDelayed(playStartRunnable, 500)
        }
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        // Without RECORD_AUDIO nothing changes, so mode and mIsRecord stay as they were.
        if (!PermissionManager.getInstance().checkPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO))) {
            //无权限不允许录制
            return
        }
        mIsRecord = false
        volumeDeal?.Stop()
        audioWave.stopView()
        var fDuration = 0f
        val resutlTime = System.currentTimeMillis() - recordStartMillis
        if (mRecordFile != null) {
            if (mRecordFile!!.exists()) {
                fDuration =
                    (VirtualUtils.getVideoDuration(mRecordFile!!.absolutePath) / 1000).toFloat()
            }
            endTime = startTime + fDuration

            // mAudioInfo stores endRecordPosition as it was before this take moves it.
            mAudioInfo!!.setEndRecordTime(endRecordPosition)

            listAudioInfo.add(mAudioInfo!!)
            val model = RecordModel(
                startTime,
                endTime,
                mRecordFile?.path
            )
            //添加对当前录制对象
            mRecordList.add(model)
        }
        UiLogger.logDebug(TAG, "stopRecord:start:$startTime endRecordPosition:$endRecordPosition mEndRecordTime:$endTime resutlTime:$resutlTime fDuration:$fDuration size:${waveVolumenail.getRecDataList().size}")
        // The recorded end only grows. With an end of 8000 ms, a take from 2.0 to 5.0 s keeps
        // 8000, while a take from 7.0 to 10.0 s moves it to 10000.
        if (endRecordPosition < (endTime * 1000).toInt()) {
            endRecordPosition = (endTime * 1000).toInt()
        }
        mode = 3
        refreshUi()
        btnExport.isEnabled = true

    }

    /**
     * Fills recordDBInfo, first creating a draft titled with the current date and time when no
     * record was loaded. It is stored unless it is a new record with neither text nor audio; in
     * that case only a refresh flag is returned. isClose true opens the editor and finishes with
     * result_record_list_is_close; false shows a toast and stays.
     */
    private fun saveRecord(isClose: Boolean) {
        if (recordDBInfo == null) {
            recordDBInfo = RecordDBInfo()
            recordDBInfo!!.title =
                getString(R.string.teleprompter_txt_draft) + " " + DateUtils.getCurrentDateTime()
        }

        UiLogger.logDebug(TAG, "safeRecord:" + mTextSize)
        //保存数据初始化
        recordDBInfo?.textSize = mTextSize
        recordDBInfo?.content = content
        if (hasRecordedAudio) {
            recordDBInfo?.path = mergePath
            // Wave samples go to a file whose path is derived from mergePath. That file is written
            // only if it does not exist yet, so repeated saves to one path keep the first data.
            val waveDbDataPath = PathUtils.getWaveDataPath(mergePath  + "record")
            if (!FileUtils2.pathExists(waveDbDataPath)) {
                val allData: String = Gson().toJson(waveVolumenail.getRecDataList())
                FileUtils2.appendStringToFile(
                    File(
                        waveDbDataPath
                    ), allData
                )
            }
            recordDBInfo?.waveData = waveDbDataPath
        }

        if (isNewRecord && TextUtils.isEmpty(content) && !hasRecordedAudio) {
            val intent = Intent()
            intent.putExtra("result_record_list_is_refresh", true)
            setResult(Activity.RESULT_OK, intent)
        } else {
            CoreService.getInstance().recordModule.saveRecord(0, recordDBInfo)
            if (isClose) {
                openEditActivity()
                val intent = Intent()
                intent.putExtra("result_record_list_is_close", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                ToastUtil.showResId(R.string.index_txt_tips55)
                //不关闭页面
                setResult(Activity.RESULT_OK)
            }
        }

    }


    /**
     * Converts a length in milliseconds to pixels at the current zoom: lineWidth = ceil(seconds /
     * zoomTime * itemSize). The track, ruler and wave views are each made one screen width wider
     * than that. Example: 5 s at zoomTime 0.5 and itemSize 60 gives 600 px.
     */
    private fun updateTimelineWidth(timelineWidth: Int) {
        val width = CoreUtils.getDisplayMetrics2().widthPixels
        val lineWidth = ceil(
            (EditorUtils.millisToSeconds(timelineWidth) / ScreenConfig.zoomTime) * ScreenConfig.itemSize
        ).toInt()
        val ljWidth = width + lineWidth
        hsvTimeline.setDuration(timelineWidth)
        hsvTimeline.setLineWidth(lineWidth)

        val params = rlTimeline.layoutParams as FrameLayout.LayoutParams
        params.width = ljWidth
        rlTimeline.layoutParams = params
        val params2 = timeline.layoutParams as LinearLayout.LayoutParams
        params2.width = ljWidth
        timeline.layoutParams = params2
        val params3 = waveVolumenail.layoutParams as LinearLayout.LayoutParams
        params3.width = ljWidth
        waveVolumenail.layoutParams = params3
    }

    /**
     * OK opens the wait dialog and starts the export. The checkbox row is shown only when
     * SpeechTextManager.isSpeechDisabled() is true. Each time the dialog opens, isChangeText is
     * reset to true when the row is shown and to false when it is hidden.
     */
    private fun showExportDialog() {
        val okBtnClickListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            AgentEvent.report("teleprompter_export_create")
            AgentEvent.report("export")
            showRecordWait()
        }
        val dismissListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }
        val view: View = View.inflate(this@RecordDetailActivity, R.layout.layout_record_input_dialog, null)
        var ivInputCheck: ImageView = view.findViewById(R.id.ivInputCheck)
        val llCheck: LinearLayout = view.findViewById(R.id.llCheck)
        ivInputCheck.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isChangeText = !isChangeText
                if (isChangeText) {
                    DrawableTints.setImageResourceTinted(ivInputCheck, R.drawable.svg_checkmark_1, R.color.white)
                    ivInputCheck.setBackgroundResource(R.drawable.c5_oval_selector)
                } else {
                    AgentEvent.report("teleprompter_export_text")
                    ivInputCheck.setImageDrawable(null)
                    ivInputCheck.setBackgroundResource(R.drawable.c2_oval_selector)
                }
            }
        })
        if (SpeechTextManager.isSpeechDisabled()) {
            llCheck.visibility = View.VISIBLE
            isChangeText = true
        } else {
            llCheck.visibility = View.GONE
            isChangeText = false
        }

        val dialog2 = Dialogs.showWithView(this@RecordDetailActivity, R.string.teleprompter_txt_create1, view, R.string.teleprompter_txt_create3, R.string.index_btn_cancel, okBtnClickListener, dismissListener)
        dialog2.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
            dialog.dismiss()
        })
        dialog2.show()
    }

    /**
     * Reuses one wait dialog, marks the wait as running and, when there is audio, starts the
     * export alongside it. Whichever of onRecordFinish and onExportEnd comes second does the save,
     * as long as the export produced its file.
     */
    private fun showRecordWait() {
        if (recordWaitDialog == null) {
            recordWaitDialog = RecordWaitDialog(this)
        }
        isRecordWaiting = true
        recordWaitDialog?.setOnRecordWaitListeren(object :
            RecordWaitDialog.OnRecordWaitListeren {
            override fun onRecordFinish() {
                if (isDestroyed || isFinishing) {
                    return
                }
                isRecordWaiting = false
                // With audio, saving happens here only if the export has already ended with its
                // output file present; otherwise onExportEnd does it.
                if (hasRecordedAudio) {
                    if (!isExporting && FileUtils2.pathExists(mergePath)) {
                        saveRecord(true)
                        recordWaitDialog?.hide()
                    }
                } else {
                    saveRecord(true)
                    recordWaitDialog?.hide()
                }
            }

        })
        recordWaitDialog?.show()
        if (hasRecordedAudio) {
            mergeAndExport(true)
        }
    }

    /**
     * Probes the microphone with a throwaway recorder. The microphone counts as available only if
     * the recorder was stopped after construction and then entered the recording state when
     * started. The recorder is released in finally, and an IllegalStateException counts as
     * unavailable.
     */
    private val isMicAvailable: Boolean
        get() {
            val recordInstance = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_DEFAULT,
                44100
            )
            var isAvailable = false
            try {
                isAvailable = recordInstance.recordingState == AudioRecord.RECORDSTATE_STOPPED
                recordInstance.startRecording()
                if (recordInstance.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                    recordInstance.stop()
                    isAvailable = false
                }
                recordInstance.stop()
            } catch (e: IllegalStateException) {
                isAvailable = false
            } finally {
                recordInstance.release()
            }
            return isAvailable
        }

    /**
     * 更新播放时间
     */
    private fun updataVoiceTime() {
        // This timer moves the cursor in 100 ms steps; it does not read the position from the
        // player. Example: with an end of 5000 and the cursor at 4950, 4950 + 100 ≥ 5000, so the
        // cursor snaps to 5000 and mode returns to 3.
        if (mIsPlayering) {
            // 获取和刷新显示时间
            UiLogger.logDebug(TAG, "updataVoiceTime:hsvTimeline.progress:${hsvTimeline.getProgress()}")
            if (hsvTimeline.getProgress() < endRecordPosition) {
                var curTime: Long = hsvTimeline.getProgress().toLong()
                if (curTime < 0) {
                    curTime = 0
                }
                tvDuration.text = TimeFormatter.formatTime(
                    curTime,
                    false,
                    true
                ) + "/" + TimeFormatter.formatTime(
                    endRecordPosition.toLong(),
                    false,
                    true
                )
                if (hsvTimeline.getProgress() + 100 >= endRecordPosition) {
                    hsvTimeline.setProgress(endRecordPosition)
                    mode = 3
                    refreshUi()
                } else {
                    hsvTimeline.setProgress(hsvTimeline.getProgress() + 100)
                    centerLine.postDelayed(scrollRunnable, 100)
                }
            }
        } else {
            // Once playback has stopped elsewhere, the next tick only settles the mode on stopped.
            mode = 3
            refreshUi()
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground pauses playback, or stops and merges the take being recorded.
        pauseRecording()
    }

    /**
     * mode 1 or mIsRecord counts as recording. A take that is running is stopped and merged, so it
     * becomes part of mMegerList.
     */
    private fun pauseRecording() {
        if (mode == 2) {
            mode = 3
            refreshUi()
            pausePlayback()
        } else if (mode == 1 || mIsRecord) {
            stopRecord()
            mergeRecords()
        }
    }

    /**
     * 暂停播放
     */
    private fun pausePlayback() {
        virtualAudio!!.stop()
    }

    /**
     * With audio, leaving takes two passes: mergeAndExport exports and then calls back here, where
     * isExported lets it leave. Without audio, the record is saved and the activity leaves 200 ms
     * later.
     */
    override fun onBackPressed() {
        if (isExported) {
            super.onBackPressed()
            return
        }
        if (mIsRecord) {
            stopRecord()
            mergeRecords()
        }
        if (hasRecordedAudio) {
            applyDefaultStatusBar()
            mergeAndExport(false)
        } else {
            saveRecord(false)
            centerLine.postDelayed({

                super.onBackPressed()
            }, 200)
        }
    }

    /**
     * Any touch removes the tip overlay. mPopTips is cleared only 200 ms later, so a quick tap
     * that dismisses the tip does not also open the editor through tvContent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val decorView = window.decorView
        val window = decorView as FrameLayout
        try {
            window.removeView(mPopTips)
            centerLine.postDelayed({
                mPopTips = null
            }, 200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // In text-size mode, a touch is delivered if the slider is held, or if it falls within 5
        // dp left, 10 dp right and 40 dp above and below the slider. Any other touch closes the
        // size row and is swallowed.
        if (istextsizemode && ev != null) {
            val sbTextLocation = IntArray(2)
            sbText.getLocationOnScreen(sbTextLocation)
            UiLogger.logDebug(TAG, "dispatchTouchEvent:sbText:${sbTextLocation[0]} ${sbTextLocation[1]} ${sbText.left} ${sbText.right} ${sbText.top}  ${sbText.bottom} ev:${ev.x} ${ev.y}")
            if (isSeekBarTouching) {
                return super.dispatchTouchEvent(ev)
            }
            if (ev.x > sbTextLocation[0] - DisplayUtil.dpToPx(5F)
                && ev.x < sbTextLocation[0] + sbText.width + DisplayUtil.dpToPx(10F)
            ) {
                // 事件在 seekBar 左侧 5dp、右侧 10dp 范围内
                if (ev.y > sbTextLocation[1] - DisplayUtil.dpToPx(40F)
                    && ev.y < sbTextLocation[1] + sbText.height + DisplayUtil.dpToPx(40F)
                ) {
                    // 事件在 seekBar 的上下 40dp 内
                    return super.dispatchTouchEvent(ev)
                }
            }
            istextsizemode = false
            updateEditLayout()
            return false
        } else {
            return super.dispatchTouchEvent(ev)

        }
    }

    /**
     * initViews must run before initData, which uses virtualAudio and the views that initViews
     * configures. showClickTip comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_detail)
        initViews()
        initData()
        showClickTip()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player, which initViews created once.
        virtualAudio?.release()
    }

}
