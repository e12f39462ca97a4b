/*
 * Hosts a two-tab editor panel, canvas and background, in a non-swiping pager and drives the
 * attached EditorView's canvas aspect ratio. onAttach stores the host, then onViewCreated builds
 * the tab strip, fills two tab descriptors, wires the pager and pushes the current tab's data into
 * the pages. Child pages report back through the PlaybackControl callback, whose setSpeedAt feeds
 * applyRatio. The confirm and cancel buttons, the back key and isEnabled either commit the ratio
 * with analytics events or restore originalRatio. Hiding resets the pager and all flags, and
 * showing again re-reads the host's canvas-changed state.
 */
package com.cylerix.function.canvas

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.models.media.BackgroundObject
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.AspectRatioFitMode
import com.cylerix.edit.EditActivity
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.function.canvas.adapter.CanvasMainPageAdapter
import com.cylerix.function.canvas.background.CutBackgroundActivity
import com.cylerix.function.canvas.background.SubBackgroundNewFragment
import com.cylerix.model.ISortApi
import com.cylerix.model.VideoOb

import app.sort.ui.BadgeTabAdapter
import app.player.callback.PlaybackControl
import app.player.callback.PlaybackControlImpl
import app.editor.host.EditorView
import app.editor.host.Toggleable
import app.ui.lifecycle.LifecycleListener
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import net.lucode.hackware.magicindicator.ViewPagerHelper

class CanvasMainFragment : BaseFragment<LifecycleListener>(), Toggleable {

    /**
     * Set in onAttach by casting the context, so the attaching activity must implement EditorView
     * or the cast throws.
     */
    private var editorHost: EditorView? = null

    /**
     * Supplied from outside via setAdjustmentLayout; while it is null every visibility toggle
     * below is skipped.
     */
    private var adjustmentLayout: LinearLayout? = null

    /**
     * Filled in initData with exactly two entries, canvas then background, so a list index equals
     * the pager position.
     */
    private val sortApis: ArrayList<ISortApi> = ArrayList()

    private var navigatorAdapter: BadgeTabAdapter? = null

    private var pageAdapter: CanvasMainPageAdapter? = null

    /**
     * Its string form serves as the ISortApi id and as a selectedId value.
     */
    private val canvasTabId = 0

    /**
     * Also used directly as the pager position and adapter index of the background page, which
     * works because it equals that tab's list index.
     */
    private val backgroundTabId = 1

    private var currentIndex = 0

    /**
     * Compared as a string in applyCurrentTab; it is kept in step with currentIndex by tab clicks,
     * page selection and setupViewPager.
     */
    private var selectedId = "$canvasTabId"

    // 当前的数据
    private var scene: Scene? = null
    private var mediaObject: MediaObject? = null
    private var videoOb: VideoOb? = null

    /**
     * The part of showAngle trimmed off by restoreMediaAngle; it is left unchanged when no
     * trimming happens.
     */
    private var rotationRemainder = 0

    /**
     * The ratio currently applied to the host; originalRatio keeps the entry value so cancelEdit
     * can restore it.
     */
    private var ratio = 0f
    private var originalRatio = 0f
    /**
     * Makes setupViewPager start on the background page; it is also what the page callback's
     * isPaused returns and is cleared on hide.
     */
    private var startOnBackground = false
    /**
     * Guards onPageSelected so that entering the background page calls applyCurrentTab only once
     * per showing.
     */
    private var backgroundSelected = false
    /**
     * Ensures the timeline step is recorded only once per editing session; the page callback can
     * also set it through setMuted.
     */
    private var adjusting = false
    private var keepRatio = false
    /**
     * True when the chosen option is not R.id.rbProportionOri; ratioEnabled keeps the host flag as
     * read on entry so cancel can put it back.
     */
    private var ratioChanged = false
    private var ratioEnabled = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_edit_canvas_main, container, false)
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        bindClickListeners()
    }

    /**
     * Must be called before the panel is shown, or background visibility toggles do nothing.
     */
    fun setAdjustmentLayout(llAdjustment: LinearLayout) {
        adjustmentLayout = llAdjustment
    }

    /**
     * Should run before onViewCreated, because setupViewPager reads startOnBackground then to pick
     * the first page.
     */
    fun setInitialRatio(value: Float, backgroundOnly: Boolean) {
        ratio = value
        originalRatio = value
        startOnBackground = backgroundOnly
    }

    private fun bindClickListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.ivSure).setOnClickListener { confirmEdit() }
        requireView().findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener { cancelEdit() }
    }

    /**
     * Pages reach this through the callback's setSpeedAt, with the page's first argument arriving
     * as checkedId. Only the first call while adjusting is false records a timeline step; later
     * calls just rescale.
     */
    private fun applyRatio(checkedId: Int, value: Float) {
        ratio = value
        ratioChanged = checkedId != R.id.rbProportionOri
        editorHost?.shortVideoInfo?.setCanvasChanged(checkedId != R.id.rbProportionOri)
        if (!adjusting) {
            adjusting = true
            editorHost?.timeline?.recordStep(getString(R.string.index_txt_adjustment), 16)
        }
        editorHost?.setScale2(ratio, false)
    }

    /**
     * If ratioChanged is true, the canvas is marked changed when the ratio differs from
     * originalRatio or is positive. For example, original 1 and new 1 still report and mark
     * changed, because 1 > 0. With ratioChanged false the flag is cleared. The step is shown back
     * only when the ratio is unchanged and keepRatio is false.
     */
    private fun confirmEdit() {
        editorHost?.setFocus(0, false)
        if (ratio == originalRatio && !keepRatio) {
            editorHost?.timeline?.showStep(getString(R.string.index_txt_adjustment), 16, true)
        }
        if (ratio != originalRatio && ratioChanged) {
            reportRatioUsage()
            editorHost?.shortVideoInfo?.setCanvasChanged(true)
        } else if (ratio > 0 && ratioChanged) {
            reportRatioUsage()
            editorHost?.shortVideoInfo?.setCanvasChanged(true)
        } else {
            editorHost?.shortVideoInfo?.setCanvasChanged(false)
        }
        editorHost?.onVideoPause()
        pageAdapter?.dispatchValue(backgroundTabId, 1)
        editorHost?.setVisibleState(false, false)
    }

    /**
     * The canvas page receives the current ratio. The background page gets a toggle instead, and
     * backgroundSelected is set so onPageSelected will not repeat this.
     */
    private fun applyCurrentTab() {
        when (selectedId) {
            "$canvasTabId" -> pageAdapter?.dispatchData(currentIndex, 0, ratio)
            "$backgroundTabId" -> {
                backgroundSelected = true
                pageAdapter?.dispatchToggle(currentIndex, backgroundTabId, false)
            }
        }
    }

    /**
     * Only an active adjustment is rolled back: the entry flag is restored, originalRatio is
     * reapplied and the recorded step is shown again.
     */
    private fun cancelEdit() {
        editorHost?.setFocus(0, false)
        if (adjusting) {
            editorHost?.shortVideoInfo?.setCanvasChanged(ratioEnabled)
            editorHost?.setScale2(originalRatio, true)
            editorHost?.timeline?.showStep(getString(R.string.index_txt_adjustment), 16, true)
        }
        pageAdapter?.dispatchSelection(backgroundTabId, 1)
        editorHost?.onVideoPause()
        editorHost?.setVisibleState(false, false)
    }

    /**
     * Requires setupViewPager to have created the adapter and the adapter to return a
     * SubBackgroundNewFragment for the background page; otherwise the non-null cast throws.
     */
    fun updateBackgroundAngle(position: Int, angle: Int) {
        val fragment = pageAdapter?.getFragment(backgroundTabId) as SubBackgroundNewFragment
        fragment.applyDrawable(position)
    }

    /**
     * The descriptors must be in sortApis before setupViewPager, which hands the list to the
     * adapter and indexes it. The canvas-changed flag is read last, after the pages have received
     * their data.
     */
    private fun initData() {
        sortApis.clear()
        val canvasItem = ISortApi()
        canvasItem.id = "$canvasTabId"
        canvasItem.name = resources.getString(R.string.index_txt_canvas)
        canvasItem.type = "$canvasTabId"

        val backgroundItem = ISortApi()
        backgroundItem.id = "$backgroundTabId"
        backgroundItem.name = resources.getString(R.string.index_txt_background)
        backgroundItem.type = "$backgroundTabId"
        sortApis.add(canvasItem)
        sortApis.add(backgroundItem)
        navigatorAdapter?.setItemsWithSelection(sortApis, 0)
        setupViewPager()
        applyCurrentTab()
        val enabled = editorHost?.shortVideoInfo?.isCanvasChanged() == true
        ratioChanged = enabled
        ratioEnabled = enabled
    }

    /**
     * Usage events fire only when the ratio moved from the entry value. Per-ratio events use exact
     * float equality, so 0.75f matches 3 / 4f and reports "canvas34", while any value not among
     * the five listed reports nothing.
     */
    private fun reportRatioUsage() {
        if (ratio != originalRatio) {
            EditActivity.isActivityVisible = true
            AgentEvent.report("canvas_use", true)
            AgentEvent.report("trim_use", true)
        }
        if (ratio != 0f) {
            if (ratio == 1f) {
                AgentEvent.report("canvas11")
            } else if (ratio == 16 / 9f) {
                AgentEvent.report("canvas169")
            } else if (ratio == 9 / 16f) {
                AgentEvent.report("canvas916")
            } else if (ratio == 3 / 4f) {
                AgentEvent.report("canvas34")
            } else if (ratio == 4 / 3f) {
                AgentEvent.report("canvas43")
            }
        }
    }

    /**
     * Without an activity this returns before creating navigatorAdapter, which later safe calls
     * tolerate but onPageSelected's non-null assertion does not.
     */
    private fun initView() {
        if (safeActivity == null) {
            return
        }
        val ivSure = requireView().findViewById<AppCompatImageView>(R.id.ivSure)
        ivSure.visibility = View.VISIBLE
        val commonNavigator = CommonNavigator(if (context != null) context else this.context)
        navigatorAdapter = BadgeTabAdapter(
            13.0f,
            13.0f,
            DisplayUtil.dpToPx(14f),
            object : BadgeTabAdapter.OnTabClickListener {
                // Moves the pager, with animation, only when the clicked tab is not already
                // current, then records the index.
                override fun onClick(index: Int) {
                    selectedId = sortApis[index].id
                    if (requireView().findViewById<RtlViewPager>(R.id.viewpager).currentItem != index) {
                        requireView().findViewById<RtlViewPager>(R.id.viewpager).setCurrentItem(index, true)
                    }
                    currentIndex = index
                }
            })
        commonNavigator.adapter = navigatorAdapter
        requireView().findViewById<MagicIndicator>(R.id.tabTopView).navigator = commonNavigator
        // Links indicator and pager so that each follows the other's page changes.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.tabTopView), requireView().findViewById<RtlViewPager>(R.id.viewpager))
    }

    /**
     * The adapter is created only once, and the start page is then chosen from startOnBackground.
     * The listener is added after the initial setCurrentItem, so that first jump does not reach
     * onPageSelected. An offscreen limit of 3 exceeds the two pages, so neither page is dropped
     * while the other is shown.
     */
    private fun setupViewPager() {
        if (pageAdapter == null) {
            pageAdapter = CanvasMainPageAdapter(childFragmentManager, sortApis, currentIndex, createPageCallback())
        }
        currentIndex = if (startOnBackground) 1 else 0
        selectedId = sortApis[currentIndex].id
        requireView().findViewById<RtlViewPager>(R.id.viewpager).adapter = pageAdapter
        requireView().findViewById<RtlViewPager>(R.id.viewpager).setNoScroll(true)
        requireView().findViewById<RtlViewPager>(R.id.viewpager).setCurrentItem(currentIndex, false)
        requireView().findViewById<RtlViewPager>(R.id.viewpager).offscreenPageLimit = 3
        requireView().findViewById<RtlViewPager>(R.id.viewpager).addOnPageChangeListener(createPageChangeListener())
    }

    private fun createPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            /**
             * Keeps the tab strip in step with the pager. The adjustment layout is visible only on
             * the background page, and there only when that page reports isNetBackground.
             */
            override fun onPageSelected(position: Int) {
                val editorHost: EditorView? = editorHost
                editorHost?.setFocus(0, false)
                currentIndex = position
                selectedId = sortApis[position].id
                navigatorAdapter!!.selectById(selectedId)
                if (position == backgroundTabId && !backgroundSelected) {
                    applyCurrentTab()
                }
                if (position == backgroundTabId) {
                    AgentEvent.report("background")
                    val subBackgroundFragment = pageAdapter?.getFragment(backgroundTabId) as SubBackgroundNewFragment
                    if (subBackgroundFragment.isNetBackground()) {
                        adjustmentLayout?.visibility = View.VISIBLE
                    } else {
                        adjustmentLayout?.visibility = View.GONE
                    }
                } else {
                    adjustmentLayout?.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        editorHost = context as EditorView
    }

    /**
     * Each callback method is mapped onto this fragment's state. setSpeedAt applies a ratio,
     * setLooping toggles the adjustment layout, setMuted sets adjusting and keepRatio together,
     * and isPaused and isPlaying return startOnBackground and adjusting.
     */
    private fun createPageCallback(): PlaybackControl {
        return object : PlaybackControlImpl() {
            override fun getController(): EditorView? {
                return editorHost
            }

            override fun setEnabledAt(position: Int, enabled: Boolean) {
                editorHost?.setFocus(0, enabled)
            }

            override fun setSpeedAt(position: Int, speed: Float) {
                applyRatio(position, speed)
            }

            override fun setLooping(looping: Boolean) {
                if (adjustmentLayout != null) {
                    // Showing requires currentIndex > 0, that is the background page.
                    if (looping) {
                        if (currentIndex > 0) {
                            adjustmentLayout?.visibility = View.VISIBLE
                        }
                    } else {
                        adjustmentLayout?.visibility = View.GONE
                    }
                }
            }

            override fun setMuted(muted: Boolean) {
                adjusting = muted
                keepRatio = muted
            }

            override fun isPaused(): Boolean {
                return startOnBackground
            }

            override fun isPlaying(): Boolean {
                return adjusting
            }
        }
    }

    /**
     * Request code 109 is the value onActivityResult checks for.
     */
    fun openBackgroundPicker(scenes: List<Scene>, ratioValue: Float) {
        CutBackgroundActivity.start(this, scenes, ratioValue, 109)
    }

    /**
     * Guarantees the first media object carries a VideoOb in its tag. An existing tag is cast, so
     * a tag of another type throws; a missing one is built from mediaPath and stored for reuse.
     */
    private fun loadScene() {
        scene = editorHost?.currentScene?.copy()
        mediaObject = scene?.firstMediaObject()
        restoreMediaAngle()
        mediaObject?.aspectFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO
        videoOb = null
        if (mediaObject?.tag != null) {
            videoOb = mediaObject?.tag as VideoOb
        }
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(mediaObject?.mediaPath)
            mediaObject?.tag = videoOb as Any
        }
    }

    /**
     * The scene is reloaded only while a host is attached.
     */
    override fun switchScene() {
        super.switchScene()
        if (editorHost != null) {
            loadScene()
        }
    }

    // Snaps the media angle down to a multiple of 90 degrees
    private fun restoreMediaAngle() {
        // Worked example: showAngle 135 gives a remainder of 45 and becomes 90. Because Kotlin's %
        // keeps the dividend's sign, -30 gives -30 and becomes 0, so negative angles move toward
        // zero.
        val mediaAngle = mediaObject?.showAngle
        if (mediaAngle == 0 || mediaAngle == null || mediaAngle % 90 == 0) {
            return
        }
        UiLogger.logLink("CropMirrorActivity iDifferenceAngle 0:$mediaAngle")
        rotationRemainder = mediaAngle % 90
        UiLogger.logLink("CropMirrorActivity iDifferenceAngle 1:$rotationRemainder")
        mediaObject?.let { media -> media.setShowAngle(mediaAngle - rotationRemainder) }
        UiLogger.logLink("CropMirrorActivity iDifferenceAngle 2:${mediaObject?.showAngle}")
    }

    /**
     * On show, the flags are re-read from the host, the current tab is re-applied, the background
     * page is toggled with false, and "canvas" is reported when on the canvas page. On hide, the
     * layout is hidden, the pager jumps back to the canvas page without animation, and all session
     * flags are cleared.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val enabled = editorHost?.shortVideoInfo?.isCanvasChanged() == true
            ratioChanged = enabled
            ratioEnabled = enabled
            ratioEnabled = enabled
            applyCurrentTab()
            pageAdapter?.dispatchToggle(backgroundTabId, backgroundTabId, false)
            if (currentIndex == 0) {
                AgentEvent.report("canvas")
            }
        } else {
            if (adjustmentLayout != null) {
                if (adjustmentLayout == null) {
                    return
                }
                adjustmentLayout?.visibility = View.GONE
            }
            if (requireView().findViewById<RtlViewPager>(R.id.viewpager).currentItem != 0) {
                currentIndex = 0
                requireView().findViewById<RtlViewPager>(R.id.viewpager).setCurrentItem(currentIndex, false)
            }
            backgroundSelected = false
            // Clearing startOnBackground means a later entry needs setInitialRatio again to start
            // on the background page.
            startOnBackground = false
            adjusting = false
            keepRatio = false
            pageAdapter?.dispatchToggle(backgroundTabId, backgroundTabId, true)
        }
    }

    /**
     * Only a successful result for request 109 is handled; a missing extra passes null on to
     * setCustomBackground.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 109 && resultCode == Activity.RESULT_OK) {
            val backgroundObject = data?.getParcelableExtra<BackgroundObject>("BackgroundObject")
            val subBackgroundFragment = pageAdapter?.getFragment(backgroundTabId) as SubBackgroundNewFragment
            subBackgroundFragment.setCustomBackground(backgroundObject)
        }
    }

    /**
     * The back key behaves exactly like the cancel button.
     */
    override fun onBackPressed(): Int {
        cancelEdit()
        return -1
    }

    /**
     * Querying this commits the edit through confirmEdit and then always returns true.
     */
    override fun isEnabled(): Boolean {
        confirmEdit()
        return true
    }
}
