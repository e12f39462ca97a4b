/*
 * Plays one exported work's video with a percent-based seek bar and a thin bottom progress bar,
 * and lets the user share or delete the work. launch serializes the work to JSON in an intent
 * extra. onCreate parses it, hands the video path to the share view, then setupPlayer sizes the
 * container and starts playback. Progress ticks from onProgress and drags on the seek bar drive
 * both bars with the same 0–100 value. Pause and resume click the player's start view, so they
 * depend on that view's toggle. Delete goes from a confirm dialog to a storage permission request,
 * then to a runnable that removes the files and the database record, posts a refresh event and
 * finishes.
 */
package com.cylerix.play

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.RefWorksEventBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import com.google.gson.Gson
import com.syvitia.imageshow.ImageShow
import com.shuyu.gsyvideoplayer.utils.Debuger
import kotlinx.android.synthetic.main.activity_work_video_play.*

import app.dialog.Dialogs
import app.ui.lifecycle.LifecycleListener
import app.permission.AnimatorUtils
import app.permission.PermissionUtils
import app.permission.TimeFormatter
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import org.greenrobot.eventbus.EventBus

/**
 * 作品详情页
 */
class WorkVideoPlayActivity : BaseActivity<LifecycleListener>(), GSYVideoProgressListener {
    /**
     * Stays null until onCreate parses the extra; the player setup, layout sizing and delete
     * dialog all read it.
     */
    private var work: ExportWorksInfo? = null
    private var videoConfig: GSYVideoOptionBuilder? = null

    companion object {
        /**
         * The extra key written here must match the one onCreate reads, or the activity closes at
         * once.
         */
        fun launch(activity: Context, work: ExportWorksInfo) {
            Intent(activity, WorkVideoPlayActivity::class.java).run {
                putExtra("key_work_info", Gson().toJson(work))
                activity.startActivity(this)
            }
        }
    }

    fun getWork(): ExportWorksInfo? = work

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_video_play)

        val workInfo = intent.getStringExtra("key_work_info")
        // A missing or empty extra closes the activity before any player setup.
        if (workInfo.isNullOrEmpty()) {
            finish()
            return
        }
        // Gson can yield null (for the JSON literal null), so the share view gets a path only when
        // an object was parsed.
        work = Gson().fromJson<ExportWorksInfo>(workInfo, ExportWorksInfo::class.java)
        if (work != null) {
            ms_work_video_share_way.setVideoPath(work!!.videoPath)
        }

        // setupPlayer reads work for the URL, the cover and the sizing, so it must run after
        // parsing.
        setupPlayer()
        ivClose.setOnClickListener { finish() }
        ivDelete.setOnClickListener { showDeleteDialog(getWork()) }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ms_work_video_share_way?.setFbCallBackManager(requestCode, resultCode, data)
    }

    override fun finish() {
        // Stops the shared player singleton before the activity goes away; onDestroy stops it
        // again.
        GSYVideoManager.instance().stop()
        super.finish()
    }

    override fun onPause() {
        super.onPause()
        // Going to the background also hides the seek and bottom bars, not just the playback.
        pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.instance().stop()
    }

    override fun onProgress(
            progress: Int,
            secProgress: Int,
            currentPosition: Int,
            duration: Int
    ) {
        // End-of-video branch, matching onAutoComplete: show the cover, pause, hide the bars and
        // reset both to 0. A duration of 0 with position 0 also lands here.
        if (currentPosition >= duration) { // 播放结束
            viewPlayer.ivCover.visibility = View.VISIBLE
            viewPlayer.gsyVideoManager.pause()
            hideProgressViews()
            setProgressValue(0)
        } else {
            // The first tick after playback starts hides the cover if the end branch had shown it.
            if (viewPlayer.ivCover.visibility == View.VISIBLE) {
                viewPlayer.ivCover.visibility = View.GONE
            }
            setProgressValue(progress)
        }
    }

    /**
     * 调整播放器
     */
    private fun updateVideoLayout() {
        // A zero dimension returns early, which avoids dividing by zero and leaves the XML size in
        // place.
        if (work == null || work?.height == 0 || work?.width == 0) {
            return
        }

        // Params are changed in place without requestLayout; this works because the method runs
        // from onCreate before the first layout pass.
        val layoutParams = flVideo.layoutParams
        val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        val padding = DisplayUtil.dpToPx(24f).toInt()
        // Example with 1080x2340 px, 24dp = 72 px and 75dp = 225 px: max width is 1080-144 = 936,
        // max height is 1755-225 = 1530.
        val containerMaxWidth = DisplayUtil.getScreenWidth() - padding * 2
        val containerMaxHeight =
            (DisplayUtil.getScreenHeight() * 0.75).toInt() - DisplayUtil.dpToPx(75f).toInt()
        // Landscape: with the numbers above, 1920x1080 gives 936*1080/1920 = 526, which fits under
        // 1530, so the size is 936x526. Square videos take the else branch.
        if (work!!.width > work!!.height) {
            if (containerMaxWidth * work!!.height / work!!.width > containerMaxHeight) {
                marginLayoutParams.height = containerMaxHeight
                marginLayoutParams.width = containerMaxHeight * work!!.width / work!!.height
            } else {
                marginLayoutParams.width = containerMaxWidth
                marginLayoutParams.height = containerMaxWidth * work!!.height / work!!.width
            }
        } else {
            // Portrait: 1080x1920 gives 1530*1080/1920 = 860, which fits in 936, so the size is
            // 860x1530. Integer division truncates.
            if (containerMaxHeight * work!!.width / work!!.height > containerMaxWidth) {
                marginLayoutParams.width = containerMaxWidth
                marginLayoutParams.height = containerMaxWidth * work!!.height / work!!.width
            } else {
                marginLayoutParams.width = containerMaxHeight * work!!.width / work!!.height
                marginLayoutParams.height = containerMaxHeight
            }
        }
    }

    /**
     * 播放器 setting
     */
    private fun setupPlayer() {
        // Gestures, auto-rotation and fullscreen are off, caching while playing is on and looping
        // is off. Registering this activity as the progress listener is what makes onProgress
        // receive ticks.
        videoConfig = GSYVideoOptionBuilder()
        videoConfig
                ?.setIsTouchWiget(false)
                ?.setRotateViewAuto(false)
                ?.setLockLand(false)
                ?.setAutoFullWithSize(false)
                ?.setShowFullAnimation(false)
                ?.setNeedLockFull(false)
                ?.setNeedShowWifiTip(false)
                ?.setUrl(work?.videoPath)
                ?.setCacheWithPlay(true)
                ?.setLooping(false)
                ?.setOnTouchIntercept(false)
                ?.setGSYVideoProgressListener(this)
                ?.setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onAutoComplete(url: String, vararg objects: Any?) { // 播放结束
                        super.onAutoComplete(url, *objects)
                        viewPlayer.ivCover.visibility = View.VISIBLE
                        viewPlayer.gsyVideoManager.pause()
                        hideProgressViews()
                        setProgressValue(0)
                    }

                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        // The duration is only known once the player is prepared, so the
                        // total-time label is filled here.
                        tvTouchDuration.text = TimeFormatter.formatTime(viewPlayer.duration.toLong(), false, true)
                    }

                    override fun onClickStartIcon(url: String, vararg objects: Any?) {  // 开始播放
                        super.onClickStartIcon(url, *objects)
                        viewPlayer.ivCover.visibility = View.GONE
                    }
                })
                ?.build(viewPlayer)

        viewProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, isFromUser: Boolean) {
                if (isFromUser) {
                    if (viewPlayer.gsyVideoManager != null) {
                        try {
                            // The seek bar value is a percent: 30 on a 200000 ms video seeks to
                            // 30*200000/100 = 60000 ms.
                            val seekProgress = seekBar.progress * viewPlayer.duration / 100
                            viewPlayer.gsyVideoManager.seekTo(seekProgress.toLong())
                            bottomProgressbar.progress = seekBar.progress
                            // The trailing slash joins this position label to the duration label
                            // set in onPrepared.
                            tvTouchProgress.text = (TimeFormatter.formatTime(viewPlayer.gsyVideoManager.currentPosition, false, true) + "/")
                        } catch (e: Exception) {
                            Debuger.printfWarning(e.toString())
                        }
                    }
                }
            }

            // Dragging pauses playback, fades in the time overlay and thickens the bottom bar to
            // 4dp; onStopTrackingTouch reverses each step.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                viewPlayer.gsyVideoManager.pause()
                AnimatorUtils.fadeIn(flTouchProgress, 300L, null, 0f, 1f)
                flTouchProgress.visibility = View.VISIBLE
                bottomProgressbar.layoutParams.height = DisplayUtil.dpToPx(4f).toInt()
                bottomProgressbar.requestLayout()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Passing 1f then 0f makes fadeIn a fade-out. The overlay becomes GONE only when
                // the animation ends, so it stays visible while fading.
                AnimatorUtils.fadeIn(flTouchProgress, 300L, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        flTouchProgress.visibility = View.GONE
                    }
                }, 1f, 0f)
                viewPlayer.setBtnPlayShow(false)
                viewPlayer.gsyVideoManager.start()
                bottomProgressbar.layoutParams.height = DisplayUtil.dpToPx(2f).toInt()
                bottomProgressbar.requestLayout()
            }
        })

        // Returning false lets the seek bar still process the touch. Down and up pause and restart
        // playback alongside the tracking callbacks.
        viewProgress.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> viewPlayer.gsyVideoManager.pause()
                MotionEvent.ACTION_UP -> viewPlayer.gsyVideoManager.start()
            }
            false
        }
        flControl.setOnClickListener {
            if (viewPlayer.gsyVideoManager.isPlaying) {
                // pause
                pausePlayback()
            } else {
                resumePlayback()
            }

        }
        // The container is sized before playback starts. The cover is loaded but kept GONE until
        // the end branches show it.
        updateVideoLayout()
        viewProgress.visibility = View.VISIBLE
        bottomProgressbar.visibility = View.VISIBLE
        viewPlayer.ivCover.visibility = View.GONE
        ImageShow.getInstance().loadBitmapIntoView(
                this,
                work?.coverPath,
                ImageShow.ImageScaleType.SCALETYPE_FITCENTER,
                viewPlayer.ivCover
        )
        // Playback starts with the bars visible and the cover hidden.
        viewPlayer.startPlayLogic()
    }

    /**
     * 删除弹窗
     */
    private fun showDeleteDialog(info: ExportWorksInfo?) {
        // The work is captured now, so the confirm handler deletes whatever work was shown when
        // the dialog opened.
        val listener = DeleteConfirmListener(info)
        Dialogs.createDialog(this,
                getString(R.string.index_txt_guide5),
                getString(R.string.index_btn_confirm),
                getString(R.string.index_btn_cancel),
                listener,
                null).show()
    }

    private fun hideProgressViews() {
        // Shows the player's play button in place of the progress bars.
        viewPlayer.setBtnPlayShow(true)
        viewProgress.visibility = View.GONE
        bottomProgressbar.visibility = View.GONE
    }

    private fun setProgressValue(progress: Int) {
        viewProgress.progress = progress
        bottomProgressbar.progress = progress
    }

    private fun pausePlayback() {
        // Clicking the start view toggles the player, so the isPlaying check stops a paused player
        // from being resumed. resumePlayback clicks without any check.
        if (GSYVideoManager.instance().isPlaying) {
            findViewById<View>(R.id.start).performClick()
        }
        hideProgressViews()
    }

    private fun resumePlayback() {
        viewPlayer.setBtnPlayShow(false)
        viewProgress.visibility = View.VISIBLE
        bottomProgressbar.visibility = View.VISIBLE
        findViewById<View>(R.id.start).performClick()
    }

    private inner class DeleteConfirmListener(private val info: ExportWorksInfo?) :
            DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            val deleteHandle = DeleteRunnable()
            // Deletion is handed to the storage permission helper as a runnable instead of running
            // directly.
            PermissionUtils.requestStoragePermission(
                    this@WorkVideoPlayActivity,
                    deleteHandle
            )
        }


        private inner class DeleteRunnable : Runnable {  // 删除之后 清除module数据库记录
            override fun run() {
                if (info != null) {
                    // Both file helpers get the same path, then the record is removed and a
                    // refresh event tells other listeners to reload their works.
                    FileUtils2.deletePath(info.videoPath)
                    FileUtil.deleteVideoFile(this@WorkVideoPlayActivity, info.videoPath)
                    val m = CoreService.getInstance().worksModule
                    m.deleteWork(info)
                    EventBus.getDefault().post(GlobalEvent.create(RefWorksEventBean()))
                }
                // Finishes even when info is null, which also stops the player through finish().
                finish()
            }
        }
    }
}
