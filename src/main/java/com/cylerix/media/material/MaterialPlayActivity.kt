/*
 * Shows one video clip with its cover image and two progress bars, and returns either a selection
 * flag or a trimmed scene to the screen that opened it. The companion start() packs the file path,
 * the size, the cover and a Scene wrapping the media object into an intent for result. onCreate
 * reads those extras and then builds the player. Progress reports and seek-bar events keep the
 * player and both bars in step. The add button returns KEY_HAS_SELECT; the cut button opens
 * TrimMediaActivity with request 300, and a scene it returns is passed back with KEY_HAS_CUT. The
 * shared GSYVideoManager instance is stopped in both finish and onDestroy.
 */
package com.cylerix.media.material

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.media.TrimMediaActivity
import com.syvitia.imageshow.ImageShow
import com.shuyu.gsyvideoplayer.utils.Debuger

import app.ui.lifecycle.LifecycleListener
import app.permission.AnimatorUtils
import app.permission.TimeFormatter
import app.editor.log.DisplayUtil

import kotlinx.android.synthetic.main.activity_material_play.*

import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

/**
 * Registers itself as the player's progress listener, so onProgress receives every position
 * update.
 */
class MaterialPlayActivity : BaseActivity<LifecycleListener>(), GSYVideoProgressListener {

  private var scene: Scene? = null
  private var filePath: String? = null
  private var coverUrl: String? = null
  /**
   * Width and height read from the intent default to 0, and adjustVideoLayout then leaves the
   * layout size untouched.
   */
  private var videoWidth: Int = 0
  private var videoHeight: Int = 0
  private var videoOption: GSYVideoOptionBuilder? = null

  @SuppressLint("ClickableViewAccessibility")
  private fun initVideoPlayer() {
    // Turns off touch gestures, auto-rotation, fullscreen and the wifi tip, then applies the
    // options to viewPlayer through build.
    videoOption = GSYVideoOptionBuilder()
    videoOption?.setIsTouchWiget(false)
        ?.setRotateViewAuto(false)
        ?.setLockLand(false)
        ?.setAutoFullWithSize(false)
        ?.setShowFullAnimation(false)
        ?.setNeedLockFull(false)
        ?.setNeedShowWifiTip(false)
        ?.setUrl(filePath)
        ?.setCacheWithPlay(true)
        ?.setLooping(false)
        ?.setOnTouchIntercept(false)
        ?.setGSYVideoProgressListener(this@MaterialPlayActivity)
        ?.setVideoAllCallBack(object : GSYSampleCallBack() {
          // At the end of playback, restores the cover, pauses, hides the controls and resets both
          // bars to 0, like the end branch of onProgress.
          override fun onAutoComplete(url: String, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
            viewPlayer.ivCover.visibility = View.VISIBLE
            viewPlayer.gsyVideoManager.pause()
            hideProgressControls()
            setProgressValue(0)
          }

          override fun onClickStartIcon(url: String, vararg objects: Any?) {
            super.onClickStartIcon(url, *objects)
            viewPlayer.ivCover.visibility = View.GONE
          }

          // The total duration is only known once the source is prepared, so the duration label is
          // filled here.
          override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            tvTouchDuration.text = TimeFormatter.format(this@MaterialPlayActivity.viewPlayer.duration.toLong(), false, true)
          }
        })
        ?.build(viewPlayer)

    viewProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // setProgressValue also changes this bar on every progress tick, so only user drags may
        // seek; otherwise each tick would seek again.
        if (fromUser) {
          seekBar.let {
            if (viewPlayer.gsyVideoManager != null) {
              try {
                // Progress is a percentage, so 40 on a 50,000 ms clip seeks to 40 * 50000 / 100 =
                // 20,000 ms; multiplying before dividing avoids truncating the percentage to 0.
                val newPosition = it.progress * viewPlayer.duration / 100
                viewPlayer.gsyVideoManager.seekTo(newPosition.toLong())
                bottomProgressbar.progress = it.progress
                // The trailing slash pairs this position with the total shown in tvTouchDuration.
                tvTouchProgress.text = TimeFormatter.format(viewPlayer.gsyVideoManager.currentPosition, false, true) + "/"
              } catch (e: Exception) {
                Debuger.printfWarning(e.toString())
              }
            }
          }
        }
      }

      // Pauses while the user drags, fades in the time overlay and thickens the bottom bar to 4
      // dp; onStopTrackingTouch undoes each step.
      override fun onStartTrackingTouch(seekBar: SeekBar) {
        viewPlayer.gsyVideoManager.pause()
        AnimatorUtils.fadeIn(flTouchProgress, 300L, null, 0f, 1f)
        flTouchProgress.visibility = View.VISIBLE

        bottomProgressbar.layoutParams.height = DisplayUtil.dpToPx(4f)
        bottomProgressbar.requestLayout()
      }

      override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The fade runs from 1 to 0, and the overlay only becomes GONE in the end callback, so it
        // stays visible until the fade finishes.
        AnimatorUtils.fadeIn(flTouchProgress, 300L, object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            flTouchProgress.visibility = View.GONE
          }
        }, 1f, 0f)

        // Playback always restarts after a drag, even if it was paused beforehand.
        viewPlayer.setBtnPlayShow(false)
        viewPlayer.gsyVideoManager.start()

        bottomProgressbar.layoutParams.height = DisplayUtil.dpToPx(2f)
        bottomProgressbar.requestLayout()
      }
    })

    // Returns false so the SeekBar still receives the touch; a plain tap, which may not start
    // tracking, still pauses on down and starts on up.
    viewProgress.setOnTouchListener(object : View.OnTouchListener {
      override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when {
          event.action == MotionEvent.ACTION_DOWN -> {
            viewPlayer.gsyVideoManager.pause()
          }
          event.action == MotionEvent.ACTION_UP -> {
            viewPlayer.gsyVideoManager.start()
          }
        }
        return false
      }
    })

    flControl.setOnClickListener(View.OnClickListener {
      if (viewPlayer.gsyVideoManager.isPlaying) {
        pauseVideo()
      } else {
        resumeVideo()
      }
    })
    // The frame is sized before the bars are shown and playback starts.
    adjustVideoLayout()
    viewProgress.visibility = View.VISIBLE
    bottomProgressbar.visibility = View.VISIBLE

    // The cover stays hidden while playing and reappears only when playback reaches the end.
    viewPlayer.ivCover.visibility = View.GONE
    ImageShow.getInstance().loadBitmapIntoView(this, coverUrl,
        ImageShow.ImageScaleType.SCALETYPE_FITCENTER, viewPlayer.ivCover)
    viewPlayer.startPlayLogic()
  }

  /**
   * Fits the clip inside maxWidth by maxHeight while keeping its aspect ratio; for example, with 3
   * px per dp on a 1080x1920 screen the limits are 936 and 1215, so a 1920x1080 clip gets 936x526.
   */
  private fun adjustVideoLayout() {
    if (videoHeight == 0 || videoWidth == 0) {
      return
    }
    val layoutParams = flVideo.layoutParams as ViewGroup.MarginLayoutParams
    val margin = DisplayUtil.dpToPx(24f)
    val maxWidth = DisplayUtil.getScreenWidth() - margin * 2
    val maxHeight = (DisplayUtil.getScreenHeight() * 0.75).toInt() - DisplayUtil.dpToPx(75f)
    maxHeight.let {
      // A wider clip is fitted to the width first and falls back to the height limit; a square or
      // taller clip is fitted to the height first, so 1080x1920 gets 683x1215.
      if (videoWidth > videoHeight) {
        val resultHeight = maxWidth * videoHeight / videoWidth
        if (resultHeight > it) {
          val width = it * videoWidth / videoHeight
          layoutParams.width = width
          layoutParams.height = it
        } else {
          layoutParams.width = maxWidth
          layoutParams.height = resultHeight
        }
      } else {
        val resultWidth = it * videoWidth / videoHeight
        if (resultWidth > maxWidth) {
          val height = maxWidth * videoHeight / videoWidth
          layoutParams.height = height
          layoutParams.width = maxWidth
        } else {
          layoutParams.height = it
          layoutParams.width = resultWidth
        }
      }
    }
  }

  /**
   * The "intent_extra_scene" key must match the one written in start() and read in
   * onActivityResult.
   */
  private fun initExtrasAndClicks() {
    scene = intent.getParcelableExtra("intent_extra_scene")
    filePath = intent.getStringExtra(KEY_FILE_PATH)
    coverUrl = intent.getStringExtra(KEY_COVER)
    videoWidth = intent.getIntExtra(KEY_WIDTH, 0)
    videoHeight = intent.getIntExtra(KEY_HEIGHT, 0)
    ivClose.setOnClickListener {
      finish()
    }
    tvAdd.setOnClickListener {
      // finish() below also stops the shared player.
      setResult(Activity.RESULT_OK, Intent().putExtra(KEY_HAS_SELECT, true))
      finish()
    }

    // Trimming only opens when the scene has a first media object; request code 300 is the one
    // onActivityResult checks.
    llCut.setOnClickListener {
      scene?.let {
        it.firstMediaObject()?.let { mediaObject ->
          TrimMediaActivity.startForResult(this, scene?.firstMediaObject(), false,
              300)
        }
      }
    }
  }

  /**
   * Shows the player's play button whenever the bars are hidden.
   */
  private fun hideProgressControls() {
    viewPlayer.setBtnPlayShow(true)
    viewProgress.visibility = View.GONE
    bottomProgressbar.visibility = View.GONE
  }

  private fun setProgressValue(it: Int) {
    viewProgress.progress = it
    bottomProgressbar.progress = it
  }

  /**
   * 暂停播放
   */
  private fun pauseVideo() {
    // The guard keeps onPause from toggling an already paused player back into playback.
    if (!viewPlayer.gsyVideoManager.isPlaying) {
      return
    }
    // Clicking the player's own start view lets the player update its state and icon; resumeVideo
    // uses the same click to toggle back.
    findViewById<View>(R.id.start).performClick()
    hideProgressControls()
  }

  private fun resumeVideo() {
    viewPlayer.setBtnPlayShow(false)
    viewProgress.visibility = View.VISIBLE
    bottomProgressbar.visibility = View.VISIBLE
    findViewById<View>(R.id.start).performClick()
  }

  override fun onProgress(percent: Int, seekProgress: Int, currentPosition: Int, duration: Int) {
    // Reaching the end resets to the cover with the controls hidden and progress at 0, the same
    // steps as in onAutoComplete.
    if (currentPosition >= duration) {
      viewPlayer.ivCover.visibility = View.VISIBLE
      viewPlayer.gsyVideoManager.pause()
      hideProgressControls()
      setProgressValue(0)
    } else {
      // Hides the cover again once progress resumes, for example after a seek following the end.
      if (viewPlayer.ivCover.visibility == View.VISIBLE) {
        viewPlayer.ivCover.visibility = View.GONE
      }
      setProgressValue(percent)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A canceled trim leaves this screen open; a successful trim without a scene still finishes,
    // and the caller then receives the default canceled result.
    if (resultCode == Activity.RESULT_OK && requestCode == 300) {
      val parcelableExtra = data?.getParcelableExtra<Scene>("intent_extra_scene")
      if (parcelableExtra != null) {
        val intent = Intent()
        intent.putExtra(KEY_HAS_CUT, true)
        intent.putExtra("intent_extra_scene", parcelableExtra)
        setResult(Activity.RESULT_OK, intent)
      }
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_material_play)
    initExtrasAndClicks()
    initVideoPlayer()
  }

  /**
   * Stopped in both places because finish() is not called for every way the activity can be
   * destroyed.
   */
  override fun onDestroy() {
    super.onDestroy()
    GSYVideoManager.instance().stop()
  }

  override fun finish() {
    GSYVideoManager.instance().stop()
    super.finish()
  }

  /**
   * Leaving the screen pauses playback and hides the controls.
   */
  override fun onPause() {
    super.onPause()
    pauseVideo()
  }

  fun getScene(): Scene? {
    return scene
  }

  companion object {
    private val KEY_FILE_PATH = "key_file_path"
    private val KEY_WIDTH = "key_width"
    private val KEY_HEIGHT = "key_height"
    private val KEY_COVER = "key_cover"
    private val KEY_HAS_SELECT = "key_has_select"
    private val KEY_HAS_CUT = "key_has_cut"

    /**
     * The context is cast to Activity, so any other Context throws a ClassCastException; the
     * result reaches the caller's onActivityResult with requestCode.
     */
    fun start(context: Context, mediaObject: MediaObject?, filePath: String, width: Int, height: Int, coverUrl: String, requestCode: Int) {
      val activity = context as Activity
      activity.startActivityForResult(Intent(activity, MaterialPlayActivity::class.java)
          .putExtra(KEY_FILE_PATH, filePath)
          .putExtra(KEY_WIDTH, width)
          .putExtra(KEY_HEIGHT, height)
          .putExtra(KEY_COVER, coverUrl)
          .putExtra("intent_extra_scene", Scene().apply { replaceMediaObject(mediaObject) }), requestCode)
    }
  }
}
