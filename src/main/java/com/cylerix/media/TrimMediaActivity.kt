/*
 * Takes the first media of the Scene passed in, shows it in a VideoView and lets the range bar
 * choose the part to keep, seeking the preview as the handles move. The bar and the VideoView
 * count in milliseconds while the media's trim is in seconds, so values are multiplied by 1000 on
 * the way in and divided by 1000 on the way out. startForResult writes the same extra key that
 * onCreate reads, so a launch through it always reaches a Scene here.
 */
package com.cylerix.media

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.VideoView
import app.ui.lifecycle.LifecycleListener
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.view.extrangseekbar.RangSeekBarBase
import com.cylerix.view.extrangseekbar.TrimRangeSeekbarPlus

/**
 * Trims one video: the range bar picks the part to keep while the preview seeks along. OK returns
 * a Scene holding the trimmed media under "intent_extra_scene", as the template trim screen does.
 */
class TrimMediaActivity : BaseActivity<LifecycleListener>() {

    private var mediaObject: MediaObject? = null
    private var videoView: VideoView? = null
    private var rangeSeekBar: TrimRangeSeekbarPlus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trim_media)
        // With no scene, or a scene with no media, the screen closes at once without calling
        // setResult, so the caller sees RESULT_CANCELED.
        val media = intent.getParcelableExtra<Scene>("intent_extra_scene")?.firstMediaObject()
        if (media == null) {
            finish()
            return
        }
        mediaObject = media
        videoView = findViewById(R.id.trim_video_view)
        videoView?.setVideoPath(media.mediaPath)
        rangeSeekBar = findViewById(R.id.m_extRangeSeekBar)
        rangeSeekBar?.setMoveMode(true)
        // The bar works in ms over the whole source; the media's current trim is preselected.
        rangeSeekBar?.setDuration((media.intrinsicDuration * 1000).toLong())
        // A trim of 1.5 s to 4.0 s becomes handles at 1500 and 4000 ms.
        rangeSeekBar?.setSeekBarRangeValues((media.trimStart * 1000).toLong(), (media.trimEnd * 1000).toLong())
        rangeSeekBar?.setOnRangSeekBarChangeListener(object : RangSeekBarBase.OnRangeSeekBarChangeListener {
            override fun beginTouch(handle: Int): Boolean {
                // Pausing stops playback from carrying the preview away from the frame the handle
                // is being dragged to.
                videoView?.pause()
                return true
            }

            override fun onLimitOut(isRight: Boolean) {}

            override fun rangeSeekBarValuesChanging(value: Long, fromUser: Boolean) {
                // The value is already in ms, the unit VideoView.seekTo takes.
                videoView?.seekTo(value.toInt())
            }

            override fun rangeSeekBarValuesChanged(minValue: Long, maxValue: Long, currentValue: Long) {
                // When a drag ends, the preview goes back to the start of the kept range rather
                // than staying where the handle was released.
                videoView?.seekTo(minValue.toInt())
            }

            override fun getCurrentTime(time: Int): String? = null
        })
        findViewById<View>(R.id.ivCancel).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.ivSure).setOnClickListener { finishWithResult() }
    }

    private fun finishWithResult() {
        val media = mediaObject ?: return
        val bar = rangeSeekBar ?: return
        // Handles at 1500 and 4000 ms give a trim of 1.5 to 4.0 s; the media object itself is
        // changed before it is wrapped and returned.
        media.setTrim(bar.selectedMinValue / 1000f, bar.selectedMaxValue / 1000f)
        val intent = Intent()
        intent.putExtra("intent_extra_scene", Scene().replaceMediaObject(media))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {

        @JvmStatic
        fun startForResult(activity: Activity, media: MediaObject?, requestCode: Int) {
            // Launches with the from-edit flag set to false.
            startForResult(activity, media, false, requestCode)
        }

        /**
         * fromEdit travels as "intercept_from_edit", the key the template trim screen uses.
         */
        @JvmStatic
        fun startForResult(activity: Activity, media: MediaObject?, fromEdit: Boolean, requestCode: Int) {
            val intent = Intent(activity, TrimMediaActivity::class.java)
            intent.putExtra("intent_extra_scene", Scene().replaceMediaObject(media))
            intent.putExtra("intercept_from_edit", fromEdit)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
