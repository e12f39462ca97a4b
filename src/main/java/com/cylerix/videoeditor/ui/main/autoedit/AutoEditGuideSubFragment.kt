/*
 * Shows a two-step auto-edit guide whose step is picked by guideStep when the view is created. On
 * the first step, two preview frames are sized to a 16:9 box, two video URLs are read from one
 * comma-separated config value, and two players are wired to alternate. Player one starts first;
 * when it completes it raises its cover image and starts player two, whose completion starts
 * player one again. Each player's onPrepared raises the other player's cover and drops its own
 * after 400 ms. onDestroy stops the shared GSYVideoManager instance.
 */
package com.cylerix.videoeditor.ui.main.autoedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.editor.log.DisplayUtil
import app.log.ViewIds
import app.share.SafeParser
import app.ui.lifecycle.LifecycleListener
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.module.ConfigService
import com.cylerix.view.PreviewFrameLayout
import com.cylerix.view.video.VideoPlayer
import com.syvitia.imageshow.ImageShow
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.GSYVideoManager

class AutoEditGuideSubFragment : BaseFragment<LifecycleListener>() {
    /**
     * A value above zero shows the second layout, and zero or below shows the first layout with
     * the players. It is read only inside updateGuideLayout, so it must be set before
     * onViewCreated or be followed by another call.
     */
    var guideStep = 0

    fun updateGuideLayout(currentView : View) {
        // The second-step branch only swaps which layout is visible; it does not size frames or
        // set up any player.
        if (guideStep > 0) {
            val guideOneLayout = requireView().findViewById<LinearLayout>(ViewIds.llGuideOne)
            guideOneLayout.visibility = View.GONE
            val guideTwoLayout = requireView().findViewById<LinearLayout>(ViewIds.llGuideTwo)
            guideTwoLayout.visibility = View.VISIBLE
        } else {
            val guideOneLayout = requireView().findViewById<LinearLayout>(ViewIds.llGuideOne)
            guideOneLayout.visibility = View.VISIBLE
            val guideTwoLayout = requireView().findViewById<LinearLayout>(ViewIds.llGuideTwo)
            guideTwoLayout.visibility = View.GONE
            // Example: on a 1080 px wide screen where 56 dp is 168 px, width is 912, height is 912
            // / 16 * 9 = 513, and the ratio is about 1.778.
            val width = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(56f)
            val height = width / 16 * 9
            val radio = width.toDouble() / height.toDouble()
            // Both frames get the same explicit size, and setAspectRatio receives the same
            // width/height ratio, so the two previews match.
            requireView().findViewById<PreviewFrameLayout>(ViewIds.previewFrameOne).layoutParams.width = width
            requireView().findViewById<PreviewFrameLayout>(ViewIds.previewFrameOne).layoutParams.height = height
            requireView().findViewById<PreviewFrameLayout>(ViewIds.previewFrameOne).setAspectRatio(radio.toDouble())
            requireView().findViewById<PreviewFrameLayout>(ViewIds.previewFrameTwo).layoutParams.width = width
            requireView().findViewById<PreviewFrameLayout>(ViewIds.previewFrameTwo).layoutParams.height = height
            requireView().findViewById<PreviewFrameLayout>(ViewIds.previewFrameTwo).setAspectRatio(radio.toDouble())

            val configService = ConfigService.getInstance()
            // Both URLs stay empty unless the value splits into at least two comma-separated
            // parts. Only the first two parts are used, and they are not trimmed.
            val autoEditGuide =  configService.toolsModule.config.autoEditGuide ?: ""
            var urlOne = ""
            var urlTwo = ""
            if (!autoEditGuide.isNullOrEmpty()) {
                val autoEditGuideArray = autoEditGuide.split(",")
                if (autoEditGuideArray.size > 1) {
                    urlOne = autoEditGuideArray[0]
                    urlTwo = autoEditGuideArray[1]
                }
            }
            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).hideControlView()
            // The cover's transition name is the video URL. The cover is shown with the local
            // edit_before.jpg asset so something is visible before the video is prepared.
            ViewCompat.setTransitionName(requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).ivCover,urlOne)
            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).ivCover.visibility = View.VISIBLE
            ImageShow
                .getInstance()
                .loadImageTransformed(
                    context,
                    "file:///android_asset/edit_before.jpg",
                    requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).ivCover, DisplayUtil.dpToPx(4f), null)
            // Touch gestures, auto rotation, fullscreen handling and the Wi-Fi prompt are
            // disabled, and the video is cached while it plays. build() applies these options to
            // player one.
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setNeedShowWifiTip(false)
                .setUrl(urlOne)
                .setCacheWithPlay(true)
                .setOnTouchIntercept(false)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        // The nested view?.run blocks skip the work when the fragment has no view
                        // or either player is missing. Inside them requireView() is safe to call
                        // only because that check has just passed.
                        view?.findViewById<VideoPlayer>(ViewIds.exoPlayerTwo)?.run {
                            view?.findViewById<VideoPlayer>(ViewIds.exoPlayerOne)?.run {
                                requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).ivCover.visibility = View.VISIBLE
                                // The delayed task checks view again, because the fragment's view
                                // may be destroyed during the 400 ms wait, and requireView() would
                                // then throw.
                                requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).postDelayed({
                                    view?.findViewById<VideoPlayer>(ViewIds.exoPlayerOne)?.run {
                                        requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).ivCover.visibility = View.GONE
                                    }
                                }, 400)
                            }
                        }
                    }

                    override fun onStartPrepared(url: String?, vararg objects: Any?) {
                        super.onStartPrepared(url, *objects)
                    }

                    // Starts player two from player one's onAutoComplete callback. Player two's onAutoComplete starts
                    // player one in turn, so the two keep handing playback to each other.
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        view?.findViewById<VideoPlayer>(ViewIds.exoPlayerOne)?.run {
                            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).ivCover.visibility = View.VISIBLE
                            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).startPlayLogic()
                        }
                    }
                })
                .build(requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne))
            // Only player one is started here. Player two waits for player one's onAutoComplete callback.
            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).startPlayLogic()

            // Player two is configured only after player one's playback has been requested, so its
            // builder must finish before player one reaches onAutoComplete.
            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).hideControlView()
            ViewCompat.setTransitionName(requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).ivCover,urlTwo)
            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).ivCover.visibility = View.VISIBLE
            ImageShow
                .getInstance()
                .loadImageTransformed(
                    context,
                    "file:///android_asset/edit_after.jpg",
                    requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).ivCover, DisplayUtil.dpToPx(4f), null)
            // This mirrors player one's setup with the roles swapped: onPrepared raises player
            // one's cover and drops its own after 400 ms, and onAutoComplete restarts player one,
            // which closes the loop.
            GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setNeedShowWifiTip(false)
                .setUrl(urlTwo)
                .setCacheWithPlay(true)
                .setOnTouchIntercept(false)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        view?.findViewById<VideoPlayer>(ViewIds.exoPlayerTwo)?.run {
                            view?.findViewById<VideoPlayer>(ViewIds.exoPlayerOne)?.run {
                                requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).ivCover.visibility = View.VISIBLE
                                requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).postDelayed({
                                    view?.findViewById<VideoPlayer>(ViewIds.exoPlayerTwo)?.run {
                                        requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).ivCover.visibility = View.GONE
                                    }
                                }, 400)
                            }
                        }
                    }

                    override fun onStartPrepared(url: String?, vararg objects: Any?) {
                        super.onStartPrepared(url, *objects)
                    }
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        view?.findViewById<VideoPlayer>(ViewIds.exoPlayerTwo)?.run {
                            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo).ivCover.visibility = View.VISIBLE
                            requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerOne).startPlayLogic()
                        }
                    }
                })
                .build(requireView().findViewById<VideoPlayer>(ViewIds.exoPlayerTwo))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the layout root's layout_ attributes are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_autoedit_guide, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops whatever the shared GSYVideoManager is playing, which ends the two-player loop.
        // This runs in onDestroy, not when the view is destroyed.
        GSYVideoManager.instance().stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guide is built here because updateGuideLayout depends on requireView(), which needs
        // the view that onCreateView has just returned.
        updateGuideLayout(view)
    }

}
