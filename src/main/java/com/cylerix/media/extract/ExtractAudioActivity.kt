/*
 * Previews one extracted audio track, lets the user rename it, and then either saves it to the
 * extracted-music list or discards the file. The TrackInfo arrives as Gson JSON in the launching
 * intent. onCreate runs initViews before initProgress because the player and seek bar need the
 * decoded fileName and sortOrder. The player callbacks, the seek bar, the play button and onPause
 * all drive the shared audioPlayer and rotateAnimator, and resetPlayback rewinds both. Saving
 * renames the file, uses up one free extraction for non-VIP accounts and records it, while backing
 * out deletes the file.
 */
package com.cylerix.media.extract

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
import android.widget.SeekBar
import android.widget.TextView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.VirtualAudio
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExtractMusicInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.google.gson.reflect.TypeToken
import com.syvitia.imageshow.ImageShow
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_extra_audio.*
import app.ads.AdManager
import app.dialog.Dialogs
import app.ui2.ImageDefaults
import app.ui.lifecycle.LifecycleListener
import app.permission.DateUtils
import app.permission.ToastUtil
import app.model.info.TrackInfo
import app.media.MediaFileUtils
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.editor.log.KeyboardUtils
import com.syvitia.android.ad.common.GsonUtil
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Also acts as the seek bar's listener, so user drags on sbAudio reach onProgressChanged.
 */
class ExtractAudioActivity : BaseActivity<LifecycleListener>(),
    SeekBar.OnSeekBarChangeListener {
    /**
     * Decoded in initViews. Its sortOrder is the track length: the seek bar max and the total-time
     * label use it as is, and the player timeline gets it divided by 1000.
     */
    private var musicInfo: TrackInfo? = null
    private var audioPlayer: VirtualAudio? = null
    private var renameDialog: Dialog? = null
    private var rotateAnim: Animation? = null
    private var rotateAnimator: ObjectAnimator? = null
    private var interpolator: LinearInterpolator? = null
    private var playFinished = false
    /**
     * Progress callbacks move the seek bar and the current-time label. Both prepare and completion
     * call resetPlayback, so the screen starts and ends paused at zero.
     */
    private val playerListener: PlayerListener.Listener = object : PlayerListener.Listener() {
        override fun onPlayStateChanged(time: Int, complete: Boolean) {
            sbAudio.progress = time
            tvCurTime.text = getFormattedStringWithFlag(time, false)
        }

        override fun onPrepared() {
            resetPlayback()
        }

        override fun onCompletion() {
            playFinished = true
            resetPlayback()
        }
    }

    companion object {
        /**
         * The context must be an Activity because it is cast before startActivity. The key
         * "extraMusicInfo" must match the one initViews reads.
         */
        fun start(context: Context, extraMusicInfo: TrackInfo) {
            val intent = Intent(context, ExtractAudioActivity::class.java)
            intent.putExtra("extraMusicInfo", GsonUtil.getGson().toJson(extraMusicInfo))
            (context as Activity).startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_audio)
        initViews()
        initProgress()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The listener is detached before stop and release, so later player callbacks no longer
        // reach playerListener and the views.
        if (audioPlayer != null) {
            audioPlayer!!.setListener(null)
            audioPlayer!!.stop()
            audioPlayer!!.release()
            audioPlayer = null
        }
    }

    /**
     * Gets the byte count from FileInputStream.available() and divides by 1048576 to get megabytes
     * with two decimals. For example, 3670016 bytes gives "3.50MB", and a missing file gives
     * "0.00MB".
     */
    fun getFileSizeText(file: File): String {
        var blockSize: Long = 0
        if (file.exists()) {
            blockSize = FileInputStream(file).use { it.available().toLong() }
        } else {
            Log.e("获取文件大小", "文件不存在!")
        }
        return DecimalFormat("0.00").format(blockSize.toDouble() / 1048576.0) + "MB"
    }

    /**
     * Needs musicInfo from initViews. The !! on sortOrder throws if the track carries no length.
     */
    private fun initProgress() {
        preparePlayer()
        updateExtractButton(true)
        sbAudio.max = musicInfo?.sortOrder!!
        tvTotalTime.text = getFormattedStringWithFlag(musicInfo?.sortOrder!!, false)
    }

    private fun initViews() {
        val intent = intent
        musicInfo = GsonUtil.getGson()
            .fromJson<TrackInfo>(intent?.getStringExtra("extraMusicInfo"),
                object : TypeToken<TrackInfo>() {
                }.type)
        ImageShow.getInstance().loadImageTransformed(
            this,
            musicInfo?.artist,
            audioImg,
            DisplayUtil.dpToPx(47f),
            ImageShow.getInstance().getPlaceholder(this)
        )
        ImageShow.getInstance().loadRounded(this, bgImg, musicInfo?.artist, 50, 1)
        // Turns the cover a full circle every 5 seconds, and repeatCount -1 repeats it without
        // end. togglePlayPause, resetPlayback and onPause start, pause and cancel it.
        rotateAnimator = ObjectAnimator.ofFloat(audioImg, "rotation", 0f, 360f)
        rotateAnimator?.duration = 5000
        rotateAnimator?.repeatCount = -1
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.extract_rotate_anim)
        interpolator = LinearInterpolator()
        rotateAnim?.interpolator = interpolator
        rotateAnimator?.interpolator = interpolator
        playIcon.setOnClickListener { togglePlayPause() }
        tvRename.setOnClickListener { showRenameDialog() }
        back.setOnClickListener { onBackPressed() }
        btnCancel.setOnClickListener { onBackPressed() }
        sbAudio.setOnSeekBarChangeListener(this)
        tvAudioName.text = musicInfo?.album ?: null
    }

    /**
     * Pauses, then seeks to 0 rather than stopping, so the prepared player can play again from the
     * start. Cancelling the animator means the next play starts it again from 0 degrees.
     */
    private fun resetPlayback() {
        audioPlayer?.pause()
        audioPlayer?.seekTo(0L)
        tvCurTime.text = getFormattedStringWithFlag(0, false)
        sbAudio.progress = 0
        rotateAnimator?.cancel()
        playIcon.setImageResource(R.drawable.svg_play2_2)
    }

    /**
     * The !! throws if audioPlayer is null. A paused animator is resumed so the cover keeps its
     * angle, and one that was cancelled or never started is started fresh.
     */
    private fun togglePlayPause() {
        if (audioPlayer?.isPlaying()!!) {
            rotateAnimator?.pause()
            audioPlayer?.pause()
            playIcon.setImageResource(R.drawable.svg_play2_2)
        } else {
            if (rotateAnimator != null && rotateAnimator!!.isPaused) {
                rotateAnimator?.resume()
            } else {
                rotateAnimator?.start()
            }
            audioPlayer?.start()
            playIcon.setImageResource(R.drawable.svg_suspend2_1)
        }
    }

    /**
     * A player that already exists is stopped and reset before loading, so it can take a new file.
     * The timeline range uses seconds, so a sortOrder of 183000 gives 0 to 183.0.
     */
    private fun preparePlayer() {
        if (audioPlayer == null) {
            audioPlayer = VirtualAudio(this)
        } else {
            audioPlayer!!.stop()
            audioPlayer!!.reset()
        }
        audioPlayer?.loadMusic(musicInfo?.fileName!!)
        val time: Int? = musicInfo?.sortOrder
        audioPlayer?.setTimelineRange2(0f, (time!! / 1000f))
        audioPlayer?.setListener(playerListener)
        audioPlayer?.commitMusicList()
    }

    private fun showRenameDialog() {
        renameDialog = Dialogs.createInputDialog(
            this,
            R.string.index_btn_rename,
            R.string.index_btn_confirm,
            R.string.index_btn_cancel,
            false,
            100,
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                val input = renameDialog?.findViewById<EditText>(R.id.edt_pwd)
                // Empty input keeps the dialog open. Renaming only changes musicInfo.album and the
                // label here, and saveAudio renames the file itself later.
                if (input?.text?.length!! > 0) {
                    KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                    dialog.dismiss()
                    musicInfo?.album = input!!.text.toString()
                    tvAudioName.text = musicInfo?.album ?: null
                    ToastUtil.showToast(R.string.index_txt_success)
                }
            },
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                renameDialog?.dismiss()
            })
        renameDialog?.show()
        val inputEd: EditText? = renameDialog?.findViewById(R.id.edt_pwd)
        val dialogBtnOk: TextView? = renameDialog?.findViewById(R.id.dialog_btn_ok)
        // Keeps the confirm button enabled only while the field holds text, which matches the
        // length check in the positive listener.
        if (inputEd != null) {
            inputEd.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    dialogBtnOk?.isEnabled = inputEd.text.toString().isNotEmpty()
                }
            })
        }
        // Fills in the current name and puts the cursor at the end. The keyboard is shown after
        // 200 ms instead of at once.
        inputEd?.setText(musicInfo?.album ?: null)
        inputEd?.requestFocus()
        val inputText = inputEd?.text
        if (inputText != null) {
            inputEd?.setSelection(inputText.length)
        }
        inputEd?.postDelayed(Runnable { KeyboardUtils.showSoftInput(inputEd) }, 200L)
    }

    /**
     * For VIP accounts the memo and the VIP button are hidden, and extract is disabled when there
     * is no track. For other accounts, a free count of zero or less shows the VIP button, which
     * onClickSave routes to the subscription page. A count above zero shows it in the memo, for
     * example "…:1" with the default of 1.
     */
    private fun updateExtractButton(enable: Boolean) {
        tvGoExtract.isEnabled = enable
        if (CoreService.getInstance().accountModule.isVip) {
            if (musicInfo == null) {
                tvGoExtract.isEnabled = false
            }
            tvGoExtractVip.visibility = View.GONE
            tvExtractMemo.visibility = View.GONE
        } else {
            val count = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
            if (count <= 0) {
                tvGoExtractVip.visibility = View.VISIBLE
                tvGoExtract.isEnabled = true
                tvExtractMemo.visibility = View.GONE
            } else {
                tvGoExtractVip.visibility = View.GONE
                tvExtractMemo.visibility = View.VISIBLE
                tvExtractMemo.text = getString(R.string.index_txt_free) + ":" + count
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags seek the player. Progress set from playerListener also fires this
        // method, and this check keeps it from seeking again.
        if (fromUser) {
            //拖动
            audioPlayer?.seekTo(progress.toLong())
            tvCurTime.text = getFormattedStringWithFlag(progress, false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Renames only when album is set and does not already contain the old base name. For example,
     * /x/song.mp3 with album "Intro" becomes /x/Intro.mp3 by copying, then deleting the old file.
     * An album of "song remix" keeps the old name. The fileName changes only if the copy succeeds.
     */
    private fun saveAudio() {
        showLoading(true)
        val lastFile = File(musicInfo!!.fileName)
        if (!TextUtils.isEmpty(musicInfo!!.album)
            && !musicInfo!!.album?.contains(lastFile.name.replace(".mp3", ""))!!
        ) {
            val newFile = File(lastFile.parentFile.absolutePath + File.separator + musicInfo!!.album + ".mp3")
            if (FileUtils2.copyFile(lastFile, newFile)) {
                FileUtils2.deleteFileOrDir(lastFile)
                musicInfo?.fileName = newFile.path
            }
        }
        MediaFileUtils.scanFile(this, musicInfo?.fileName ?: null)
        recordExtractedAudio()
    }

    private fun recordExtractedAudio() {
        val file = File(musicInfo!!.fileName)
        // If the file is gone, loading is hidden and the screen stays open, with no record and no
        // toast.
        if (!file.exists()) {
            showLoading(false)
            return
        } else {
            val fileSize: String? = getFileSizeText(file)
            // sortOrder is stored as the track length and the name is used as both art and title.
            // The size is the formatted megabyte text, not a byte count.
            var musicBean = ExtractMusicInfo()
            musicBean.setMusicAddTime(System.currentTimeMillis())
            musicBean.setMusicAddTimeDay(DateUtils.getTodayDate())
            musicBean.setMusicArt(musicInfo!!.album)
            musicBean.setMusicTitle(musicInfo!!.album)
            musicBean.setMusicPath(musicInfo!!.fileName)
            musicBean.setMusicTimes(musicInfo?.sortOrder ?: null)
            musicBean.setMusicSize(fileSize)
            CoreService.getInstance().musicModule.addExtractMusic(musicBean)
            showLoading(false)
            finish()
            ToastUtil.showToast(R.string.index_txt_success)
        }
    }

    /**
     * Backing out or cancelling deletes the extracted file. recordExtractedAudio calls finish
     * directly, so a saved file is kept.
     */
    override fun onBackPressed() {
        if (MediaFileUtils.isFileExists(musicInfo?.fileName ?: null)) {
            FileUtils2.deletePath(musicInfo?.fileName ?: null)
        }
        finish()
    }

    /**
     * A visible VIP button means the free extractions are used up, so the click opens the
     * subscription page instead of saving. Otherwise, a non-VIP account uses up one free
     * extraction before saving, clamped at 0, so a count of 1 becomes 0. The count is committed
     * before the file work starts.
     */
    fun onClickSave(view: View) {
        if (tvGoExtractVip.visibility == View.VISIBLE) {
            AgentEvent.report("extract_subscription")
            AgentEvent.report("subscription")
            AdManager.openVipPage(this, 22)
        } else {
            if (!CoreService.getInstance().accountModule.isVip) {
                var count = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
                count -= 1
                if (count <= 0) {
                    count = 0
                }
                ConfigMng.getInstance().putInt("key_free_extract_count", count)
                ConfigMng.getInstance().commit()
            }
            saveAudio()
        }
    }

    //监听事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        if (event.action === ActionEnum.VIP) {
            updateExtractButton(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the animator rather than cancelling it, so togglePlayPause resumes the cover from
        // the same angle when play is pressed again.
        if (audioPlayer != null) {
            rotateAnimator?.pause()
            audioPlayer?.pause()
            playIcon.setImageResource(R.drawable.svg_play2_2)
        }
    }
}
