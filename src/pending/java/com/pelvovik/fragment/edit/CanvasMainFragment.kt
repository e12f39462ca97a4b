/*
 * Edits the current scene's aspect ratio (canvas) and background through two tabs, a tab indicator
 * over a ViewPager that cannot be swiped. onAttach takes the host as EditActivityCallback, and
 * onViewCreated builds the indicator, then the tab list and pager, then the confirm and cancel
 * buttons. A proportion picked in a page comes back through the ProportionListener given to the
 * page adapter, and the fragment previews it at once through the editor. Confirm records whether
 * the proportion changed and reports events. Cancel or back restores the original proportion, and
 * hiding the fragment resets its flags and returns to the first tab.
 */
package com.pelvovik.fragment.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.pelvovik.R
import com.pelvovik.activity.EditActivity
import com.pelvovik.fragment.adapter.CanvasMainPageAdapter
import com.pelvovik.model.ISortApi
import com.pelvovik.model.VideoOb
import com.alvaza.models.AspectRatioFitMode
import com.alvaza.models.MediaObject
import com.alvaza.models.Scene
import app.common.base.mvp.presenter.BasePresenter
import app.utils.common.DensityUtils
import app.utils.common.Logger
import app.editor.adapter.TabNavigatorAdapter
import app.editor.listener.ProportionListener
import app.editor.listener.SimpleProportionListener
import app.editor.callback.BackPressHandler
import app.editor.callback.EditActivityCallback
import kotlinx.android.synthetic.main.fragment_edit_canvas_main.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import widget.indicator.pager.helper.MagicIndicatorHelper

class CanvasMainFragment : BaseFragment<BasePresenter?>(), BackPressHandler {
    /**
     * Tab ids; their string forms become the ISortApi ids, and applySelectedPage compares
     * selectedId against them, so tab index and id must stay equal.
     */
    private val canvasTypeId = 0
    private val backgroundTypeId = 1
    private var editor: EditActivityCallback? = null
    private var indicatorAdapter: TabNavigatorAdapter? = null
    private var pageIndex = 0
    private var pageAdapter: CanvasMainPageAdapter? = null
    private var proportion = 0f
    private var originalProportion = 0f
    /**
     * Set by initProportion and read by setupViewPager to open on tab 1; cleared when the fragment
     * is hidden.
     */
    private var startOnBackground = false
    /**
     * Becomes true on the first proportion pick in a session, or through the listener;
     * revertCanvasChanges restores the original proportion only while it is true.
     */
    private var adjusting = false
    private var proportionChanged = false
    private var changeProportionInit = false
    /**
     * Follows adjusting only when the listener sets it; while true, confirmCanvas skips its
     * unchanged-proportion hint.
     */
    private var proportionLocked = false
    private var editScene: Scene? = null
    private var mediaObject: MediaObject? = null
    private var videoOb: VideoOb? = null
    /**
     * Part of the media show angle beyond a multiple of 90 that loadSceneMedia removes.
     */
    private var angleRemainder = 0
    /**
     * Set when the background page has been dispatched once; it stops onPageSelected from
     * dispatching again until the fragment is hidden.
     */
    private var backgroundPending = false
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement EditActivityCallback.
        this.editor = context as EditActivityCallback
    }

    private var sortApis: ArrayList<ISortApi> = ArrayList()

    private var selectedId: String? = canvasTypeId.toString()

    private fun createPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            /**
             * Keeps pageIndex, selectedId and the indicator in step with the pager. Entering tab 1
             * dispatches the background page only once per showing, but reports the event every
             * time.
             */
            override fun onPageSelected(position: Int) {
                pageIndex = position
                selectedId = sortApis[position].id
                indicatorAdapter!!.select(selectedId)
                if(position == 1 && !backgroundPending){
                    applySelectedPage()
                }
                if(position == 1){
                    AgentEvent.report("background")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        }
    }

    /**
     * The callback lets pages read the adjusting and background-tab flags and the editor, and
     * routes proportion picks to applyProportion. Its setAdjusting sets adjusting and
     * proportionLocked together.
     */
    private fun createCallback(): ProportionListener {
        return object : SimpleProportionListener() {
            override fun isAdjusting(): Boolean {
                return adjusting
            }

            override fun getEditor(): EditActivityCallback? {
                return this@CanvasMainFragment.editor
            }

            override fun isBackgroundTab(): Boolean {
                return this@CanvasMainFragment.startOnBackground
            }

            override fun onProportionChanged(i1: Int, f: Float) {
                this@CanvasMainFragment.onProportionSelected(i1, f)
            }

            override fun setAdjusting(b: Boolean) {
                adjusting = b
                proportionLocked = b
            }

        }
    }

    /**
     * With the canvas tab selected, it sends the current proportion to the page at pageIndex. With
     * the background tab selected, it toggles that page and marks backgroundPending, so pageIndex
     * 1 with selectedId "1" sets the flag.
     */
    private fun applySelectedPage() {
        if (selectedId == canvasTypeId.toString()) {
            pageAdapter?.dispatchData(pageIndex, 0, proportion)
        } else if (selectedId == backgroundTypeId.toString()) {
            backgroundPending = true
            pageAdapter?.dispatchToggle(pageIndex, 1, false)
        }
    }

    private fun bindClickListeners() {
        ivSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                confirmCanvas()
            }
        })
        ivCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                revertCanvasChanges()
            }

        })
    }

    /**
     * Always confirms and reports the key as handled.
     */
    override fun onConfirm(): Boolean {
        confirmCanvas()
        return true
    }

    private fun setupViewPager() {
        // The adapter is created once and reused if the view is rebuilt. It receives pageIndex
        // before the line below recalculates it.
        if (pageAdapter == null) {
            pageAdapter = CanvasMainPageAdapter(
                childFragmentManager, sortApis,
                pageIndex, this.createCallback()
            )
        }
        pageIndex = if (startOnBackground) 1 else 0
        selectedId = sortApis[pageIndex].id
        viewpager.adapter = pageAdapter
        // Pages change only through the tab indicator.
        viewpager.setNoScroll(true)
        viewpager.setCurrentItem(pageIndex, false)
        // A limit of 3 keeps both pages alive, so their state survives tab switches.
        viewpager.offscreenPageLimit = 3
        viewpager.addOnPageChangeListener(this.createPageChangeListener())
    }

    /**
     * Works on a copy of the current scene and its first media. A show angle that is not a
     * multiple of 90 is cut down to one, so 135 gives remainder 45 and angle 90, and -135 gives
     * remainder -45 and angle -90.
     */
    private fun loadSceneMedia() {
        this.editScene = this.editor?.getCurrentScene()?.copy()
        this.mediaObject = this.editScene?.getAllMedia()?.get(0)
        val iDifferenceAngle = mediaObject?.getShowAngle()
        if (iDifferenceAngle != null && !(iDifferenceAngle == 0 || iDifferenceAngle % 90 == 0)) {
            Logger.e("CropMirrorActivity iDifferenceAngle 0:" + iDifferenceAngle);
            this.angleRemainder = iDifferenceAngle % 90
            Logger.e("CropMirrorActivity iDifferenceAngle 1:" + this.angleRemainder)
            mediaObject?.setShowAngle(iDifferenceAngle - angleRemainder)
            Logger.e("CropMirrorActivity iDifferenceAngle 2:" + mediaObject?.getShowAngle())
        }

        mediaObject?.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO)
        // A non-null tag must be a VideoOb, or the cast throws. Without a tag, a VideoOb is built
        // from the media path and stored back as the tag.
        if (mediaObject?.getTag() != null) {
            this.videoOb = mediaObject?.getTag() as VideoOb
        } else {
            this.videoOb = null
        }

        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(this.mediaObject?.getMediaPath())
            mediaObject?.setTag(videoOb)
        }

    }

    /**
     * Only after a proportion was picked does it restore the initial change flag and the original
     * proportion and show the hint. Pausing and refreshing the preview happen in every case.
     */
    private fun revertCanvasChanges() {
        if (adjusting) {
            this.editor?.getShortVideoInfo()?.setChangeProportion(changeProportionInit)
            this.editor?.setProportion(originalProportion, true)
            this.editor?.getParamHandler()?.showHint(getString(R.string.index_txt_adjustment), 16, true)
        }
        pageAdapter?.dispatchAction(1, 1)
        this.editor?.onVideoPause()
        this.editor?.refreshPreview(false, false)
    }

    /**
     * The hint fires only when the proportion is unchanged and proportionLocked is false.
     */
    fun confirmCanvas() {
        if (this.proportion == this.originalProportion && !this.proportionLocked) {
            this.editor?.getParamHandler()?.showHint(getString(R.string.index_txt_adjustment), 16, true)
        }

        val proportionType = this.proportion
        // The change flag is true only if a non-original button was picked (proportionChanged) and
        // the proportion either differs from the original or is above zero. For example, original
        // 1.0 with 0.5625 picked reports and sets true. Picking the original button leaves
        // proportionChanged false, so the flag becomes false.
        if (proportionType != this.originalProportion && this.proportionChanged) {
            reportProportionUse()
            editor?.getShortVideoInfo()?.setChangeProportion(true)
        } else if (!(proportionType <= 0) && this.proportionChanged) {
            reportProportionUse()
            editor?.getShortVideoInfo()?.setChangeProportion(true)
        } else {
            editor?.getShortVideoInfo()?.setChangeProportion(false)
        }

        this.editor?.onVideoPause()
        pageAdapter?.dispatchValue(1, 1)
        this.editor?.refreshPreview(false, false)
    }

    /**
     * The edit and usage events fire only if the proportion really moved. The ratio events match
     * exact float values: 16f/9f is 1.7777778f and 4f/3f is 1.3333334f. Zero or any other value
     * reports nothing more.
     */
    private fun reportProportionUse() {
        if (this.proportion != this.originalProportion) {
            EditActivity.hasEdited = true
            AgentEvent.report("canvas_use", true)
            AgentEvent.report("trim_use", true)
        }

        val proportionType = this.proportion
        when {
            proportionType == 0.0f -> {
            }

            proportionType == 1.0f -> {
                AgentEvent.report("canvas11")
            }

            proportionType == 1.7777778f -> {
                AgentEvent.report("canvas169")
            }

            proportionType == 0.5625f -> {
                AgentEvent.report("canvas916")
            }

            proportionType == 0.75f -> {
                AgentEvent.report("canvas34")
            }

            proportionType == 1.3333334f -> {
                AgentEvent.report("canvas43")
            }
        }
    }

    /**
     * Sets current and original to the same value, so an immediate confirm sees no change. It must
     * run before the view is set up for the start tab to take effect.
     */
    fun initProportion(f: Float, canvasBackTab: Boolean) {
        this.proportion = f
        this.originalProportion = f
        this.startOnBackground = canvasBackTab
    }

    /**
     * The change flag is true for any button other than rbProportionOri. The hint shows only on
     * the first pick of a session, and the editor previews the new proportion with false as its
     * second argument, where cancel passes true.
     */
    private fun applyProportion(i1: Int, f: Float) {
        this.proportion = f
        this.proportionChanged = i1 != R.id.rbProportionOri
        this.editor?.getShortVideoInfo()?.setChangeProportion(i1 != R.id.rbProportionOri)
        if (!this.adjusting) {
            this.adjusting = true
            this.editor?.getParamHandler()?.showHintDefault(getString(R.string.index_txt_adjustment), 16)
        }
        this.editor?.setProportion(this.proportion, false)
    }

    /**
     * The canvas entry is added first so that list index matches tab id. The pager is then built
     * and the selected page fed. The video info's current change flag is read last, as the
     * baseline for both proportionChanged and the value cancel restores.
     */
    private fun initData() {

        sortApis.clear()
        val typeSort1 = ISortApi()
        typeSort1.id = canvasTypeId.toString()
        typeSort1.name = getResources().getString(R.string.index_txt_canvas)
        typeSort1.type = canvasTypeId.toString()
        val typeSort2 = ISortApi()
        typeSort2.id = backgroundTypeId.toString()
        typeSort2.name = getResources().getString(R.string.index_txt_background)
        typeSort2.type = backgroundTypeId.toString()

        sortApis.add(typeSort1);
        sortApis.add(typeSort2);
        indicatorAdapter?.setItems(sortApis, 0)

        setupViewPager()
        applySelectedPage()
        val vi = editor?.getShortVideoInfo()
        val isRatio = vi != null && vi.isChangeProportion()
        proportionChanged = isRatio
        changeProportionInit = isRatio
    }

    private fun initView() {
        if (getSafeActivity() == null)
            return
        ivSure.setVisibility(View.VISIBLE)

        val commonNavigator = CommonNavigator(getContext())
        // A tab click moves the pager with animation only if it is not already on that tab; the
        // page listener then updates the indicator.
        commonNavigator.adapter = TabNavigatorAdapter(13f, 13f, DensityUtils.dp2px(14.0f),object : TabNavigatorAdapter.OnTabClickListener {
            override fun onClick(i: Int) {
                selectedId = sortApis[i].id
                if (viewpager.currentItem != i) viewpager.setCurrentItem(i, true)
                pageIndex = i
        }}).also {
            indicatorAdapter = it
        }
        tabTopView.setNavigator(commonNavigator)
        MagicIndicatorHelper.bind(tabTopView, viewpager)
    }

    /**
     * Back always reverts the canvas changes before returning -1.
     */
    override fun onBackPressed(): Int {
        this.revertCanvasChanges()
        return -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_edit_canvas_main, container, false)
        return mRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On show, it rereads the change baseline, feeds the selected page, and toggles page 1 with
     * false, reporting the canvas event only on the first tab. On hide, it jumps back to tab 0
     * without animation, clears the session flags and toggles page 1 with true.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val vi = editor?.getShortVideoInfo()
            val isRatio = vi != null && vi.isChangeProportion()
            proportionChanged = isRatio
            changeProportionInit = isRatio
            changeProportionInit = isRatio
            applySelectedPage()
            pageAdapter?.dispatchToggle(1, 1, false)
            if (pageIndex == 0) {
                AgentEvent.report("canvas")
            }
        } else {
            if (viewpager.currentItem != 0) {
                pageIndex = 0
                viewpager.setCurrentItem(pageIndex, false)
            }
            backgroundPending = false
            startOnBackground = false
            adjusting = false
            proportionLocked = false
            pageAdapter?.dispatchToggle(1, 1, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        bindClickListeners()
    }

    /**
     * Media is reloaded only when an editor is attached.
     */
    override fun switchScene() {
        super.switchScene()
        if (this.editor != null) {
            loadSceneMedia()
        }
    }
    private fun onProportionSelected(i: Int, f: Float) {
        applyProportion(i, f)
    }
}
