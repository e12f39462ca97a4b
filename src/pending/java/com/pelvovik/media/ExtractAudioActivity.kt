/*
 * Previews an extracted audio clip and lets the user rename it and keep it, or discard it. The
 * clip arrives as JSON in the launching Intent and is decoded in initViews. It then drives a
 * MusicPlayer whose progress callbacks move the seek bar, while a spinning cover animation follows
 * the play state. Saving goes through onClickSave: a non-VIP user with no free quota is sent to
 * subscription; otherwise one free use is spent, the file is renamed if the title changed,
 * rescanned, and stored as a record. Back or cancel deletes the file, and a VIP event on the
 * EventBus refreshes the save controls.
 */
package com.pelvovik.media

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExtractMusicInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.google.gson.reflect.TypeToken
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R
import com.pelvovik.ui.HighLightSeekBar
import com.alvaza.MusicPlayer

import lib.common.core.mvp.presenter.BasePresenter
import lib.common.core.dialog.DialogUtil
import lib.common.core.res.ResourceHelper
import lib.common.core.route.ActivityHelper
import lib.common.core.util.DateHelper
import lib.common.core.util.ToastUtil
import lib.data.json.helper.GsonHelper
import lib.tools.android.DensityUtils
import lib.tools.android.FileHelper
import lib.tools.android.KeyboardUtils
import lib.media.model.music.ExtraMusicInfo
import lib.media.util.MediaScanner
import lib.media.util.TimeUtils

import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExtractAudioActivity : BaseActivity<BasePresenter>(), SeekBar.OnSeekBarChangeListener {
    /**
     * Decoded from the Intent extra. Rename changes its title and save may change its path, and
     * later steps read these updated values.
     */
    private var musicInfo: ExtraMusicInfo? = null // 音频实体
    private var rotateAnimation: Animation? = null // 旋转动画
    private var interpolator: LinearInterpolator? = null
    private var dialog: Dialog? = null
    /**
     * Created lazily in preparePlayer; stopped, released and set to null in onDestroy.
     */
    private var player: MusicPlayer? = null // 预览播放器
    /**
     * Set to true by preparedListener once the player reports it is ready.
     */
    private var prepared = false
    /**
     * Turns the cover a full 360 degrees every 5 seconds and repeats without end. It is paused and
     * resumed with playback, so the cover keeps its angle across pauses.
     */
    private var rotateAnimator: ObjectAnimator? = null //旋转动画

    companion object {
        /**
         * The context is cast to Activity, so the caller must be an Activity. The clip travels as
         * JSON under the extraMusicInfo key, which initViews reads back.
         */
        fun start(context: Context, extraMusicInfo: ExtraMusicInfo) {
            val intent = Intent(context, ExtractAudioActivity::class.java)
            intent.putExtra("extraMusicInfo", GsonHelper.toJson(extraMusicInfo))
            (context as Activity).startActivity(intent)
        }
    }

    private fun initViews() {
        // Every later step reads musicInfo, so this must run before initDuration in onCreate.
        musicInfo = GsonHelper.getGson().fromJson<ExtraMusicInfo>(intent?.getStringExtra("extraMusicInfo"), object : TypeToken<ExtraMusicInfo>() {}.type)
        ImageShow.getInstance().loadImage(this, musicInfo?.coverUrl(), findViewById<View>(R.id.audioImg) as ImageView, ResourceHelper.getPlaceholder(this), DensityUtils.dp2px(47f), DensityUtils.dp2px(94f), DensityUtils.dp2px(94f))//加载专辑图
        ImageShow.getInstance().loadBlurImage(this, findViewById<View>(R.id.bgImg) as ImageView, musicInfo?.coverUrl(), 50, 1)
        rotateAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.audioImg), "rotation", 0.0f, 360.0f)
        rotateAnimator?.duration = 5000L
        rotateAnimator?.repeatCount = ObjectAnimator.INFINITE


        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.extract_rotate_anim)
        interpolator = LinearInterpolator()
        rotateAnimation?.interpolator = interpolator
        // The linear interpolator keeps the turn at a constant speed instead of easing in and out
        // on each repeat.
        rotateAnimator?.interpolator = interpolator
        findViewById<AppCompatImageView>(R.id.playIcon).setOnClickListener { //播放控制
            togglePlayback()
        }
        findViewById<TextView>(R.id.tvRename).setOnClickListener { //重命名
            showRenameDialog()
        }
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btnCancel).setOnClickListener { onBackPressed() }
        findViewById<HighLightSeekBar>(R.id.sbAudio).setOnSeekBarChangeListener(this)
        findViewById<TextView>(R.id.tvAudioName).text = musicInfo?.title()
    }

    fun onClickSave(view: View) {
        // updateExtractState shows the VIP prompt only to non-VIP users with no free extractions
        // left, so its visibility chooses the subscription path here.
        if (findViewById<TextView>(R.id.tvGoExtractVip).visibility == View.VISIBLE) { //跳转VIP
            AgentEvent.report("extract_subscription")
            AgentEvent.report("subscription")
            ActivityHelper.startSubscription(this, 22)
        } else {
            if (!CoreService.getInstance().accountModule.isVip()) {
                // Spends one free extraction. The default of 1 gives a new user one free save, and
                // coerceAtLeast stops the stored count going below zero: 1 becomes 0, and 0 stays
                // 0.
                ConfigMng.getInstance().putInt("key_free_extract_count", (ConfigMng.getInstance().getInt("key_free_extract_count", 1) - 1).coerceAtLeast(0))
                ConfigMng.getInstance().commit()
            }
            saveExtractedFile()
        }
    }

    private fun showRenameDialog() { //重命名
        // The dialog is kept in a field because both click listeners find the edit box through it.
        dialog = DialogUtil.createInputDialog(this, R.string.index_btn_rename, R.string.index_btn_confirm, R.string.index_btn_cancel, false, 100,
            DialogInterface.OnClickListener { innerDialog, _ ->
                if ((dialog?.findViewById<View>(R.id.edt_pwd) as EditText).text.length > 0) {
                    KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
                    innerDialog.dismiss()
                    // Only the in-memory title changes here; the file on disk is renamed later, in
                    // saveExtractedFile.
                    musicInfo?.setTitle((dialog?.findViewById<View>(R.id.edt_pwd) as EditText).text.toString())
                    findViewById<TextView>(R.id.tvAudioName).text = musicInfo?.title()
                    ToastUtil.show(R.string.index_txt_success)
                }
            }, DialogInterface.OnClickListener { _, _ ->
                KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
                dialog?.dismiss()
            })
        dialog?.show()
        // The views are looked up after show, once the dialog's content is in place.
        val editText = dialog?.findViewById<EditText>(R.id.edt_pwd)
        val okButton = dialog?.findViewById<TextView>(R.id.dialog_btn_ok)
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Disables OK whenever the box is empty, matching the length check in the confirm
                // listener.
                okButton?.isEnabled = editText.text.toString().length > 0
            }
        })
        // Pre-fills the current title with the cursor at the end, and raises the keyboard 200 ms
        // after the focus request.
        editText?.setText(musicInfo?.title())
        editText?.requestFocus()
        editText?.text?.let { editText.setSelection(it.length) }
        editText?.postDelayed({ KeyboardUtils.showKeyboard(editText) }, 200)
    }


    /**
     * Sets the save button and the hints. VIP users see no hint. Non-VIP users with a count of 0
     * or less see the VIP prompt. Other users see the free label followed by the remaining count,
     * for example ":1".
     */
    private fun updateExtractState(isEnableClick: Boolean) {
        findViewById<LinearLayout>(R.id.tvGoExtract).isEnabled = isEnableClick
        val isVipUser = CoreService.getInstance().accountModule.isVip()
        if (isVipUser) {
            if (musicInfo == null) {
                findViewById<LinearLayout>(R.id.tvGoExtract).isEnabled = false
            }
            findViewById<TextView>(R.id.tvGoExtractVip).visibility = View.GONE
            findViewById<TextView>(R.id.tvExtractMemo).visibility = View.GONE
        } else {
            val extractFreeCount = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
            if (extractFreeCount <= 0) {
                findViewById<LinearLayout>(R.id.tvGoExtract).isEnabled = true
                findViewById<TextView>(R.id.tvGoExtractVip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtractMemo).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvGoExtractVip).visibility = View.GONE
                findViewById<TextView>(R.id.tvExtractMemo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtractMemo).text = getString(R.string.index_txt_free) + ":" + extractFreeCount
            }
        }
    }

    /**
     * 保存提取的文件
     */
    private fun saveExtractedFile() {
        showLoading(true)
        val file = File(musicInfo?.path())
        // Renames only when the title is non-empty and differs from the file name without ".mp3".
        // Title "song" with file song.mp3 keeps the file; title "my mix" copies it to "my mix.mp3"
        // in the same folder.
        if (!TextUtils.isEmpty(musicInfo?.title()) && !musicInfo?.title().equals(file.name.replace(".mp3", ""))) { //标题与原文件名不同时才重命名本地文件
            val newFile = File("${file.parentFile.absolutePath}${File.separator}${musicInfo?.title()}.mp3")
            // The file is copied, then the old one deleted. If the copy fails, the old path stays
            // in musicInfo and saving goes on with it.
            if (FileHelper.copyFile(file, newFile)) { //复制到新文件
                FileHelper.deleteFile(file) //删除旧文件
                musicInfo?.setPath(newFile.path)
            }
        }
        // Scans the final path so the media store lists the file under its current name.
        MediaScanner.scanFile(this, musicInfo?.path()) //刷新文件重新查找到文件对应的信息
        saveMusicInfo()
    }

    /**
     * 保存音频信息
     */
    private fun saveMusicInfo() {
        val file = File(musicInfo?.path())
        // If the file is missing, the loading indicator is hidden and no record is stored, so the
        // screen stays open.
        if (!file.exists()) {
            showLoading(false)
            return
        }
        val sizeDesc = getFileSizeText(file)
        // The title fills both the artist and title fields; the size is the text from
        // getFileSizeText.
        val bean = ExtractMusicInfo().apply {
            musicAddTime = System.currentTimeMillis()
            musicAddTimeDay = DateHelper.today()
            musicArt = musicInfo?.title()
            musicTitle = musicInfo?.title()
            musicPath = musicInfo?.path()
            musicTimes = musicInfo?.duration()
            musicSize = sizeDesc
        }
        CoreService.getInstance().musicModule.insertExtractMusic(bean)
        showLoading(false)
        finish()
        ToastUtil.show(R.string.index_txt_success)
    }

    /**
     * Reads the byte count from FileInputStream.available and formats it as megabytes with two
     * decimals: 1,572,864 bytes gives "1.50MB". A missing file logs an error and gives "0.00MB".
     */
    fun getFileSizeText(file: File): String {
        var fileS: Long = 0
        if (file.exists()) {
            FileInputStream(file).use { fis ->
                fileS = fis.available().toLong()
            }
        } else {
            Log.e("获取文件大小", "文件不存在!")
        }
        return DecimalFormat("0.00").format(fileS / (1024 * 1024.toDouble())) + "MB"
    }

    /**
     * Runs on playback completion. It rewinds to the start, clears the seek bar and cancels the
     * spin, so the next play starts the animation afresh.
     */
    private fun resetPlayback() {
        player?.seekTo(0f)
        findViewById<HighLightSeekBar>(R.id.sbAudio).progress = 0
        rotateAnimator?.cancel()
        findViewById<AppCompatImageView>(R.id.playIcon).setImageResource(R.drawable.svg_play2_2)
    }

    /**
     * Branches on the player's current state. A paused animator resumes from its angle; otherwise
     * it starts from the beginning.
     */
    private fun togglePlayback() {
        val isPlaying = player?.isPlaying
        if (isPlaying!!) {
            rotateAnimator?.pause()
            player?.pause()
            findViewById<AppCompatImageView>(R.id.playIcon).setImageResource(R.drawable.svg_play2_2)
        } else {
            if (rotateAnimator?.isPaused == true) rotateAnimator?.resume()
            else rotateAnimator?.start()
            player?.start()
            findViewById<AppCompatImageView>(R.id.playIcon).setImageResource(R.drawable.svg_suspend2_1)
        }
    }

    /**
     * A second call stops and releases the existing player before setting the new source. The time
     * range runs from 0 to the clip's duration in seconds, and build is called last, after all
     * listeners are attached.
     */
    private fun preparePlayer() {
        if (player == null) {
            player = MusicPlayer(this)
        } else {
            player?.stop()
            player?.release()
        }
        player?.setDataSource(musicInfo?.path())
        player?.setTimeRange(0f, TimeUtils.msToSeconds(musicInfo?.duration()?.toFloat()!!).toFloat())
        player?.setOnCompletionListener(completionListener)
        player?.setProgressListener(progressListener)
        player?.setOnPreparedListener(preparedListener)
        player?.build()

    }

    private fun initDuration() {
        preparePlayer()
        updateExtractState(true)
        // The seek bar counts whole seconds: a 185,000 ms clip gives a maximum of 185, matching
        // the seconds the progress listener reports.
        findViewById<HighLightSeekBar>(R.id.sbAudio).max = musicInfo?.duration()!! / 1000
        findViewById<TextView>(R.id.tvTotalTime).text = formatDuration(musicInfo?.duration()!!, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_audio)
        // initViews must run first, because initDuration reads musicInfo.
        initViews()
        initDuration()
        // Registered after setup so VIP events find the views ready; unregistered in onDestroy.
        EventBus.getDefault().register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Listeners are cleared before stop and release, so no callback reaches this activity's
        // views afterwards.
        if (player != null) {
            player?.setOnCompletionListener(null)
            player?.setProgressListener(null)
            player?.setOnPreparedListener(null)
            player?.stop()
            player?.release()
            player = null
        }

    }

    /**
     * Pauses the player and the spin when the screen leaves the foreground; the user presses play
     * again to continue.
     */
    override fun onPause() {
        super.onPause()
        if (player != null) {
            rotateAnimator?.pause()
            player?.pause()
            findViewById<AppCompatImageView>(R.id.playIcon).setImageResource(R.drawable.svg_play2_2)
        }
    }

    /**
     * Back and cancel both come here. The extracted file is deleted and the screen closes with no
     * record stored.
     */
    override fun onBackPressed() {
        //文件存在则删除
        if (FileHelper.isFileExist(musicInfo?.path())) {
            FileHelper.deletePath(musicInfo?.path())
        }
        finish()
    }

    private val completionListener = MusicPlayer.OnCompletionListener {
        resetPlayback()
    }
    /**
     * The time is in seconds. It becomes the seek bar position, and it is multiplied by 1000 for
     * the millisecond formatter, so 42 shows as 42,000 ms formatted.
     */
    private val progressListener = MusicPlayer.OnProgressListener { datasource, time ->
        findViewById<HighLightSeekBar>(R.id.sbAudio).progress = time.toInt()
        findViewById<TextView>(R.id.tvCurTime).text = formatDuration(time.toInt() * 1000, false)
    }
    private val preparedListener = MusicPlayer.OnPreparedListener {
        prepared = true
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
    }

    /**
     * Only drags by the user seek. Progress set by progressListener arrives with fromUser false,
     * so it never loops back into the player.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) player?.seekTo(progress.toFloat())
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // After a VIP purchase this event hides the prompt and the free-count hint.
        if (event.action === ActionEnum.VIP) {
            updateExtractState(true)
        }
    }

}
