/*
 * Shows a script text over a scrollable timeline, records microphone takes at the timeline
 * position, lets the user play them back, and saves the script plus the combined audio as a
 * record. recordState (0 idle, 1 recording, 2 playing, 3 paused) drives every panel through
 * updateUIState. A take runs from beginRecord (probe, prepareRecorder, startVolumeDeal) to
 * stopRecord, which appends a RecordModel. mergeRecords then rebuilds the non-overlapping
 * mergedModelList that VirtualAudio plays. On back or export, mergeAndExport writes those pieces
 * back to back into mergePath, and saveRecordData stores the result. initViews must run before
 * initData, because initData feeds the VirtualAudio created there.
 */
package com.pelvovik.activity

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
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.RecordDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.FileUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvovik.R
import com.pelvovik.model.AudioInfo
import com.pelvovik.model.RecordInfo
import com.pelvovik.model.SoundInfo
import com.pelvovik.model.timedata.TimeDataInfo
import com.pelvovik.ui.ExtSeekBar2
import com.pelvovik.ui.edit.CenterlineView
import com.pelvovik.ui.edit.EditZoomRelativeLayout
import com.pelvovik.ui.edit.RecordVolumeNailLineGroup
import com.pelvovik.ui.edit.TimelineView
import com.pelvovik.ui.edit.listener.OnThumbNailListener
import com.pelvovik.ui.widgets.RecordTextView
import com.pelvovik.ui.widgets.RecordWaitDialog
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView
import com.pelvovik.ui.widgets.volume.czt.mp3recorder.RecordMegerModel
import com.pelvovik.ui.widgets.volume.czt.mp3recorder.RecordModel
import com.pelvovik.ui.widgets.volume.waveview.AudioWaveView
import com.pelvovik.ui.widgets.wave.draw.VolumeDeal
import com.alvaza.VirtualAudio
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.listener.ExportListener
import com.alvaza.models.AudioConfig
import com.alvaza.models.MediaObject
import com.alvaza.models.MusicFilterType
import com.alvaza.models.Scene
import com.alvaza.models.VideoConfig
import com.alvaza.models.caption.CaptionLiteObject

import lib.common.app.DrawableTintUtil
import lib.common.app.mvp.presenter.BasePresenter
import lib.common.app.dialog.DialogUtil
import lib.common.app.utils.TimeFormatUtil
import lib.common.app.utils.ToastUtil
import lib.common.device.permission.PermissionChecker
import lib.base.utils.DateUtil
import lib.base.utils.DensityUtils
import lib.base.utils.FileHelper
import lib.base.utils.Logger
import lib.permission.core.PermissionRequest
import lib.permission.core.listener.PermissionCallback
import lib.editor.listener.PositionListener
import lib.editor.listener.ScrollViewListener
import lib.editor.utils.Config
import lib.editor.utils.PathUtils
import lib.editor.utils.TimeUtils

import java.io.File
import java.io.IOException
import java.util.ArrayList

/**
 * Acts as its own microphone-permission callback target. A permission request started by
 * checkRecordPermission or onShowRationale ends in onGranted, onShowRationale or onGoToSetting.
 */
class RecordDetailActivity : BaseActivity<BasePresenter>(),PermissionCallback.OnSettingListener,PermissionCallback.OnRationaleListener, PermissionCallback.OnResultListener{

    companion object{
        /**
         * The caller receives the result under requestCode, which is also stored as an extra.
         * strRecord is the JSON of a RecordInfo and is parsed in initData; an empty string opens a
         * new record. When isEdit is true, initData opens the text editor at once.
         */
        fun start(context: Activity, strRecord: String, requestCode: Int, isEdit: Boolean = false) {
            val intent = Intent(context, RecordDetailActivity::class.java)
            intent.putExtra("intent_extra_add_record", requestCode)
            intent.putExtra("intent_extra_record", strRecord)
            intent.putExtra("intent_extra_is_edit", isEdit)
            context.startActivityForResult(intent, requestCode)
            context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }
    /**
     * True only between a successful beginRecord and the next stopRecord. It gates the recording
     * clock, the time label updates in onScrollChanged, and what isIntercept reports to the
     * timeline.
     */
    private var isRecording: Boolean = false
    /**
     * Set to true only in the playing state by updateUIState. updateVoiceTime keeps advancing only
     * while it is true, and a touch on the timeline stops playback only while it is true.
     */
    private var isTimelineMode: Boolean = false
    /**
     * A new instance is created for each take in startVolumeDeal and stopped in stopRecord.
     */
    private var volumeDeal: VolumeDeal? = null
    /**
     * Replaced by prepareRecorder for each take. It records 44100 Hz mono 16-bit PCM with the
     * minimum buffer size.
     */
    private var audioRecord: AudioRecord? = null
    /**
     * Audio path of a record loaded from the intent. It seeds the first RecordModel in initData.
     */
    private var recordPath: String? = null
    //实时录制 时长
    private var recordStartTime: Float = 0f
    /**
     * Set in stopRecord to recordStartTime plus the measured file duration, so a take at 3.0 s
     * with a 4.2 s file ends at 7.2 s.
     */
    private var recordEndTime: Float = 0f
    /**
     * Incremented before every take and used in the temp file name, so each take gets its own file
     * in the record directory.
     */
    private var recordIndex: Int = 0
    /**
     * Created in initViews and rebuilt from mergedModelList by mergeRecords. It serves both
     * playback and the final export.
     */
    private var virtualAudio: VirtualAudio? = null
    /**
     * Wall-clock start of the current take. It is only used to log the elapsed time in stopRecord.
     */
    private var recordBeginMillis = 0L
    /**
     * Output file for the exported mix, chosen in initData. saveRecordData stores it as the record
     * path when a take was made.
     */
    private lateinit var mergePath: String
    private var recordInfo: RecordDBInfo? = null
    /**
     * Script font size in sp. The seek bar maps to it in steps of 5 starting at 10.
     */
    private var textSize: Int = 15
    private var content: String = ""
    //是否涉及录制
    private var hasNewRecord: Boolean = false

    /**
     * Set only after an export finishes, so the onBackPressed call that follows skips saving and
     * finishes directly.
     */
    private var isExitAllowed = false
    //是否新建
    private var isNewRecord: Boolean = true
    //点击事件移动距离的x值 以此判断是否点击事件
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    private var moveDistanceX: Float = 0f
    private var moveDistanceY: Float = 0f
    //点击时间间隔 是否点击
    private var touchDownTime: Long = 0
    //重编码弹出框
    private var waitDialog: RecordWaitDialog? = null

    /**
     * True while the wait dialog has not reported onRecordFinish. Export completion and the dialog
     * each check the other's flag, so whichever finishes last performs the save.
     */
    private var isWaitingRecordFinish: Boolean = false //重编码过程
    /**
     * True while an export is running, set just before export and cleared in onExportEnd.
     */
    private var isMerging: Boolean = false


    //文字是否包含在重编码后的内容 默认包含
    private var isTextIncluded: Boolean = true

    /**
     * Kept true while a finger is down on the text-size bar, so dispatchTouchEvent passes the
     * whole gesture even if it leaves the bar's hit area.
     */
    private var isSeekBarTouched: Boolean = false

    /**
     * Posted on the centre line view. It reschedules itself every 1000 ms while recording.
     */
    private val updateTimeTask = Runnable {
        updateRecordTime()
    }
    /**
     * Advances playback scrolling in 100 ms steps. It reschedules itself from updateVoiceTime.
     */
    private val scrollTask = Runnable{
        updateVoiceTime()
    }
    /**
     * Runs 500 ms after playAudio. The state check means a pause during that delay cancels the
     * start.
     */
    private val playStartTask = Runnable {
        if (recordState == 2) {
            virtualAudio!!.start()
            updateVoiceTime()
        }
    }

    /**
     * First-run tip overlay. While it is non-null, tapping the script does not open the editor.
     */
    private var popTipView:View? = null
    /**
     * Computed in prepareRecorder. It sizes the AudioRecord buffer and is handed to VolumeDeal.
     */
    private var minBufferSize:Int = 0

    private var recordState: Int = 0//录音状态 0：默认 1：录音中 2：播放中 3：暂停


    /**
     * When true, the text-size panel replaces the edit panel. Any touch outside the seek bar area
     * clears it in dispatchTouchEvent.
     */
    private var isTextSizeMode: Boolean = false

    /**
     * Created per take in beginRecord. stopRecord completes it and adds it to audioInfoList.
     */
    private var currentAudioInfo: AudioInfo? = null
    /**
     * Finished takes. After a failed microphone probe, hasNewRecord stays true only if this list
     * is non-empty.
     */
    private val audioInfoList:ArrayList<AudioInfo> = ArrayList()

    /**
     * Every take in recording order, with timeline start and end in seconds. It is the input of
     * mergeRecords, and nothing removes entries, so later merges replay all takes.
     */
    private val recordModelList:ArrayList<RecordModel> = ArrayList()
    /**
     * Rebuilt by mergeRecords as time pieces where later takes replace the overlapping parts of
     * earlier ones. mergeAndExport reads it.
     */
    private val mergedModelList:ArrayList<RecordMegerModel> = ArrayList()
    private var recordFile:File? = null

    /**
     * Total timeline length in milliseconds. stopRecord and onSeekTo only ever raise it.
     */
    private var timelineDuration:Int = 0
    /**
     * Clock value shown while recording, in milliseconds. It is aligned to whole seconds by
     * beginRecord and advanced by 1000 per tick.
     */
    private var playbackTime:Long = 0L



    /**
     * Reached when the permission can no longer be asked for in-app. The confirm button opens the
     * settings intent the permission library supplies.
     */
    override fun onGoToSetting(p0: Int, intent: Intent) {
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            startActivity(intent)
        }
        val dialog = DialogUtil.createMessageDialog(
            this,
            getString(R.string.permission_txt_microphone1),
            getString(R.string.index_btn_setting),
            getString(R.string.index_btn_cancel),
            listener,
            null
        )
        dialog.show()
    }

    override fun isDefaultStatusBar(): Boolean {
        return false
    }

    /**
     * Re-checks the permission, then performs the same steps as startRecording's granted branch.
     * It completes a record or play click that first had to ask for the microphone.
     */
    override fun onGranted(p0: Int) {
        if (PermissionChecker.getInstance().hasPermissions(this, Manifest.permission.RECORD_AUDIO)){
            hasNewRecord = true
            recordState = 1
            updateUIState()
            beginRecord()
        }
    }

    /**
     * A denial leaves the state unchanged, so the UI stays in its idle or paused layout.
     */
    override fun onDenied(p0: Int) {

    }

    override fun onRequestCanceled(p0: Int) {

    }

    /**
     * After the explanation dialog, the request is repeated with skipRationale and the same
     * request code 9. This request registers only a result listener, so no settings redirect
     * follows it.
     */
    override fun onShowRationale(p0: Int) {
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            PermissionRequest.with(this).skipRationale().permissions(Manifest.permission.RECORD_AUDIO).resultListener(this).requestCode(9).request()

        }
        val dialog = DialogUtil.createMessageDialog(
            this,
            getString(R.string.NSMicrophoneUsageDescription),
            getString(R.string.index_btn_allow),
            getString(R.string.index_btn_cancel),
            listener,
            null
        )
        dialog.show()
    }

    /**
     * The tip is shown once per install. The stored flag is set to false right away, even though
     * the view is added 500 ms later.
     */
    private fun showRecordClickTip() {
        val isHasShow =
            ConfigMng.getInstance().getBoolean("key_is_show_record_click_tip", true)
        if (!isHasShow) {
            return
        }
        popTipView = LayoutInflater.from(this).inflate(R.layout.layout_pop_record_detail_tips, null)
        val rootView: FrameLayout = window.decorView as FrameLayout
        rootView.postDelayed({
            // The delayed add is skipped if the activity was destroyed, the tip was already
            // dismissed by a touch, or it is already attached.
            if (!isDestroyed && getPopTipView() != null && rootView.indexOfChild(getPopTipView()) == -1) {
                rootView.addView(getPopTipView())
            }
        }, 500)
        val configMng: ConfigMng =
            ConfigMng.getInstance()
        configMng.putBoolean("key_is_show_record_click_tip", false)
        configMng.commit()
    }

    /**
     * initViews creates VirtualAudio and the listeners that initData relies on, so it must run
     * first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_detail)
        initViews()
        initData()
        showRecordClickTip()

    }

    /**
     * Request 201 is the text editor started from this activity. A null result keeps the old
     * content, and updateUIState then redraws the text from content or the placeholder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 201 && data != null) {
            val record = data.getStringExtra("result_edit_record")
            if (record != null){
                content = record
            }
            val tvContent = findViewById<RecordTextView>(R.id.tvContent)
            tvContent.text = record
            updateUIState()
        }
    }



    /**
     * Clears the record directory of earlier temp takes and makes sure it exists. Then it loads an
     * existing record, if one was passed, before laying out the UI.
     */
    private fun initData() {
        FileHelper.deleteFiles(
            File(
                PathUtils.getRecordDir()
            ), false
        )
        PathUtils.createDir(
            File(
                PathUtils.getRecordDir()
            )
        )

        // Fixed here for the whole session. Every export writes to this path.
        mergePath = PathUtils.getRecordPath("mp3")
        val strRecord = intent.getStringExtra("intent_extra_record")

        // A non-empty JSON string means an existing record. The text, font size, audio path and
        // wave data come from it.
        if (!TextUtils.isEmpty(strRecord)) {
            isNewRecord = false
            recordInfo = Gson().fromJson<RecordInfo>(
                strRecord,
                object : TypeToken<RecordInfo>() {}.type
            )?.recordInfoToDb()
            recordInfo?.textSize?.let {
                textSize = it.toInt()
            }
            recordInfo?.content?.let {
                content = it
                val tvContent = findViewById<RecordTextView>(R.id.tvContent)
                tvContent.text = it
            }
            recordPath = recordInfo?.path
            // Wave data is a comma-separated list of short values. If it is empty, the record is
            // treated as having no audio and stays in state 0.
            val strData = recordInfo?.waveData
            //删除录音文件，保留当前录音信息
            if (!TextUtils.isEmpty(strData)) {
                val arrRawData: List<String>? = strData?.split(",")
                val arrRecData = ArrayList<Short>()
                // getMediaInfo gives the duration in seconds, converted here to milliseconds: 12.5
                // s becomes 12500.
                timelineDuration = (VirtualVideo.getMediaInfo(recordPath,null) * 1000).toInt()

                // The saved audio becomes the first take, spanning 0 to its full length. New takes
                // then overwrite parts of it in mergeRecords.
                val recordModel = RecordModel(
                    recordStartTime,
                    timelineDuration / 1000f,
                    recordPath
                )
                recordModelList.add(recordModel)
                // Loads the saved file into the player so it can be played before any new take is
                // merged.
                if (virtualAudio != null) {
                    val music = virtualAudio?.createMusic(recordPath)
                    virtualAudio?.addMusic(music)
                }
                virtualAudio?.build()

                refreshTimelineLayout(timelineDuration)

                // Each value is parsed with toShort, then the wave view is told to draw it from 0
                // to the loaded duration.
                if (arrRawData != null && arrRawData.isNotEmpty()) {
                    for (item in arrRawData) {
                        arrRecData.add(item.toShort())
                    }
                    val waveVolumenail = findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail)
                    waveVolumenail.setRecDataList(arrRecData)
                    waveVolumenail.setStart(0)
                    waveVolumenail.setEnd(timelineDuration)
                    waveVolumenail.invalidate()
                }
                val btnExport = findViewById<TextView>(R.id.btnExport)
                btnExport.isEnabled = true
                Logger.log(TAG, "sendData:initData:start:$timelineDuration size:${arrRecData.size}")
                // Paused state shows the play and re-record controls for the loaded audio.
                recordState = 3
            } else {
                recordState = 0
            }
        }
        val sbText = findViewById<ExtSeekBar2>(R.id.sbText)
        // Inverse of the mapping in onProgressChanged: size 15 gives progress 10, which maps back
        // to 15. Sizes that are not 10 plus a multiple of 5 round down after the first bar change,
        // so 17 becomes 15.
        sbText.progress = (textSize - 10) * 2
        val tvContent = findViewById<RecordTextView>(R.id.tvContent)
        tvContent.textSize = textSize.toFloat()
        updateUIState()

        // Runs after the state is set up, so the editor result in onActivityResult lands on a
        // fully built screen.
        val isEdit = intent.getBooleanExtra("intent_extra_is_edit", false)
        if (isEdit) {
            RecordEditActivity.start(this, content, textSize, 201)
        }

    }
    /**
     * Each call advances recordIndex and picks a new temp file named by it. The recorder itself is
     * fixed at 44100 Hz mono 16-bit PCM.
     */
    private fun prepareRecorder() {
        recordIndex++
        var videoIndex = recordIndex
        recordFile =
            File(PathUtils.getRecordTempPath("$videoIndex", "mp3"))
        minBufferSize = AudioRecord.getMinBufferSize(
            44100,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            44100,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            minBufferSize
        )
    }

    /**
     * If the permission is missing, only the async request is started. onGranted repeats these
     * steps once it is allowed.
     */
    private fun startRecording(){
        if (this.checkRecordPermission()) {
            hasNewRecord = true
            recordState = 1
            updateUIState()
            beginRecord()
        }
    }

    /**
     * Wires all controls. Export, edit and stop each end any running take first, so the take is
     * merged before the screen changes.
     */
    private fun initViews() {
        val btnExport = findViewById<TextView>(R.id.btnExport)
        btnExport.isEnabled = false
        timelineDuration = 0
        virtualAudio = VirtualAudio(this)
        virtualAudio!!.setMusicFilter(MusicFilterType.MUSIC_FILTER_NORMAL)

        val lineView = findViewById<CenterlineView>(R.id.centerLine)
        lineView.setShowAddBtn(false)
        lineView.setLineColor(ContextCompat.getColor(this, R.color.c5))

        val sbText = findViewById<ExtSeekBar2>(R.id.sbText)
        sbText.setHidePrompt()

        // A take still running is stopped and merged before the dialog, so the export includes it.
        btnExport.setOnClickListener {
            if (isRecording) {
                stopRecord()
                mergeRecords()
            }
            AgentEvent.report("teleprompter_export")
            AgentEvent.report("export_click")
            showExportDialog()
        }
        sbText.setPointDraw(R.drawable.seek_thumb_12dp)
        sbText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Integer division gives steps of 5: progress 0–9 gives 10, 10–19 gives 15, and 25
                // gives 20.
                textSize = progress / 10 * 5 + 10
                val tvContent = findViewById<RecordTextView>(R.id.tvContent)
                tvContent.textSize = textSize.toFloat()
                Logger.log(TAG, "sbText:progress:$progress textSize:$textSize")
                updateUIState()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        val tvContent = findViewById<RecordTextView>(R.id.tvContent)
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        val btnRecord = findViewById<TextView>(R.id.btnRecord)
        btnRecord.setOnClickListener {
            AgentEvent.report("teleprompter_record")
            startRecording()

        }
        val ivTextSize = findViewById<AppCompatImageView>(R.id.ivTextSize)
        ivTextSize.setOnClickListener {
            AgentEvent.report("teleprompter_font")
            isTextSizeMode = true
            updateUIState()
        }
        // Stops playback or finishes the running take before leaving for the editor, so nothing
        // keeps recording behind it.
        val ivTextEdit = findViewById<AppCompatImageView>(R.id.ivTextEidt)
        ivTextEdit.setOnClickListener {
            pauseRecording()
            AgentEvent.report("teleprompter_edit")
            RecordEditActivity.start(
                this,
                content,
                textSize,
                201
            )
        }

        val btnPlay = findViewById<TextView>(R.id.btnPlay)
        // Starts another take at the current scroll position. The event is reported only when the
        // position is 150 ms or more before the end, meaning the take will overwrite existing
        // audio.
        btnPlay.setOnClickListener {
            startRecording()
            val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
            if (timelineDuration - hsvTimeline.getProgress() >= 150) {
                AgentEvent.report("teleprompter_change")
            }
        }

        val btnStop = findViewById<LinearLayout>(R.id.btnStop)
        // Order matters: stopRecord stores the take and may extend timelineDuration, the layout is
        // resized to that length, and then mergeRecords rebuilds playback. The start and end times
        // are reset last.
        btnStop.setOnClickListener {
            recordState = 3
            isRecording = false
            updateUIState()
            stopRecord()
            refreshTimelineLayout(timelineDuration)
            val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
            // A take that ended within 150 ms of the end snaps the scroll to the new end, ready
            // for the next take to continue.
            if (timelineDuration - hsvTimeline.getProgress() < 150) {
                hsvTimeline.progress = timelineDuration
            }
            mergeRecords()

            recordStartTime = 0f
            recordEndTime = 0f
        }
        val ivPlay = findViewById<AppCompatImageView>(R.id.ivPlay)
        // Toggles between playing and paused. In any other state the click does nothing.
        ivPlay.setOnClickListener {
            if (recordState == 2) {
                recordState = 3
                updateUIState()
                stopAudioPlayback()
            } else if (recordState == 3) {
                recordState = 2
                updateUIState()
                playAudio()
            }
        }
        val ivRecordClose = findViewById<AppCompatImageView>(R.id.ivRecordClose)
        ivRecordClose.setOnClickListener {
            onBackPressed()
        }
        // Pinch zoom changes the seconds per timeline cell.
        val rlThumbnail = findViewById<EditZoomRelativeLayout>(R.id.rlThumbnail)
        rlThumbnail.setListener(object : EditZoomRelativeLayout.OnZoomListener{

            //初始timeline放大缩小的时间
            var zoomTime: Float = 1.0f
            override fun onDown() {
                // The zoom factor is applied to the value captured at touch down, not compounded
                // on every move event.
                zoomTime = Config.itemTime
            }

            override fun onUp() {
            }

            override fun onZoom(p: Double) {
                // Example: with a start of 1.0 and factor 0.1 the result is 0.1, which the clamp
                // raises to 0.2.
                val k = (zoomTime * p).toFloat()

                Logger.log(TAG, "onZoom:$p zoomTime:$k")
                Config.setItemTime(
                    Math.max(0.2f, Math.min(Config.maxItemTime, k))
                )
                refreshTimelineLayout(timelineDuration)
            }

            override fun onOtherAction(event: MotionEvent?) {

            }

        })
        val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
        // A touch on the timeline during playback stops it at once, so the user can drag to a new
        // position.
        hsvTimeline.setGestureDetector(object : GestureDetector.SimpleOnGestureListener(){
            override fun onDown(e: MotionEvent): Boolean {
                //如果是选择状态点击区域会停止播放

                if (isTimelineMode) {
                    recordState = 3
                    updateUIState()
                    stopAudioPlayback()
                }
                return super.onDown(e)
            }
        })
        hsvTimeline.setScrollViewListener(object : ScrollViewListener{
            // The wave is redrawn on every scroll. The time label and state-dependent buttons are
            // refreshed only when not recording, because the recording clock owns the label then.
            override fun onScrollChanged(x: Int, y: Int, isUser: Boolean, isAppScroll: Boolean) {
                val wave: RecordVolumeNailLineGroup =
                    findViewById(R.id.waveVolumenail)
                wave.invalidate()
                Logger.log(TAG, "onSeekTo:mIsRecord:$isRecording")
                if (!isRecording) {
                    val hsvTimeline =
                        findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
                    var v = hsvTimeline.progress.toLong()
                    // Negative scroll progress is shown as 0.
                    v = if (v < 0) 0 else v
                    val tvDuration = findViewById<TextView>(R.id.tvDuration)
                    tvDuration.text =
                        TimeFormatUtil.formatTime(v, false, true).toString() + "/" +
                                TimeFormatUtil.formatTime(timelineDuration.toLong(), false, true)
                    updateUIState()

                }
            }

            override fun onActionUp() {

            }

            override fun isIntercept(): Boolean {
                return isRecording
            }

            override fun computeScroll(currentScrollX: Int) {

            }

        })
        //seekBar
        sbText.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    isSeekBarTouched = true
                }
                MotionEvent.ACTION_MOVE -> {
                    isSeekBarTouched = true
                }
                MotionEvent.ACTION_UP -> {
                    isSeekBarTouched = false
                }
            }
            Logger.log(TAG, "sbText:$isSeekBarTouched")
            return@setOnTouchListener false
        }
        // Detects a tap on the script: it must last under 200 ms, move less than 20 px in total on
        // each axis, happen while the text is clickable (idle or paused), and happen with no tip
        // shown. A tap opens the editor.
        tvContent.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = event.x
                    touchDownY = event.y
                    moveDistanceX = 0f
                    moveDistanceY = 0f
                    touchDownTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Distance is summed per move from the previous point, so a back-and-forth
                    // wiggle also counts against the tap.
                    moveDistanceX += Math.abs(event.x - touchDownX)
                    moveDistanceY += Math.abs(event.y - touchDownY)
                    touchDownX = event.x
                    touchDownY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    val touchUpTime = System.currentTimeMillis()
                    val tvContent = findViewById<RecordTextView>(R.id.tvContent)
                    if (touchUpTime - touchDownTime < 200 && moveDistanceX < 20 &&
                        moveDistanceY < 20 && tvContent.isClickable && getPopTipView() == null) {
                        pauseRecording()
                        RecordEditActivity.start(
                            this,
                            content,
                            textSize,
                            201
                        )
                    }
                }
            }
            return@setOnTouchListener false
        }
        val waveVolumenail =
            findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail)
        // Most callbacks return fixed neutral values. Only onSeekTo, getMaxWdith, getScroll,
        // getMode and getCurrentItemTime link the wave view to this screen's state.
        waveVolumenail.setListener(object : OnThumbNailListener{
            override fun isLoadThumb(): Boolean {
                return false
            }

            override fun checkShowTransitionTip(rectF: RectF?) {

            }

            override fun checkActionEnable(isBatchEffectType: Boolean): Boolean {
                return false
            }

            override fun isShowMenu(): Boolean {
                return false
            }


            override fun onMute(isOriginal: Boolean): Boolean {
                return false
            }

            override fun isWelt(): Boolean {
               return false
            }

            override fun isRemaining(): Boolean {
                return false
            }

            override fun getRightSpace(): Int {
                return 0
            }

            override fun getTransitionIndex(): Int {
                return 0
            }

            override fun getSceneList(): MutableList<Scene> {
                return mutableListOf()
            }

            override fun setSceneList(list: MutableList<Scene>?) {
            }

            override fun setSceneList(list: MutableList<Scene>?, index: Int) {
            }

            override fun isCanScroll(): Boolean { return true }

            override fun isFromBatch(): Boolean {
                return false
            }

            override fun isBatchOpen(): Boolean {
                return false
            }

            override fun refreshMeasuredDimension(lastNum:Int , type:Int){
            }

            override fun refreshMatchCut(index: Int) {
            }

            override fun isCanTrim(isByUser: Boolean, durationPerPixel: Float): Boolean {
                return false
            }

            override fun onTrimTipsShow(leftRect: RectF?, rightRect: RectF?) {
            }

            override fun onAiScene(zdyvalue: Int) {

            }

            override fun setDisallowInterceptTouch(isDis: Boolean) {
            }

            override fun getCurrentItemTime(): Float {
                return Config.itemTime
            }

            override fun onEnding() {

            }
            override fun onClickCover() {
            }

            override fun onTransition(index: Int) {
            }

            override fun getDataGroupList(): java.util.ArrayList<TimeDataInfo<Any>> {
                return java.util.ArrayList()
            }

            override fun getMusicDataGroupList(): java.util.ArrayList<TimeDataInfo<Any>> {
                return java.util.ArrayList()
            }
            override fun onLoad(index: Int, success: Boolean) {}

            override fun onLongBegin(index: Int) {}

            override fun onLongUp(isWelt: Boolean, coordinate:Int) {}

            override fun getIndexStartTime(index: Int): Int {return 0}

            // If the wave view reports a position past the known length, the length grows to it
            // and the layout widens. timelineDuration therefore never shrinks here.
            override fun onSeekTo(playerMsec: Int, player: Int, isInCurrentTimeLine: Boolean) {
                if (timelineDuration < playerMsec) {
                    Logger.log(TAG, "stopRecord:onSeekTo:endRecordPosition:$timelineDuration msec:$playerMsec")
                    timelineDuration = playerMsec
                    refreshTimelineLayout(timelineDuration)
                }
            }

            override fun onLongSort(beginIndex: Int, endIndex: Int) {}

            override fun unregisterPositionListener(c: PositionListener?) {}

            override fun getMaxWdith(): Int {
                val hsvTimeline =
                    findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
                return hsvTimeline.width
            }

            override fun getScroll(): ThumbHorizontalScrollView {
                val hsvTimeline =
                    findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
                return hsvTimeline
            }

            // Gives the wave view the current recordState.
            override fun getMode(): Int {
                return recordState
            }

            override fun isCanLongPress(): Boolean {
                return false
            }

            override fun onScene(index: Int) {}

            override fun onBeginRecord(coordinate: Int) {}

            override fun getEnding(): MediaObject {
                return MediaObject()
            }

            override fun getCover(): CaptionLiteObject {
                return CaptionLiteObject(null, null)
            }

            override fun onSaveMediaStep(mediaData: String?, currentPosition: Int) {

            }

            override fun onSaveDraft(position: Int) {

            }

            override fun registerPositionListener(c: PositionListener?) {}

            override fun getCoordinates(index: Int, coordinate: Int): Int {
                return 0
            }

        })
    }




    /**
     * Text-size mode shows the size panel and hides the edit panel. Otherwise it is the reverse.
     */
    private fun updateEditVisibility() {
        if (isTextSizeMode) {
            val llEdit = findViewById<LinearLayout>(R.id.llEdit)
            llEdit.visibility = View.GONE
            val llTextSize = findViewById<LinearLayout>(R.id.llTextSize)
            llTextSize.visibility = View.VISIBLE
        } else {
            val llEdit = findViewById<LinearLayout>(R.id.llEdit)
            llEdit.visibility = View.VISIBLE
            val llTextSize = findViewById<LinearLayout>(R.id.llTextSize)
            llTextSize.visibility = View.GONE
        }

    }


    /**
     * Redraws the script text, or the two-line placeholder in a dimmer colour when it is empty. It
     * then shows the panels for recordState. isTimelineMode is set to true only in state 2.
     */
    private fun updateUIState() {
        if (!TextUtils.isEmpty(content)) {
            val tvContent = findViewById<RecordTextView>(R.id.tvContent)
            tvContent.setTextColor(resources.getColor(R.color.t1))
            tvContent.text = content
        } else {
            val tvContent = findViewById<RecordTextView>(R.id.tvContent)
            tvContent.setTextColor(resources.getColor(R.color.t3))
            val style = "${getString(R.string.teleprompter_txt_tips2)}\n${getString(R.string.teleprompter_txt_tips3)}"
            tvContent.text = style
        }

        // 0 shows the start controls. 1 hides everything but Stop. 2 shows pause and disables
        // re-record. 3 shows play and re-record and allows tapping the script.
        when (recordState) {
            0 -> {
                val llBottom = findViewById<LinearLayout>(R.id.llBottom)
                llBottom.visibility = View.VISIBLE
                val llRecord = findViewById<LinearLayout>(R.id.llRecord)
                llRecord.visibility = View.GONE
                val rlEdit = findViewById<RelativeLayout>(R.id.rlEdit)
                rlEdit.visibility = View.VISIBLE
                val tvContent = findViewById<RecordTextView>(R.id.tvContent)
                tvContent.isClickable = true
                updateEditVisibility()
                isTimelineMode = false
            }
            1 -> {
                val llBottom = findViewById<LinearLayout>(R.id.llBottom)
                llBottom.visibility = View.GONE
                val llRecord = findViewById<LinearLayout>(R.id.llRecord)
                llRecord.visibility = View.VISIBLE
                val ivPlay = findViewById<ImageView>(R.id.ivPlay)
                ivPlay.visibility = View.GONE
                val btnPlay = findViewById<TextView>(R.id.btnPlay)
                btnPlay.visibility = View.GONE
                val btnStop = findViewById<LinearLayout>(R.id.btnStop)
                btnStop.visibility = View.VISIBLE
                val rlEdit = findViewById<RelativeLayout>(R.id.rlEdit)
                rlEdit.visibility = View.GONE
                val timeline = findViewById<TimelineView>(R.id.timeline)
                // The timeline ruler is hidden during recording but keeps its layout space.
                timeline.visibility = View.INVISIBLE
                val tvContent = findViewById<RecordTextView>(R.id.tvContent)
                tvContent.isClickable = false
                isTimelineMode = false
            }
            2 -> {
                val llBottom = findViewById<LinearLayout>(R.id.llBottom)
                llBottom.visibility = View.GONE
                val llRecord = findViewById<LinearLayout>(R.id.llRecord)
                llRecord.visibility = View.VISIBLE
                val ivPlay = findViewById<AppCompatImageView>(R.id.ivPlay)
                ivPlay.visibility = View.VISIBLE
                DrawableTintUtil.setTintDrawable(
                    ivPlay,
                    R.drawable.svg_suspend2_1,
                    R.color.white
                )
                val btnPlay = findViewById<TextView>(R.id.btnPlay)
                btnPlay.isEnabled = false
                btnPlay.visibility = View.VISIBLE
                val btnStop = findViewById<LinearLayout>(R.id.btnStop)
                btnStop.visibility = View.GONE
                val rlEdit = findViewById<RelativeLayout>(R.id.rlEdit)
                rlEdit.visibility = View.VISIBLE
                val timeline = findViewById<TimelineView>(R.id.timeline)
                timeline.visibility = View.VISIBLE
                val tvContent = findViewById<RecordTextView>(R.id.tvContent)
                tvContent.isClickable = false
                updateEditVisibility()
                val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
                var v = hsvTimeline.progress.toLong()
                v = if (v < 0) 0 else v
                val tvDuration = findViewById<TextView>(R.id.tvDuration)
                tvDuration.text =
                    (TimeFormatUtil.formatTime(v, false, true)).toString() + "/" +
                            TimeFormatUtil.formatTime(timelineDuration.toLong(), false, true)
                isTimelineMode = true
            }
            3 -> {
                val llBottom = findViewById<LinearLayout>(R.id.llBottom)
                llBottom.visibility = View.GONE
                val llRecord = findViewById<LinearLayout>(R.id.llRecord)
                llRecord.visibility = View.VISIBLE
                val ivPlay = findViewById<AppCompatImageView>(R.id.ivPlay)
                ivPlay.visibility = View.VISIBLE
                DrawableTintUtil.setTintDrawable(
                    ivPlay,
                    R.drawable.svg_play2_2_16dp,
                    R.color.white
                )
                val btnPlay = findViewById<TextView>(R.id.btnPlay)
                btnPlay.isEnabled = true
                btnPlay.visibility = View.VISIBLE
                // Within 150 ms of the end, re-recording continues the audio. Elsewhere it
                // replaces from the scroll position, and the button label says which.
                if (timelineDuration - findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline).progress < 150) {
                    btnPlay.setText(R.string.index_txt_continue)
                } else {
                    btnPlay.setText(R.string.index_txt_replace)
                }
                val btnStop = findViewById<LinearLayout>(R.id.btnStop)
                btnStop.visibility = View.GONE
                val rlEdit = findViewById<RelativeLayout>(R.id.rlEdit)
                rlEdit.visibility = View.VISIBLE
                val timeline = findViewById<TimelineView>(R.id.timeline)
                timeline.visibility = View.VISIBLE
                val tvContent = findViewById<RecordTextView>(R.id.tvContent)
                tvContent.isClickable = true
                isTimelineMode = false
                updateEditVisibility()
                var v = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline).progress.toLong()
                v = if (v < 0) 0 else v
                val tvDuration = findViewById<TextView>(R.id.tvDuration)
                tvDuration.text =
                    TimeFormatUtil.formatTime(v, false, true)
                        .toString() + "/" + TimeFormatUtil.formatTime(
                        timelineDuration.toLong(),
                        false,
                        true
                    )
            }
        }

    }

    /**
     * Replays every take in recording order over a list of pieces, so later takes win where they
     * overlap. Pieces that do not overlap the take are kept. An overlapped piece keeps only its
     * parts before and after the take. Example: pieces A[0,10] and a new take B[4,6] give A[0,4],
     * B[4,6], A[6,10]. It then rebuilds the player from the pieces.
     */
    private fun mergeRecords() {
        if (recordModelList.isNotEmpty()) {
            Logger.log(TAG, "mRecordList:${Gson().toJson(recordModelList)}")
            mergedModelList.clear()
            val tempList = ArrayList<RecordMegerModel>()
            var maxEndTime = 0f
            for (item in recordModelList) {
                tempList.clear()
                // The first take is entered as a piece from 0 to its end time.
                if (mergedModelList.isEmpty()) {
                    maxEndTime = item.endTime
                    mergedModelList.add(
                        RecordMegerModel(
                            0f,
                            maxEndTime,
                            item
                        )
                    )
                } else {
                    if (maxEndTime < item.endTime) {
                        maxEndTime = item.endTime
                    }
                    // Stays true only when no piece overlaps the take. In that case the take is
                    // appended as a new piece. Otherwise tempList, already split around the take,
                    // replaces the list.
                    var isOverlay = true
                    for (itemMerge in mergedModelList) {
                        when {
                            itemMerge.endTime <= item.startTime -> {
                                tempList.add(itemMerge)
                                continue
                            }
                            itemMerge.startTime > item.endTime -> {
                                tempList.add(itemMerge)
                                continue
                            }
                            itemMerge.endTime > item.startTime -> {
                                isOverlay = false
                                // The piece starts before the take: its left part up to the take's
                                // start is kept, then the take, then any right part past the
                                // take's end.
                                if (itemMerge.startTime < item.startTime) {
                                    val temp = itemMerge.copy()
                                    temp.startTime = itemMerge.startTime
                                    temp.endTime = item.startTime
                                    tempList.add(temp)
                                    tempList.add(
                                        RecordMegerModel(
                                            item.startTime, item.endTime, item
                                        )
                                    )
                                    if (itemMerge.endTime > item.endTime) {
                                        val temp1 = itemMerge.copy()
                                        temp1.startTime = item.endTime
                                        temp1.endTime = itemMerge.endTime
                                        tempList.add(temp1)
                                    }
                                    continue
                                } else if (itemMerge.startTime == item.startTime) {
                                    tempList.add(
                                        RecordMegerModel(
                                            item.startTime, item.endTime, item
                                        )
                                    )
                                    if (itemMerge.endTime > item.endTime) {
                                        val temp2 = itemMerge.copy()
                                        temp2.startTime = item.endTime
                                        temp2.endTime = itemMerge.endTime
                                        tempList.add(temp2)
                                    }
                                    continue
                                } else if (itemMerge.endTime > item.endTime) {
                                    val temp3 = itemMerge.copy()
                                    temp3.startTime = item.endTime
                                    temp3.endTime = itemMerge.endTime
                                    tempList.add(temp3)
                                    continue
                                }
                            }
                        }
                    }
                    if (isOverlay) {
                        mergedModelList.add(
                            RecordMegerModel(
                                item.startTime,
                                item.endTime,
                                item
                            )
                        )
                    } else {
                        mergedModelList.clear()
                        mergedModelList.addAll(tempList)
                    }
                }
            }
            // Rebuilt from scratch, so playback always matches the latest merge.
            virtualAudio?.reset()
            if (mergedModelList.isNotEmpty()) {
                for (item in mergedModelList) {
                    val music = virtualAudio?.createMusic(item.filePath)
                    // The range is relative to the piece's own file, its timeline start minus
                    // realStartTime. With realStartTime 4, piece 4..6 reads 0..2 of its file.
                    music?.setTimeRange(
                        item.startTime - item.realStartTime,
                        item.endTime - item.realStartTime
                    )
                    virtualAudio?.addMusic(music)
                    Logger.log(TAG, "mRecordList1:realStart:${item.realStartTime} realEnd:${item.realEndTime} " +
                            "startTime:${item.startTime} endTime:${item.endTime} path:${item.filePath} megerStart:${item.startTime - item.realStartTime} megerEnd:${item.endTime - item.realStartTime}")
                }
            }
            virtualAudio?.build()

            for (item in recordModelList){
            }
        }
    }

    /**
     * Lays the pieces back to back on the output timeline and exports them to mergePath.
     * hasWaitTips false comes from onBackPressed, which saves and leaves. true comes from the
     * export dialog, which reports the result and saves when the dialog is also done.
     */
    private fun mergeAndExport(hasWaitTips: Boolean) {
        if (mergedModelList.isNotEmpty()) {
            val audioConfig: AudioConfig = VideoConfig()
            audioConfig.setAudioEncodingParameters(
                2, 44100,
                128000
            )
            virtualAudio?.cleanUp()
            var lineStartTime = 0f
            for (item in mergedModelList) {
                val music = virtualAudio?.createMusic(item.filePath)
                music?.setTimeRange(
                    item.startTime - item.realStartTime,
                    item.endTime - item.realStartTime
                )
                // Pieces are placed consecutively, so gaps are closed: pieces [0,3] and [5,8]
                // become 0–3 and 3–6 in the output.
                music?.setTimelineRange(lineStartTime, item.endTime - item.startTime + lineStartTime)
                Logger.log(TAG, "mergeRecord1:${item.realStartTime} realEnd:${item.realEndTime} " +
                        "startTime:${item.startTime} endTime:${item.endTime} path:${item.filePath} " +
                        "megerStart:${item.startTime - item.realStartTime} megerEnd:${item.endTime - item.realStartTime} lineStart:$lineStartTime lineEnd:${item.endTime - item.startTime + lineStartTime}")
                lineStartTime += item.endTime - item.startTime
                virtualAudio?.addMusic(music)
            }
            isMerging = true
            virtualAudio?.export(this, mergePath, audioConfig, object : ExportListener {
                override fun onExporting(progress: Int, total: Int): Boolean {
                    return true
                }

                override fun onExportStart() {

                }

                override fun onExportEnd(r: Int, errorCode: Int, mEditVideoPath: String?) {
                    isMerging = false

                    virtualAudio?.reset()
                    // Set before saving, so the onBackPressed call below finishes directly instead
                    // of starting another export.
                    isExitAllowed = true
                    showLoading(false)
                    if (!hasWaitTips) {
                        saveRecordData(hasWaitTips)
                        onBackPressed()
                    } else {
                        if (r >= VirtualVideo.RESULT_SUCCESS) {
                            AgentEvent.report("teleprompter_export_success")
                            AgentEvent.report("export_success")
                        } else {
                            AgentEvent.report("teleprompter_export_faild")
                            AgentEvent.report("export_faild")
                        }
                        // If the wait dialog already finished, saving happens here. Otherwise
                        // onRecordFinish saves later, because isMerging is now false.
                        if (!isWaitingRecordFinish) {
                            waitDialog?.hide()
                            saveRecordData(hasWaitTips)
                        }
                    }
                }

            })
        } else {
            // Nothing to export on back press: hasNewRecord is cleared, so the repeated
            // onBackPressed takes the plain save path.
            if (!hasWaitTips) {
                showLoading(false)
                hasNewRecord = false
                onBackPressed()
            }
        }

    }

    /**
     * Creates a draft entry named with the current date when none exists. It copies size and text,
     * and the path and wave data only if a take was made. A new record with no text and no take is
     * not stored; only a refresh flag is returned.
     */
    private fun saveRecordData(isFinish: Boolean) {

        if (recordInfo == null) {
            recordInfo = RecordDBInfo()
            recordInfo?.setTitle("${getString(R.string.teleprompter_txt_draft)} ${DateUtil.getCurrentDate()}")
        }
        Logger.log(TAG, "safeRecord:$textSize")
        recordInfo?.setTextSize(textSize)
        recordInfo?.content = content
        if (hasNewRecord) {
            recordInfo?.path = mergePath
            val waveVolumenail =
                findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail)
            val strData: String = TextUtils.join(",",waveVolumenail.getRecDataList())
            recordInfo?.waveData = strData
        }
        if (isNewRecord && TextUtils.isEmpty(content) && !hasNewRecord) {
            val intent = Intent()
            intent.putExtra("result_record_list_is_refresh", true)
            setResult(RESULT_OK, intent)
        } else {
            CoreService.getInstance().getRecordManager().saveRecord(0L, recordInfo)
            // true comes from the export flow: it opens EditActivity with the audio and finishes
            // with a close flag. false saves in place with a toast.
            if (isFinish) {
                openEditActivity()
                val intent = Intent()
                intent.putExtra("result_record_list_is_close", true)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                ToastUtil.show(R.string.index_txt_tips55)
                setResult(RESULT_OK)
            }

        }
    }

    private fun openEditActivity() {
        val intent = Intent()
        intent.setClass(this, EditActivity::class.java)

        // The audio end time is the saved file's duration in seconds converted to milliseconds.
        val audioInfo = AudioInfo(TimeUtils.createId(), recordInfo?.path)
        audioInfo.setEndRecordTime(TimeUtils.s2ms(
            VirtualVideo.getMediaInfo(
                recordInfo?.path
        ,null)))
        intent.putExtra("intent_extra_audio", SoundInfo(audioInfo))
        intent.putExtra("intent_extra_is_chagne_text", isTextIncluded)
        startActivity(intent)

    }

    /**
     * Asks for confirmation before export. The check row is hidden and isTextIncluded is reset to
     * false each time the dialog opens.
     */
    private fun showExportDialog() {
        val onClickPositiveListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            AgentEvent.report("teleprompter_export_create")
            AgentEvent.report("export")
            showRecordWaitDialog()
        }
        val onClickNegativeListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }
        val view = View.inflate(this, R.layout.layout_record_input_dialog, null)

        val ivInputCheck = view.findViewById<View>(R.id.ivInputCheck) as ImageView
        val llCheck = view.findViewById<View>(R.id.llCheck) as LinearLayout
        ivInputCheck.setOnClickListener {
            isTextIncluded = !isTextIncluded
            if (isTextIncluded) {
                DrawableTintUtil.setTintDrawable(
                    ivInputCheck,
                    R.drawable.svg_checkmark_1,
                    R.color.white
                )
                ivInputCheck.setBackgroundResource(R.drawable.c5_oval_selector)
            } else {
                AgentEvent.report("teleprompter_export_text")
                ivInputCheck.setImageDrawable(null)
                ivInputCheck.setBackgroundResource(R.drawable.c2_oval_selector)
            }
        }
        llCheck.visibility = View.GONE
        isTextIncluded = false
        val dialog = DialogUtil.createViewDialog(this, R.string.teleprompter_txt_create1, view, R.string.teleprompter_txt_create3,
            R.string.index_btn_cancel, onClickPositiveListener, onClickNegativeListener
        )
        // Cancelling by back or outside touch does nothing beyond closing the dialog.
        dialog.setOnCancelListener(DialogInterface.OnCancelListener { })

        dialog.show()
    }

    /**
     * Returns the current permission state without waiting. When it is false, a request with
     * rationale and settings listeners starts, and the result comes back through onGranted.
     */
    private fun checkRecordPermission(): Boolean {
        val hasPermission = PermissionChecker.getInstance().hasPermissions(this, Manifest.permission.RECORD_AUDIO)
        if (!hasPermission) {
            PermissionRequest.with(this)
                .setShowRationale(true)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .requestCode(9)
                .rationaleListener(this)
                .settingListener(this)
                .resultListener(this)
                .request()
        }
        return hasPermission
    }

    /**
     * The export starts before the dialog shows, so encoding and the dialog run together. The
     * listener decides who saves when the dialog finishes. Without a new take it saves at once.
     */
    private fun showRecordWaitDialog() {

        if (waitDialog == null) {
            waitDialog = RecordWaitDialog(this)
        }
        if (hasNewRecord) {
            mergeAndExport(true)
        }
        isWaitingRecordFinish = true
        waitDialog?.setOnRecordWaitListeren(object : RecordWaitDialog.OnRecordWaitListeren{
            override fun onRecordFinish() {
                isWaitingRecordFinish = false
                if (hasNewRecord) {
                    if (!isMerging) {
                        saveRecordData(true)
                        waitDialog?.hide()
                    }
                } else {
                    saveRecordData(true)
                    waitDialog?.hide()
                }
            }

        })
        waitDialog?.show()
    }

    /**
     * Starts VolumeDeal on the new recorder, beginning at recordStartTime and passing the wave
     * view's existing data list. It then starts the wave display at the current scroll progress.
     */
    private fun startVolumeDeal() {
        recordFile?.let {
            volumeDeal = VolumeDeal()
            volumeDeal?.run {
                Start(audioRecord, recordStartTime, findViewById(R.id.waveVolumenail), minBufferSize, FileUtil.getFileName(it.path), PathUtils.getRecordDir(), { }, this@RecordDetailActivity,
                    findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail).getRecDataList())
            }
            try {
                val waveVolumenail = findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail)
                val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
                waveVolumenail.setStart(hsvTimeline.getProgress())
                val audioWave = findViewById<AudioWaveView>(R.id.audioWave)
                audioWave.startView()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Any touch removes the tip. The reference is cleared only 200 ms later, so a tap that
     * dismissed the tip ends while getPopTipView is still non-null and does not also open the
     * editor.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val rootView: FrameLayout = window.decorView as FrameLayout
        try {
            rootView.removeView(getPopTipView())
            val centerLine = findViewById<CenterlineView>(R.id.centerLine)
            centerLine.postDelayed({
                setMPopTips(null)
            }, 200)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (isTextSizeMode) {
            val sbTextLocation = IntArray(2)
            val sbText = findViewById<ExtSeekBar2>(R.id.sbText)
            sbText.getLocationOnScreen(sbTextLocation)
            Logger.log(TAG, "dispatchTouchEvent:sbText:${sbTextLocation[0]} ${sbTextLocation[1]} ${sbText.left} ${sbText.right} ${sbText.top}  ${sbText.bottom} ev:${ev.x} ${ev.y}")
            // In text-size mode, touches pass only on the bar, inside a margin of 5 dp left, 10 dp
            // right and 40 dp above and below, or while a drag on the bar is in progress. Any
            // other touch closes the panel and is not delivered to any view.
            return if (isSeekBarTouched) {
                super.dispatchTouchEvent(ev)
            } else if (ev.x > sbTextLocation[0] - DensityUtils.dp2px(5f)
                && (ev.x < sbTextLocation[0] + sbText.width + DensityUtils.dp2px(10f))
                && (ev.y > sbTextLocation[1] - DensityUtils.dp2px(40f))
                && (ev.y < sbTextLocation[1] + sbText.height + DensityUtils.dp2px(40f))
            ) {
                super.dispatchTouchEvent(ev)
            } else {
                isTextSizeMode = false
                updateEditVisibility()
                return false
            }
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }



    /**
     * Probes the microphone first. On failure it restores the previous state: paused if takes
     * exist, else idle. Otherwise it records the start position, opens the recorder, starts the
     * capture, and starts a clock aligned to whole seconds.
     */
    private fun beginRecord() {

        if (!isRecordAvailable()) {
            showToast(resources.getString(R.string.index_txt_tips16))
            // hasNewRecord was set to true by the caller. It is reset so a failed attempt alone
            // does not trigger an export.
            hasNewRecord = audioInfoList.isNotEmpty()
            recordState = if (recordModelList.isEmpty()) 0 else 3
            updateUIState()
            return
        }
        recordBeginMillis = System.currentTimeMillis()
        val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
        recordStartTime = hsvTimeline.getProgress() * 1f / 1000
        try {
            prepareRecorder()
            startVolumeDeal()
        }catch (e:Exception){
            isRecording = false
            recordStartTime = 0f
            return
        }
        isRecording = true
        currentAudioInfo = AudioInfo(
            TimeUtils.createId(), recordFile!!.absolutePath
        )
        recordState = 1
        updateUIState()
        playbackTime = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline).progress.toLong()
        if (findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline).progress < 0) {
            playbackTime = 0L
        }
        val tvDuration = findViewById<TextView>(R.id.tvDuration)
        tvDuration.text = "${TimeFormatUtil.formatTime(playbackTime, false, true)}"
        // 下一次刷新对齐到整秒
        val delayMillis = 1000 - playbackTime % 1000
        playbackTime += delayMillis
        val timeline = findViewById<CenterlineView>(R.id.centerLine)
        timeline.postDelayed(updateTimeTask, delayMillis)
    }

    /**
     * Within 150 ms of the end, playback restarts from 0. Otherwise it seeks to the scroll
     * position in seconds. Pending start and scroll tasks are removed first, so repeated taps do
     * not stack timers.
     */
    private fun playAudio() {
        if (!virtualAudio!!.isPlaying) {
            val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
            if (timelineDuration - hsvTimeline.getProgress() < 150) {
                virtualAudio!!.seekTo(0f)
                hsvTimeline.progress = 0
                hsvTimeline.appScrollTo(0, false)
            } else {
                virtualAudio!!.seekTo(hsvTimeline.getProgress() / 1000f)
            }

            val timeline = findViewById<CenterlineView>(R.id.centerLine)
            timeline.removeCallbacks(playStartTask)
            timeline.removeCallbacks(scrollTask)
            timeline.postDelayed(playStartTask, 500)

        }
    }

    /**
     * Without the permission no take was started, so it returns at once. Otherwise the take length
     * comes from the real file duration and the take is added to recordModelList. The timeline
     * grows to cover the take, for example a 7.2 s end gives at least 7200 ms.
     */
    private fun stopRecord() {
        if (!PermissionChecker.getInstance()
                .hasPermissions(this, Manifest.permission.RECORD_AUDIO)
        ) {
            return
        }
        isRecording = false
        volumeDeal?.Stop()
        val audioWave = findViewById<AudioWaveView>(R.id.audioWave)
        audioWave.stopView()

        var fDuration = 0f
        val resutlTime = System.currentTimeMillis() - recordBeginMillis
        if (recordFile != null) {
            if (recordFile!!.exists()) {
                // A missing file leaves the duration at 0, so the take is stored with equal start
                // and end.
                fDuration = VirtualVideo.getMediaInfo(recordFile!!.absolutePath,null)
            }
            recordEndTime = recordStartTime + fDuration
            currentAudioInfo!!.setEndRecordTime(timelineDuration)

            audioInfoList.add(currentAudioInfo!!)
            val recordModel = RecordModel(recordStartTime, recordEndTime, recordFile?.path)

            recordModelList.add(recordModel)
        }
        val waveVolumenail = findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail)
        Logger.log(TAG, "stopRecord:start:${recordStartTime} endRecordPosition:${timelineDuration} mEndRecordTime:${recordEndTime} resutlTime:${resutlTime} fDuration:${fDuration} size:${waveVolumenail.getRecDataList().size}")
        if (timelineDuration < recordEndTime * 1000) {
            timelineDuration = (recordEndTime * 1000).toInt()
        }
        recordState = 3
        updateUIState()
        val btnExport = findViewById<TextView>(R.id.btnExport)
        btnExport.isEnabled = true
    }

    /**
     * Recording clock tick. The chain ends once the activity is destroyed, the views are gone, or
     * recording has stopped.
     */
    private fun updateRecordTime() {
        if (isDestroyed) {
            return
        }
        val tvDuration = findViewById<TextView>(R.id.tvDuration)
        // findViewById ，但ui还没有初始化
        if (tvDuration == null) {
            return
        }
        val timeline = findViewById<CenterlineView>(R.id.centerLine) ?: return
        if (!isRecording) {
            return
        }
        tvDuration.text = (TimeFormatUtil.formatTime(playbackTime, false, true))
        playbackTime += 1000
        timeline.postDelayed(updateTimeTask, 1000)
    }

    /**
     * Used before leaving the screen or opening the editor. Playback is paused, and a running take
     * is stopped and merged.
     */
    private fun pauseRecording() {
        if (recordState == 2) { //暂停播放 保存状态
            recordState = 3
            updateUIState()
            stopAudioPlayback()
        } else if (recordState == 1 || isRecording) {
            stopRecord()
            mergeRecords()
        }
    }

    /**
     * Playback tick: it moves the scroll by 100 ms per 100 ms and updates the label. Within 100 ms
     * of the end it snaps to the end and pauses. Example: length 5000, progress 4950 gives 5000
     * and state 3.
     */
    private fun updateVoiceTime() {
        if (isTimelineMode) {
            val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
            Logger.log(TAG, "updataVoiceTime:hsvTimeline.progress:${hsvTimeline.progress}")
            // At or past the end it stops rescheduling without changing state.
            if (hsvTimeline.progress >= timelineDuration) {
                return
            }
            var v = hsvTimeline.progress.toLong()
            v = if (v < 0) 0 else v
            val tvDuration = findViewById<TextView>(R.id.tvDuration)
            tvDuration.text = (TimeFormatUtil.formatTime(v, false, true)).toString() + "/" +
                    (TimeFormatUtil.formatTime(timelineDuration.toLong(), false, true))

            if (hsvTimeline.progress + 100 >= timelineDuration) {
                hsvTimeline.setProgress(timelineDuration)
                recordState = 3
                updateUIState()
            } else {
                hsvTimeline.setProgress(hsvTimeline.progress + 100)

                val timeline = findViewById<CenterlineView>(R.id.centerLine)
                timeline.postDelayed(scrollTask,100)
            }

        } else {
            recordState = 3
            updateUIState()
        }

    }


    /**
     * Only stops the player. The pending scroll tick sees isTimelineMode false and ends the chain
     * itself.
     */
    private fun stopAudioPlayback() {
        if (virtualAudio!!.isPlaying) {
            virtualAudio!!.stop()
        }
    }

    /**
     * Content width is the duration divided by seconds per cell, times cell width, rounded up,
     * plus one screen width. With 12500 ms, 1.0 s per cell and a 50 px cell that is 625 px plus
     * the screen. The same width is applied to the container, the ruler and the wave.
     */
    private fun refreshTimelineLayout(recordDuration: Int) {
        val screenWidth = CoreUtils.getMetrics().widthPixels
        val recordWidth: Int = Math.ceil((TimeUtils.ms2s(recordDuration) / Config.itemTime * Config.itemWidth).toDouble()).toInt()
        val totalWidth = screenWidth + recordWidth
        val hsvTimeline = findViewById<ThumbHorizontalScrollView>(R.id.hsvTimeline)
        hsvTimeline.setDuration(recordDuration)
        hsvTimeline.setLineWidth(recordWidth)

        val params = findViewById<LinearLayout>(R.id.rlTimeline).layoutParams as FrameLayout.LayoutParams
        params.width = totalWidth
        findViewById<LinearLayout>(R.id.rlTimeline).layoutParams = params


        val timelineParams = findViewById<TimelineView>(R.id.timeline).layoutParams as LinearLayout.LayoutParams
        timelineParams.width = totalWidth
        findViewById<TimelineView>(R.id.timeline).layoutParams = timelineParams

        val waveParams = findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail).layoutParams as LinearLayout.LayoutParams
        waveParams.width = totalWidth
        findViewById<RecordVolumeNailLineGroup>(R.id.waveVolumenail).layoutParams = waveParams

    }


    fun getPopTipView(): View? {
        return popTipView
    }

    fun setMPopTips(view: View?) {
        this.popTipView = view
    }

    /**
     * Leaving the screen pauses playback or finishes the running take, so recording never
     * continues in the background.
     */
    override fun onPause() {
        super.onPause()
        pauseRecording()
    }

    /**
     * Opens a separate throwaway recorder and reports true only if it starts idle and enters the
     * recording state when started. release in finally runs even if starting throws.
     */
    private fun isRecordAvailable(): Boolean {
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, 44100,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_DEFAULT, 44100
        )
        var avaliable = false
        try {
            avaliable = (audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED)
            audioRecord.startRecording()
            if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop()
                avaliable = false
            }
            audioRecord.stop()
        } finally {
            audioRecord.release()
        }
        return avaliable
    }

    /**
     * The first back press with a new take shows loading and exports. onExportEnd then sets
     * isExitAllowed and calls this again to finish. Without a take it saves and finishes 200 ms
     * later.
     */
    override fun onBackPressed() {
        if (isExitAllowed) {
            super.onBackPressed()
            return
        }

        if (isRecording) {
            stopRecord()
            mergeRecords()
        }

        if (hasNewRecord) {
            showLoading(true)
            mergeAndExport(false)
        } else {
            saveRecordData(false)
            val timeline = findViewById<CenterlineView>(R.id.centerLine)
            timeline.postDelayed({
                super.onBackPressed()
            }, 200)
        }
    }


}
