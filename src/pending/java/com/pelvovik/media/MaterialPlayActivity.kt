/*
 * Plays one video clip in a resized frame and hands the user's choice back to the caller: select,
 * cut or close. start3 packs the file path, size, cover and a new Scene holding the media into an
 * Intent, and onCreate reads those extras before it configures and starts the player. Player
 * callbacks keep the SeekBar and the thin bottom bar in step, and dragging the SeekBar pauses,
 * seeks and resumes playback. Cutting opens TrimMediaActivity with request code 300, and its
 * result is passed on as this activity's own result. Every view lookup goes through getCachedView,
 * which memoizes findViewById by id.
 */
package com.pelvovik.media

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.cylerix.common.base.ui.BaseActivity
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R
import com.pelvovik.ui.video.WorkVideoPlayer
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.alvaza.VirtualVideo
import com.alvaza.models.MediaObject
import com.alvaza.models.Scene

import core.device.display.DensityUtils
import core.common.base.mvp.presenter.BasePresenter
import core.common.base.util.ViewAnimUtil
import core.common.base.util.TimeFormatUtil
import i.s.a.c
import i.s.a.k.a
import i.s.a.m.b
import i.s.a.m.d

import java.util.HashMap

class MaterialPlayActivity : BaseActivity<BasePresenter>(), d {

    /**
     * Built once in initPlayer and kept only as this field after build is called on viewPlayer.
     */
    private var videoOptionBuilder: a? = null
    private var filePath: String? = null
    /**
     * videoWidth and videoHeight come from the intent and default to 0, which makes
     * updatePlayerSize leave the layout size unchanged.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var cover: String? = null
    private var scene: Scene? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_material_play)
        // Must run before initPlayer, which reads filePath, cover and the video size that this
        // call fills in.
        initIntentDataAndListeners()
        initPlayer()
    }

    // Fits the video frame into the available area while keeping its aspect ratio
    private fun updatePlayerSize() {
        if (videoHeight == 0 || videoWidth == 0) return
        // The bounds are the screen width less 24dp on each side, and 75% of the screen height
        // less 75dp. For example, with 72px margins on a 1080x2400 screen, maxWidth is 936 and
        // maxHeight is 1575. A 1920x1080 clip gives h = 936*1080/1920 = 526, which fits, so the
        // frame is 936x526. A 1080x1920 clip gives w = 1575*1080/1920 = 885, which fits, so the
        // frame is 885x1575.
        val params = getCachedView<FrameLayout>(R.id.flVideo).layoutParams as ViewGroup.MarginLayoutParams
        val margin = DensityUtils.dpToPx(24f)
        val maxWidth = DensityUtils.getScreenWidth() - margin * 2
        val maxHeight = (DensityUtils.getScreenHeight() * 0.75).toInt() - DensityUtils.dpToPx(75f)
        if (videoWidth > videoHeight) {
            val h = maxWidth * videoHeight / videoWidth
            if (h > maxHeight) {
                params.height = maxHeight
                params.width = maxHeight * videoWidth / videoHeight
            } else {
                params.width = maxWidth
                params.height = maxWidth * videoHeight / videoWidth
            }
        } else {
            val w = maxHeight * videoWidth / videoHeight
            if (w > maxWidth) {
                params.width = maxWidth
                params.height = maxWidth * videoHeight / videoWidth
            } else {
                params.width = maxHeight * videoWidth / videoHeight
                params.height = maxHeight
            }
        }
    }

    private fun initPlayer() {
        videoOptionBuilder = a()

        // Turns off touch gestures, auto rotation and the full-screen behaviours. It plays
        // filePath once with caching while playing, registers this activity as the progress
        // listener and builds onto viewPlayer.
        videoOptionBuilder!!.setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false).setNeedShowWifiTip(false)
            .setUrl(filePath).setCacheWithPlay(true).setLooping(false)
            .setOnTouchIntercept(false).setGSYVideoProgressListener(this)
            .setVideoAllCallBack(object : b() {
                override fun C3(url: String, vararg objects: Any) {
                    super.C3(url, *objects)
                    getCachedView<WorkVideoPlayer>(R.id.viewPlayer).ivCover.visibility = View.GONE
                }

                // Fills tvTouchDuration with the player's total duration. tvTouchProgress later
                // shows the current position followed by a slash.
                override fun f1(s: String?, vararg objects: Any) {
                    super.f1(s, *objects)
                    getCachedView<TextView>(R.id.tvTouchDuration).text = TimeFormatUtil.formatTime(
                        getCachedView<WorkVideoPlayer>(R.id.viewPlayer).duration.toLong(),
                        false,
                        true
                    )
                }

                // Does the same reset as the first branch of M1: shows the cover, pauses, hides
                // the bars and sets both bars back to 0.
                override fun r0(url: String, vararg objects: Any) {
                    super.r0(url, *objects)
                    getCachedView<WorkVideoPlayer>(R.id.viewPlayer).ivCover.visibility = View.VISIBLE
                    getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.pause()
                    hideProgressBars()
                    setProgressValue(0)
                }
            })
            .build(getCachedView<WorkVideoPlayer>(R.id.viewPlayer))
        getCachedView<SeekBar>(R.id.viewProgress).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek here. Progress set from code through
                // setProgressValue is ignored, so player updates never loop back into a seek.
                if (fromUser) {
                    if (getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager != null) {
                        try {
                            // The SeekBar works in percent, so position = progress * duration /
                            // 100. For example, 50 on a 60000 ms clip seeks to 30000 ms. The
                            // multiplication runs first so the division does not cut the percent
                            // to 0.
                            val position =
                                seekBar.progress * getCachedView<WorkVideoPlayer>(R.id.viewPlayer).duration / 100

                            getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.seekTo(
                                position.toLong()
                            )
                            getCachedView<ProgressBar>(R.id.bottomProgressbar).progress =
                                seekBar.progress
                            getCachedView<TextView>(R.id.tvTouchProgress).text = TimeFormatUtil.formatTime(
                                getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.currentPosition,
                                false,
                                true
                            ) + "/"
                        } catch (e: Exception) {
                            Debuger.printfWarning(e.toString())
                        }
                    }
                }
            }

            // Pauses and fades in the flTouchProgress overlay, and thickens the bottom bar to 4dp
            // while the thumb is held.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.pause()
                ViewAnimUtil.animateAlpha(getCachedView<LinearLayout>(R.id.flTouchProgress), 300, null, 0f, 1f)
                getCachedView<LinearLayout>(R.id.flTouchProgress).visibility = View.VISIBLE
                getCachedView<ProgressBar>(R.id.bottomProgressbar).apply {
                    layoutParams.height = DensityUtils.dpToPx(4f)
                    requestLayout()
                }
            }

            // Undoes the start of the drag: fades the overlay out and sets it to GONE once the
            // fade ends, hides the play button, restarts the manager and puts the bar back to 2dp.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                ViewAnimUtil.animateAlpha(getCachedView<LinearLayout>(R.id.flTouchProgress), 300, object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        getCachedView<LinearLayout>(R.id.flTouchProgress).visibility = View.GONE
                    }
                }, 1f, 0f)
                getCachedView<WorkVideoPlayer>(R.id.viewPlayer).setBtnPlayShow(false)
                getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.start()
                getCachedView<ProgressBar>(R.id.bottomProgressbar).apply {
                    layoutParams.height = DensityUtils.dpToPx(2f)
                    requestLayout()
                }
            }
        })
        // Pauses on touch down and starts on touch up alongside the drag callbacks. Returning
        // false leaves the event to the SeekBar, so dragging still works.
        getCachedView<SeekBar>(R.id.viewProgress).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.pause()
                } else if (event.action == MotionEvent.ACTION_UP) {
                    getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.start()
                }
                return false
            }
        })

        // Taps anywhere on flControl toggle between pausePlayback and resumePlayback, based on
        // whether the manager is playing.
        getCachedView<FrameLayout>(R.id.flControl).setOnClickListener {
            if (getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.isPlaying)
                pausePlayback()
            else
                resumePlayback()
        }
        updatePlayerSize()
        // Shows both bars and hides the cover before the first frame. ivCover is then handed to
        // ImageShow with the cover path and fit-centre scaling.
        getCachedView<SeekBar>(R.id.viewProgress).visibility = View.VISIBLE
        getCachedView<ProgressBar>(R.id.bottomProgressbar).visibility = View.VISIBLE
        getCachedView<WorkVideoPlayer>(R.id.viewPlayer).ivCover.visibility = View.GONE
        ImageShow.O().q(
            this,
            cover,
            ImageShow.ImageScaleType.SCALETYPE_FITCENTER,
            getCachedView<WorkVideoPlayer>(R.id.viewPlayer).ivCover
        )
        // Runs last, so every listener above is already attached when playback begins.
        getCachedView<WorkVideoPlayer>(R.id.viewPlayer).startPlayLogic()
    }

    private fun initIntentDataAndListeners() {
        scene = intent.getParcelableExtra("intent_extra_scene")
        filePath = intent.getStringExtra("key_file_path")
        cover = intent.getStringExtra("key_cover")
        videoWidth = intent.getIntExtra("key_width", 0)
        videoHeight = intent.getIntExtra("key_height", 0)
        // Closing sets no result, so the caller gets Activity's default RESULT_CANCELED.
        getCachedView<AppCompatImageView>(R.id.ivClose).setOnClickListener { finish() }
        getCachedView<TextView>(R.id.tvAdd).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("key_has_select", true))
            finish()
        }
        getCachedView<LinearLayout>(R.id.llCut).setOnClickListener {
            // The Scene is checked to be non-null and to hold at least one media item before its
            // first item goes to TrimMediaActivity. The request code 300 is the one
            // onActivityResult matches.
            if (getScene() != null && getScene()?.allMedia != null && !getScene()?.allMedia!!.isEmpty()) {
                TrimMediaActivity.startForResult(
                    this@MaterialPlayActivity,
                    if (getScene() != null) getScene()?.allMedia!![0] else null,
                    false,
                    300
                )
            }
        }
    }

    private fun hideProgressBars() {
        getCachedView<WorkVideoPlayer>(R.id.viewPlayer).setBtnPlayShow(true)
        getCachedView<SeekBar>(R.id.viewProgress).visibility = View.GONE
        getCachedView<ProgressBar>(R.id.bottomProgressbar).visibility = View.GONE
    }

    private fun setProgressValue(progress: Int) {
        getCachedView<SeekBar>(R.id.viewProgress).progress = progress
        getCachedView<ProgressBar>(R.id.bottomProgressbar).progress = progress
    }

    /**
     * Pausing is done by clicking the view with id start, and the progress bars are hidden after
     * that. The !! throws if no such view exists in the layout.
     */
    private fun pausePlayback() {
        findViewById<View>(R.id.start)!!.performClick()
        hideProgressBars()
    }

    /**
     * The bars are shown before the start view is clicked, the reverse of the order in
     * pausePlayback.
     */
    private fun resumePlayback() {
        getCachedView<WorkVideoPlayer>(R.id.viewPlayer).setBtnPlayShow(false)
        getCachedView<SeekBar>(R.id.viewProgress).visibility = View.VISIBLE
        getCachedView<ProgressBar>(R.id.bottomProgressbar).visibility = View.VISIBLE
        findViewById<View>(R.id.start)!!.performClick()
    }

    fun getScene() = scene

    /**
     * c.r().stop() is called both here and in onDestroy.
     */
    override fun finish() {
        c.r().stop()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK for request 300 finishes this activity. If the returned Intent carries no
        // Scene, no result is set here, and the caller gets whatever result was set before.
        if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            val s = data?.getParcelableExtra<Scene>("intent_extra_scene")
            s?.let {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("key_has_cut", true).putExtra("intent_extra_scene", s)
                )
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        c.r().stop()
    }

    override fun onPause() {
        super.onPause()
        // Goes through the same path as a user tap, so the bars are hidden as well as the playback
        // paused.
        if (getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.isPlaying)
            pausePlayback()
    }

    // Playback reached the end: show the cover and reset the progress
    override fun M1(
        progress: Int,
        secProgress: Int,
        total: Int,
        him: Int
    ) {
        // When the third argument reaches the fourth, for example 5000 and 5000, playback resets.
        // Otherwise the cover is hidden if still shown, and the same progress value is copied onto
        // both the SeekBar and the bottom bar.
        when {
            total >= him -> {
                getCachedView<WorkVideoPlayer>(R.id.viewPlayer).ivCover.visibility = View.VISIBLE
                getCachedView<WorkVideoPlayer>(R.id.viewPlayer).gsyVideoManager.pause()
                hideProgressBars()
                setProgressValue(0)
            }
            else -> {
                if (getCachedView<WorkVideoPlayer>(R.id.viewPlayer).ivCover.visibility == View.VISIBLE)
                    getCachedView<WorkVideoPlayer>(R.id.viewPlayer).ivCover.visibility = View.GONE
                setProgressValue(progress)
            }
        }
    }

    companion object {
        /**
         * The context is cast to Activity to call startActivityForResult, so any other Context
         * throws ClassCastException. A fresh Scene wraps materialBean so that the cut button can
         * later pass allMedia[0] to TrimMediaActivity.
         */
        fun start3(
            context: Context,
            materialBean: MediaObject?,
            filePath: String,
            videoWidth: Int,
            videoHeight: Int,
            cover: String,
            requestCode: Int
        ) {
            val intent = Intent(
                context,
                MaterialPlayActivity::class.java
            )
            intent.putExtra("key_file_path", filePath)
            intent.putExtra("key_width", videoWidth)
            intent.putExtra("key_height", videoHeight)
            intent.putExtra("key_cover", cover)
            val scene = VirtualVideo.createScene()
            scene.addMedia(materialBean)
            intent.putExtra("intent_extra_scene", scene)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Holds one entry per id looked up, for the life of the activity. It is keyed by view id.
     */
    val viewCache = HashMap<Int, View?>()
    /**
     * Looks the id up only once if the view is found. A null result is stored but fetched again on
     * the next call, because of the null check. The cast to T is unchecked, so asking for the
     * wrong type fails only where the view is used. The first call must come after setContentView,
     * as onCreate does.
     */
    fun <T : View> BaseActivity<BasePresenter>.getCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<T>(id)
            viewCache[id] = view
        }
        return view as T
    }
}
