/*
 * Abstract home-screen fragment that hosts a two-tab pager (drafts at index 0, works at index 1),
 * a four-column grid of editing tools, and buttons that open the video editor. onViewCreated
 * drives setup: initFragments builds the child list fragments, the pager, the tool grid and the
 * tab navigator, and pushes UI and export settings into the SDK, after which click listeners are
 * bound and the page state is synced. Both launch buttons record pendingAction, pass through
 * startStorageCheck (permission, then SDK key) and end in launchEditorAction, which checks free
 * space and picks the editor entry from pendingAction. Manage-mode state lives in the child
 * fragments; this class toggles it, swaps the batch-edit icon and tells the host activity through
 * EditStateListener. Subclasses supply the layout, tool items, adapter style and child fragments.
 */
package com.cylerix.videoeditor.ui.main.works

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.videoeditor.R
import com.cylerix.basic.dialog.DialogUtil
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.FileUtil
import com.cylerix.tools.permission.PermissionChecker
import com.cylerix.videoeditor.App
import com.cylerix.videoeditor.model.ConfigData
import com.cylerix.videoeditor.ui.main.adapter.HomeItemAdapter
import app.ui.tabs2.TabTitleAdapter
import com.cylerix.videoeditor.ui.main.guide.GuidePageActivity
import com.cylerix.videoeditor.ui.main.home.contract.HomePresenter
import com.cylerix.videoeditor.ui.main.home.contract.impl.HomePresenterImpl
import com.cylerix.videoeditor.ui.main.listener.DraftListPresenter
import com.cylerix.videoeditor.ui.main.listener.EditStateListener
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType
import com.cylerix.videoeditor.ui.setting.SettingActivity
import com.cylerix.videoeditor.ui.vip.SubscriptionLauncher
import com.editor.app.launch.EditorLauncher
import com.editor.store.BatchStore
import com.editor.utils.PathUtils
import com.editor.utils.StorageInfo
import com.editor.utils.StorageUtils
import com.pelvovik.adapter.VideoPageAdapter
import com.cylerix.api.SdkEntry
import com.cylerix.config.ExportConfiguration
import com.cylerix.config.UIConfiguration
import com.pelvovik.media.SelectExtractMusicMediaActivityFromMain
import com.permission.request.PermissionRequest
import com.permission.request.callback.PermissionCallback
import com.tools.utils.DensityUtils
import com.tools.utils.Logger
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.Watermark
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 作品列表，草稿列表
 */
abstract class CreateWorksFragment : BaseFragment<HomePresenter>(), PermissionCallback.GrantedListener,
    PermissionCallback.DeniedListener, PermissionCallback.RationaleListener, DraftListPresenter,
    HomePresenter.TabCallback {

    /**
     * Works page (index 1), set by initFragments. refreshPageState, onPageChanged, toggleEditState
     * and updateTabCounts force-unwrap values read from it, so it must be non-null before any of
     * them runs.
     */
    private var worksFragment: WorksListFragment? = null
    /**
     * Drafts page (index 0), set by initFragments; the same non-null requirement as worksFragment
     * applies.
     */
    private var draftFragment: DraftListFragment? = null
    private var pageAdapter: VideoPageAdapter? = null
    private var navigator: CommonNavigator? = null
    private var listener: EditStateListener? = null
    /**
     * Pages handed to VideoPageAdapter; their order sets the tab index, drafts first and works
     * second, and must match getTabTitles.
     */
    private var pageFragments: ArrayList<Fragment> = ArrayList()
    /**
     * Page selected when the navigator is built; nothing in this class changes it, so the pager
     * opens on drafts.
     */
    private var initialPage = 0

    /**
     * Created lazily by getConfigData and reused for every later configuration pass.
     */
    private var configData: ConfigData? = null // 剪辑初始化配置
    /**
     * Which launch button was tapped last. launchEditorAction opens the plain editor only for
     * CREATE; any other value, including AUTO_CLICK and the initial -1, opens function 60.
     * Example: tap Auto, grant permission, onPermissionGranted calls launchEditorAction,
     * pendingAction is 2, so startWithFunction(activity, 60) runs.
     */
    private var pendingAction: Int = -1
    /**
     * Copy of getHomeItems taken in initFunctionList; onResume later gives the adapter a fresh
     * list from getHomeItems instead.
     */
    private var homeItems: ArrayList<HomeItemBean>? = null
    /**
     * Null when no context was attached during initFunctionList; every later use goes through a
     * safe call and is skipped.
     */
    private var homeItemAdapter: HomeItemAdapter? = null

    init {
        DensityUtils.getScreenWidth()
        DensityUtils.getScreenWidth()
    }

    /**
     * REQUEST_STORAGE is matched in onActivityResult; CREATE and AUTO_CLICK are the values stored
     * in pendingAction.
     */
    companion object {
        const val REQUEST_STORAGE = 502
        private const val CREATE = 1
        private const val AUTO_CLICK = 2
    }

    /**
     * 填充contentView
     */
    protected abstract fun createContentView(inflater: LayoutInflater): View

    /**
     *  工具栏
     */
    protected abstract fun getHomeItems(): ArrayList<HomeItemBean>

    /**
     * 工具适配器样式
     */
    protected abstract fun getAdapterStyle(): Int

    /** 绑定页面控件 */
    protected abstract fun initView()

    /**
     * 配置 recyclerView
     */
    protected abstract fun setupRecyclerView(recyclerView: RecyclerView)

    /**
     * 配置 Navigator
     */
    protected abstract fun setupNavigatorAdapter(adapter: TabTitleAdapter)

    /**
     * 功能点击
     */
    protected abstract fun onItemClick(view: View)

    /**
     * 创建作品页
     */
    protected abstract fun createWorksFragment(): WorksListFragment?

    /**
     * 草稿页
     */
    protected abstract fun createDraftFragment(): DraftListFragment?


    /**
     * 创建前配置
     */
    protected abstract fun onCreateClickPrepare()

    /**
     * 傻瓜机创建前配置
     */
    protected abstract fun onAutoClickPrepare()


    /**
     * Must run after the view exists, because it uses requireView. The child fragments are created
     * first, since the page list, the tab counts and the listeners all read them. The casts below
     * throw if a subclass factory returns null.
     */
    fun initFragments(view: View) {
        draftFragment = createDraftFragment()
        draftFragment?.setListener(this)
        worksFragment = createWorksFragment()
        worksFragment?.setListener(this)

        pageFragments.clear()
        pageFragments.add(draftFragment as DraftListFragment)
        pageFragments.add(worksFragment as WorksListFragment)

        val tabTitles = getTabTitles()
        // Tab titles and pages are passed in the same order, so title i labels page i.
        pageAdapter = VideoPageAdapter(tabTitles, pageFragments, childFragmentManager, 1)

        val mViewPager = requireView().findViewById<ViewPager>(R.id.viewVideoPage)
        mViewPager.adapter = pageAdapter

        // Makes sure the SDK is initialised before applyConfig hands configuration to SdkEntry's
        // service; this relies on the application object being App.
        if (!SdkEntry.isInitialized()) {
            (context?.applicationContext as App).initSdk()
        }

        // Tool grid first, then tabs; the navigator must be attached before ViewPagerHelper.bind
        // links indicator and pager so tab highlights follow swipes.
        initFunctionList()
        initTabNavigator(tabTitles)
        // 默认
        ViewPagerHelper.bind(requireView().findViewById(R.id.tabView), requireView().findViewById(R.id.viewVideoPage))
        // Configuration is pushed after the views are built and initView runs last, so subclass
        // bindings see the populated grid and tabs.
        applyConfig()
        initView()
    }


    /**
     * Creates the ConfigData on first call and returns the same instance afterwards, so in
     * practice the result is never null.
     */
    protected fun getConfigData(): ConfigData? {
        if (configData == null) {
            configData = ConfigData()
        }
        return configData
    }

    /**
     * Subclasses may override to change the flags or skip the push; the default applies whatever
     * the lazily built ConfigData holds.
     */
    protected open fun applyConfig() {
        getConfigData()
        configData?.let { applyUIConfiguration(it) }
    }

    /**
     * Maps every ConfigData flag onto a UIConfiguration builder, builds an export configuration,
     * then hands both to the SDK service. If getSdkService returns null, the safe call skips the
     * hand-off and nothing is applied.
     */
    protected fun applyUIConfiguration(configData: ConfigData) {
        // 设置UI的行为
        val uiConfigurationBuilder = UIConfiguration.Builder()
            // 合成
            .enableCollage(configData.enableCollage)
            //封面
            .enableCover(configData.enableCover)
            // 图片编辑 涂鸦等
            .enableGraffiti(configData.enableGraffiti)
            // 音效包
            .enableSoundEffect(configData.enableSoundEffect)
            // 去水印
            .enableDewatermark(configData.enableDewatermark)
            // 草稿
            .enableDraft(configData.enableDraft)
            // 相册
            .useCustomAlbum(configData.useCustomAlbum)
            // 向导
            .enableWizard(configData.enableWizard)
            // 自动重播
            .enableAutoRepeat(configData.enableAutoRepeat)
            .setVoiceLayoutType(configData.voiceLayoutType)
            // 相册内选择的格式
            .setAlbumSupportFormat(configData.albumSupportFormatType)
            // 视频比例
            .setVideoProportion(configData.videoProportionType)
            .setFilterType(3)
            // 相册 限制选择的数量
            .setMediaCountLimit(configData.albumMediaCountLimit)
            //在相册内是否使用相机
            .enableAlbumCamera(configData.enableAlbumCamera)

            // 编辑与导出的模块构成
            // 音轨
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.SOUNDTRACK,
                configData.enableSoundTrack
            )
            // 配音
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.DUBBING,
                configData.enableDubbing
            )
            // 录音
            .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SOUND, configData.enableSound)
            // 混音
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.MUSIC_MANY,
                configData.enableMusicMany
            )
            // 滤镜
            .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.FILTER, configData.enableFilter)
            // 字幕
            .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.TITLING, configData.enableTitling)
            // 特效
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.SPECIAL_EFFECTS,
                configData.enableSpecialEffects
            )
            .setEffectUrl(ConfigData.APP_DATA)
            // ae动画
            .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.EFFECTS, configData.enableEffects)
            // 编辑
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.CLIP_EDITING,
                configData.enableClipEditing
            )
            // 图片时长
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.IMAGE_DURATION_CONTROL,
                configData.enableImageDuration
            )
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.EDIT, configData.enableEdit)
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TRIM, configData.enableTrim)
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.VIDEO_SPEED_CONTROL,
                configData.enableVideoSpeed
            )
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SPLIT, configData.enableSplit)
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.COPY, configData.enableCopy)
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.PROPORTION, configData.enableProportion)
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SORT, configData.enableSort)
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TEXT, configData.enableText)
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.REVERSE, configData.enableReverse)
            // 片段之间的切换
            .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TRANSITION, true)
            .apply {
                // enableNewApi picks the resource source: the new-API branch points MV, titling,
                // font, effects, filter, transition and music at configData.customApi, and the
                // other branch uses fixed MV and music endpoints. setSoundUrl after this block
                // runs for both branches, so the new-API path sets it twice with the same values.
                if (configData.enableNewApi) {
                    applyNewApiConfig(this, configData)
                } else {
                    enableMV(configData.enableMV, "http://dianbook.17rd.com/api/shortvideo/getmvprop3")
                        .setMusicUrl("http://dianbook.17rd.com/api/shortvideo/getbgmusic")
                        .setCloudMusicUrl("http://dianbook.17rd.com/api/shortvideo/getcloudmusic")
                }
            }
            .setSoundUrl(ConfigData.TYPE_URL, ConfigData.SOUND_URL)
            .setResouceTypeUrl(ConfigData.TYPE_URL)
            .setAEUrl(ConfigData.APP_DATA)
            // 是否启用本地声音
            .enableLocalMusic(configData.enableLocalMusic)
            .enableTitlingAndSpecialEffectOuter(configData.enableTitlingAndSpecialEffectOuter)
            .get()

        // The watermark image is copied from assets to a temp path only when missing, so later
        // configuration passes reuse the file.
        val outPath = PathUtils.getTempPath("watermark", ".png")
        if (!FileUtils.isExist(outPath)) {
            CoreUtils.assetRes2File(safeActivity.assets, "watermark.png", outPath)
        }
        // Size, bitrate, frame rate, the 2.0 trailer duration and the 0 import duration are fixed
        // here; only save path, trailer path, export duration, the text-watermark switch and the
        // watermark position vary, coming from the activity and configData.
        val exportConfiguration = ExportConfiguration.Builder()
            .setSavePath(FileUtil.getExportDir(safeActivity))
            // 设置最大的边长
            .setVideoMaxWH(960)
            .setVideoBitRate(4.0)
            .setVideoFrameRate(30)
            // 设置片尾 path duration为时长
            .setTrailerPath(configData.videoTrailerPath)
            .setTrailerDuration(2.0f)
            // 导出视频最大时长
            .setVideoDuration(configData.exportVideoDuration)
            .setImportVideoDuration(0.0f)
            // 设置图片水印
            .setWatermarkPath(outPath)
            .setWatermarkShowMode(Watermark.MODE_DEFAULT)
            // 设置文字水印
            .enableTextWatermark(configData.enableTextWatermark)
            .setTextWatermarkContent("watarmark")
            .setTextWatermarkSize(10)
            .setTextWatermarkColor(Color.WHITE)
            .setTextWatermarkShadowColor(Color.BLACK)
            .setWatermarkPosition(configData.watermarkShowRectF)
            .get()

        // The export configuration and the UI builder are only handed over together here; earlier
        // builder calls have no effect until this point.
        SdkEntry.getSdkService()?.initConfiguration(exportConfiguration, uiConfigurationBuilder)
    }

    /**
     * A single domain serves every resource endpoint in this branch; the cloud-music attribution
     * fields are fixed values plus a localized sign string.
     */
    private fun applyNewApiConfig(uiConfigurationBuilder: UIConfiguration.Builder, configData: ConfigData) {
        val domain = configData.customApi
        uiConfigurationBuilder
            .enableNewMV(configData.enableMV, configData.customApi)
            .setTitlingUrl(domain)
            .setFontUrl(domain)
            .setSpecialEffectsUrl(domain)
            .setFilterUrl(domain)
            .setTransitionUrl(domain)
            .setNewMusicUrl(domain)
            .setNewCloudMusicUrl(
                ConfigData.TYPE_URL,
                ConfigData.SOUND_URL,
                "Jason Shaw",
                "audionautix.com",
                "https://audionautix.com",
                getString(R.string.yunmusic_sign),
                "http://d.56show.com/accredit/accredit.jpg"
            )
            .setSoundUrl(ConfigData.TYPE_URL, ConfigData.SOUND_URL)
    }

    /**
     * 获取tab 中的名称标签
     * @return
     */
    protected fun getTabTitles(): Array<String> {
        // Order must match pageFragments: drafts label at index 0, works label at index 1.
        return arrayOf(
            getString(com.pelvovik.R.string.index_txt_draft),
            getString(com.pelvovik.R.string.index_txt_portfolio)
        )
    }

    /**
     * tabTitle
     * @param position
     */
    override fun updateTabTitles(position: Int) {
        // Recomputes the capped counts, then writes each into the TextView reached by the path
        // titleContainer, child i, its first child, that child's second child. This depends on the
        // tab layout TabTitleAdapter inflates.
        val launchAdapter = navigator?.adapter as TabTitleAdapter
        val tapTitle: Array<String> = updateTabCounts(launchAdapter)
        for (i in 0..launchAdapter.count) {
            (((navigator?.titleContainer?.getChildAt(i) as ViewGroup?)?.getChildAt(0) as ViewGroup?)?.getChildAt(1) as TextView?)?.text =
                tapTitle[i]
        }
    }

    /**
     *  初始化tab
     * @param tabTitles
     */
    private fun initTabNavigator(tabTitles: Array<String>) {
        // Builds the tab strip: the subclass hook customises the adapter first, then the colours,
        // titles and counts set here override whatever it set for those.
        navigator = CommonNavigator(context)
        val launchAdapter = TabTitleAdapter(14f, 16f,
            object : TabTitleAdapter.TabClickListener {
                override fun onClick(index: Int) {
                    // A tab tap moves the pager to the same index; the reverse direction comes
                    // from ViewPagerHelper.bind.
                    requireView().findViewById<ViewPager>(R.id.viewVideoPage).setCurrentItem(index)
                }
            }
        )
        setupNavigatorAdapter(launchAdapter)

        launchAdapter.setNormalColor(R.color.t1)
        launchAdapter.setSelectedColor(R.color.t2)
        launchAdapter.setTitles(tabTitles)
        BatchStore.getInstance().init(context)
        // Counts are put on the adapter before it is attached, so the first render already shows
        // them; the returned array is not needed here.
        updateTabCounts(launchAdapter)
        navigator?.adapter = launchAdapter
        requireView().findViewById<MagicIndicator>(R.id.tabView).navigator = navigator
        // Applied after the navigator is attached so the indicator and the pager agree on the
        // starting tab.
        requireView().findViewById<ViewPager>(R.id.viewVideoPage).currentItem = initialPage
    }


    /**
     * 初始化功能列表
     */
    private fun initFunctionList() {
        // Rebuilt from getHomeItems each time the views are initialised.
        homeItems = arrayListOf()
        // 获取工具栏目
        homeItems!!.addAll(getHomeItems())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_fun)
        // Four columns; fixed size stops adapter updates from re-measuring the RecyclerView, and
        // disabling nested scrolling keeps it from scrolling on its own.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The subclass hook runs after these defaults, so it can replace any of them.
        setupRecyclerView(recyclerView)

        homeItemAdapter = if (context != null) {
            HomeItemAdapter(getAdapterStyle(), homeItems!!)
        } else {
            null
        }
        homeItemAdapter?.setOnHomeItemClickListener(object : HomeItemAdapter.OnItemClickListener {
            override fun onItemClick(view: View, item: HomeItemBean) {
                // The subclass hook runs for every tap first; then the item type is matched by
                // name, and each known type reports its analytics event and opens the editor with
                // its fixed function code. Types with no branch, or a null itemType, do nothing
                // past the hook.
                this@CreateWorksFragment.onItemClick(view)
                when {
                    item.itemType?.name == HomeItemType.caption.name -> {
                        AgentEvent.report("home_text")
                        activity?.let { EditorLauncher.startWithFunction(it, 30) }
                    }
                    item.itemType?.name == HomeItemType.effect.name -> {
                        AgentEvent.report("home_specialeffects")
                        activity?.let { EditorLauncher.startWithFunction(it, 6) }
                    }
                    item.itemType?.name == HomeItemType.addAudio.name -> {
                        AgentEvent.report("home_audio")
                        activity?.let { EditorLauncher.startWithFunction(it, 4) }
                    }
                    item.itemType?.name == HomeItemType.filter.name -> {
                        AgentEvent.report("home_filter")
                        activity?.let { EditorLauncher.startWithFunction(it, 7) }
                    }
                    item.itemType?.name == HomeItemType.background.name -> {
                        AgentEvent.report("home_background")
                        activity?.let { EditorLauncher.startWithFunction(it, 8) }
                    }
                    item.itemType?.name == HomeItemType.cutTo.name -> {
                        AgentEvent.report("home_transitions")
                        activity?.let { EditorLauncher.startWithFunction(it, 11) }
                    }
                    item.itemType?.name == HomeItemType.speed.name -> {
                        AgentEvent.report("home_speedrate")
                        activity?.let { EditorLauncher.startWithFunction(it, 61) }
                    }
                    item.itemType?.name == HomeItemType.pip.name -> {
                        AgentEvent.report("home_overlapping")
                        activity?.let { EditorLauncher.startWithFunction(it, 5) }
                    }
                    item.itemType?.name == HomeItemType.beauty.name -> {
                        AgentEvent.report("home_beauty")
                        activity?.let { EditorLauncher.startWithFunction(it, 63) }
                    }
                    item.itemType?.name == HomeItemType.transformVoice.name -> {
                        AgentEvent.report("home_voicechanger")
                        activity?.let { EditorLauncher.startWithFunction(it, 94) }
                    }
                    item.itemType?.name == HomeItemType.upend.name -> {
                        AgentEvent.report("home_reverse")
                        activity?.let { EditorLauncher.startWithFunction(it, 64) }
                    }
                    item.itemType?.name == HomeItemType.addStickers.name -> {
                        AgentEvent.report("home_stickers")
                        activity?.let { EditorLauncher.startWithFunction(it, 31) }
                    }
                    item.itemType?.name == HomeItemType.tailor.name -> {
                        AgentEvent.report("home_crop")
                        activity?.let { EditorLauncher.startWithFunction(it, 65) }
                    }
                }
            }
        })
        recyclerView.adapter = homeItemAdapter
    }

    /**
     * 绑定 onClick
     */
    private fun bindClickListeners(view: View) {
        // Auto button: on the first tap the guide page opens with a Runnable that continues into
        // startStorageCheck, and the flag is saved right away, so later taps go straight to the
        // storage check.
        requireView().findViewById<RelativeLayout>(R.id.RlAuto).setOnClickListener {
            onAutoClickPrepare()
            pendingAction = AUTO_CLICK
            AgentEvent.report("auto_click_total")
            if (!ConfigMng.getInstance().getBoolean("key_isshow_ai_novice_tutorial", false)) {
                GuidePageActivity.start(this@CreateWorksFragment, 1, Runnable { startStorageCheck() }, CreateWorksFFragment.getGuideType())
                ConfigMng.getInstance().putBoolean("key_isshow_ai_novice_tutorial", true)
                ConfigMng.getInstance().commit()

            } else {
                startStorageCheck()
            }
        }
        // Create button: it is disabled for 2000 ms to absorb repeated taps. The delayed block
        // looks up the view through getView so a destroyed view is skipped, and it re-enables the
        // button only if the fragment is not hidden at that moment.
        requireView().findViewById<RelativeLayout>(R.id.RlCreate).setOnClickListener {
            onCreateClickPrepare()
            pendingAction = CREATE
            requireView().findViewById<RelativeLayout>(R.id.RlCreate).isEnabled = false
            AgentEvent.report("create", true)
            AgentEvent.report("index_create")
            requireView().findViewById<RelativeLayout>(R.id.RlCreate).postDelayed({
                if (!isHidden) {
                    getView()?.findViewById<RelativeLayout>(R.id.RlCreate)?.isEnabled = true
                }
            }, 2000)
            startStorageCheck()
        }

        requireView().findViewById<ImageView>(R.id.ivBatchEdit).setOnClickListener {
            toggleEditState()
        }

        // Opens WorkActivity with request code 103; onActivityResult answers 103 by reloading both
        // lists.
        requireView().findViewById<TextView>(R.id.portfolio_number).setOnClickListener {
            if (activity != null) {
                WorkActivity.start(activity!!, 103)
            }
        }

        val pageChange = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every page switch resyncs manage mode and the batch-edit icon through onPageChanged;
            // index 1, the works tab, also reports an analytics event.
            override fun onPageSelected(position: Int) {
                onPageChanged(position)  //  改变当前的页的状态
                if (position == 1) {
                    AgentEvent.report("index_portfolio")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewVideoPage).addOnPageChangeListener(pageChange)

        requireView().findViewById<AppCompatImageView>(R.id.set_page_setting).setOnClickListener {
            SettingActivity.start(safeActivity)
        }

    }

    /**
     * 处理外部权限检查，每次剪辑都需要经过该方法
     */
    private fun startStorageCheck() {
        // Every editor launch passes through here. With both storage permissions held, the SDK is
        // re-initialised if its app key is invalid, then the editor opens. Otherwise only write
        // permission is requested under code 101 with a custom rationale, and a grant re-enters
        // through onPermissionGranted.
        if (PermissionChecker.getInstance().hasPermissions(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            )
        ) {
            if (SdkEntry.appKeyIsInvalid(context)) {
                (context?.applicationContext as App).initSdk()
            }
            launchEditorAction()
        } else {
            PermissionRequest.with(this).customRationale(true).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCode(101).onRationale(this).onDenied(this).onGranted(this).request()
        }
    }

    /**
     * 跳转的工具
     */
    private fun launchEditorAction() {
        // Free space is tested against a threshold of 20 by StorageUtils; when it fails, an event
        // is reported, a toast is shown and no editor opens.
        if (StorageUtils.hasEnoughSpace(StorageInfo.getAvailableSize(), 20)) {
            if (pendingAction == CREATE) {
                EditorLauncher.start(safeActivity)
            } else {
                EditorLauncher.startWithFunction(safeActivity, 60)
            }
        } else {
            AgentEvent.report("storage")
            onToast(R.string.index_txt_tips30)
        }
    }

    /**
     * 权限授权
     * @param requestCode
     */
    override fun onPermissionGranted(requestCode: Int) {
        // Code 102 opens music extraction; every other code, including 101 from startStorageCheck,
        // reloads the works page by calling its onResume directly and then runs
        // launchEditorAction.
        Logger.debug(TAG, "permissionGranted $requestCode")
        if (!SdkEntry.isInitialized()) {
            (context?.applicationContext as App).initSdk()
        }
        if (requestCode == 102) {
            SelectExtractMusicMediaActivityFromMain.start(safeActivity)
        } else {
            worksFragment?.onResume()
            launchEditorAction()
        }
    }

    override fun onPermissionRequestStart(requestCode: Int) {

    }

    /**
     * A denial is only logged; the tap that started the request has no further effect.
     */
    override fun onPermissionDenied(requestCode: Int) {
        Logger.debug(TAG, "permissionDenied")
    }

    override fun onPermissionPending(requestCode: Int) {
    }

    /**
     * Allow re-requests write permission with the rationale skipped and code 101. Only the granted
     * listener is attached to this second request, so a denial here is not reported to
     * onPermissionDenied.
     */
    override fun showRationaleDialog(requestCode: Int) {
        Logger.debug(TAG, "permissionCustomRationale")
        val clickListener =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                PermissionRequest.with(this).skipRationale().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(this@CreateWorksFragment).requestCode(101).request()
            }
        DialogUtil.createConfirmDialog(context, getString(R.string.NSPhotoLibraryUsageDescription), getString(R.string.index_btn_allow), getString(R.string.index_btn_cancel), clickListener, null).show()
    }

    /**
     * Confirm starts whatever intent the permission library supplied, meant to lead to the system
     * page where storage can be allowed.
     */
    override fun showPermissionDialog(requestCode: Int, pageIntent: Intent?) {
        Logger.debug(TAG, "pageIntent $requestCode")
        val clickListener =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                startActivity(pageIntent)
            }
        DialogUtil.createConfirmDialog(context, getString(R.string.permission_txt_storage1), getString(R.string.index_btn_setting), getString(R.string.index_btn_cancel), clickListener, null).show()
    }

    /**
     *  WorksFragment 页回调更新数量
     */
    override fun onWorksListLoaded(worksInfoList: List<ExportWorksInfo>) {
    }


    /**
     *  WorkActivity 回调更新数量
     */
    override fun onWorkInfoUpdated(worksExportInfo: ExportWorksInfo?) {

    }

    /**
     * 更新数量
     */
    private fun updateTabCounts(launchAdapter: TabTitleAdapter): Array<String> {
        // Both fragments must exist; a count of 99 or more is shown as "99+". Examples: 98 gives
        // "98", 99 gives "99+", 150 gives "99+".
        val draftCount = this.draftFragment?.getDraftCount() // 草稿数量
        val workCount = this.worksFragment?.getWorksCount() // 作品数量

        val canGetNumber = arrayOf(
            if (draftCount!! < 99) draftCount.toString() else "99+",
            if (workCount!! < 99) workCount.toString() else "99+"
        )
        // The same strings are stored on the adapter and returned so updateTabTitles can write
        // them into the views.
        launchAdapter.setCounts(canGetNumber)
        return canGetNumber
    }

    override fun refreshPageState() {
        // Queries both children, then reapplies onPageChanged for the current page so manage mode
        // and the icon match the lists' state.
        val hasDrafts: Boolean = this.draftFragment?.hasDrafts(context)!!
        if (!hasDrafts) {
            this.worksFragment?.hasWorks()!!
        }
        onPageChanged(requireView().findViewById<ViewPager>(R.id.viewVideoPage).currentItem)
    }

    /**
     * 切换管理状态
     */
    override fun toggleEditState() {
        Logger.debug(TAG, "changeEditState")
        var result: Boolean?
        if (requireView().findViewById<ViewPager>(R.id.viewVideoPage).currentItem == 0) {
            result = draftFragment?.toggleManageMode()
        } else {
            result = worksFragment?.toggleManageMode()
        }
        if (result!!) {
            listener?.onEnterEditMode(true)
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(R.drawable.svg_close_1)
        } else {
            listener?.onExitEditMode(true)
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(R.drawable.svg_align_right_1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")
        // Code 502 with RESULT_OK re-runs the storage check; code 103 reloads both lists whatever
        // the result code was.
        if (requestCode == REQUEST_STORAGE && resultCode == Activity.RESULT_OK) {
            startStorageCheck()
        } else if (requestCode == 103) {
            refreshFragments()
        }
    }

    private fun refreshFragments() {
        draftFragment?.refreshDrafts()
        worksFragment?.reloadData()
    }

    /**
     * The host becomes the edit-state listener only if it implements EditStateListener; otherwise
     * every enter and exit notification is dropped by the safe calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditStateListener) {
            listener = context
        }
    }

    override fun bindPresenter(): HomePresenter {
        // The presenter receives this fragment as its TabCallback, which is how onInitComplete and
        // updateTabTitles get called.
        return HomePresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Every findViewById in this class assumes the subclass layout contains these ids.
        return createContentView(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TAG = "javaClass"
        // Order matters: the fragments and views must exist before the listeners are bound and
        // before refreshPageState reads child state.
        initFragments(view)
        bindClickListeners(view)
        refreshPageState()
        // The guard prevents double registration when the view is recreated; unregistering happens
        // only in onDestroy, so events keep arriving between onDestroyView and onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // Only the VIP action is handled; every other action is ignored.
        when (event.action) {
            ActionEnum.VIP -> updateVipTag()
        }
    }

    override fun onInitComplete() {
        // Reached from the presenter callback and from the delayed post in onResume, so the VIP
        // tag gets refreshed several times.
        Logger.print("=onInitComplete=")
        updateVipTag()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen clears manage mode and selection in both lists and restores the list
        // icon, so returning never shows a half-finished selection.
        draftFragment?.resetManageMode()
        worksFragment?.clearSelection()
        requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(R.drawable.svg_align_right_1)
    }

    override fun onResume() {
        super.onResume()
        // The tool grid is rebuilt from getHomeItems on every resume; the VIP tag is updated now
        // and again after 1000 ms through onInitComplete.
        homeItemAdapter?.setList(getHomeItems())
        updateVipTag()
        requireView().findViewById<ViewPager>(R.id.viewVideoPage).postDelayed({
            onInitComplete()
        }, 1000)
        // Page state is refreshed here only while the pager is GONE.
        if (requireView().findViewById<ViewPager>(R.id.viewVideoPage).visibility == View.GONE) {
            refreshPageState()
        }

    }

    private fun updateVipTag() {
        // Delayed posts and EventBus can call this after the view or activity is gone, so it
        // returns early when the tag view is missing or the activity is destroyed.
        if (getView()?.findViewById<RelativeLayout>(R.id.vipTag) == null || safeActivity == null) {
            return
        }
        if (safeActivity.isDestroyed) {
            return
        }
        val server = CoreService.getInstance()
        val module = server.accountModule
        // VIP users see no tag; for others the tag is shown and its click listener is set again on
        // every call, opening the subscription page.
        if (module.isVip()) {
            requireView().findViewById<RelativeLayout>(R.id.vipTag).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.vipTag).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.vipTag).setOnClickListener {
                AgentEvent.report("home_subscription")
                AgentEvent.report("subscription")
                SubscriptionLauncher.open(safeActivity, 1)
            }
        }
    }

    /**
     * 切换页面时的处理
     * @param position 页面位置
     */
    open fun onPageChanged(position: Int) {
        // The delete-visible flags of both children are read before any toggle and decide the host
        // notification: either flag set means enter edit mode. Then a manage mode left open on the
        // page being left is toggled off. Example: works managing, swipe to drafts: drafts false,
        // works true, host told to enter, works toggled off, icon set to the list image.
        val drafts: Boolean = draftFragment?.isDeleteButtonVisible!!
        val works: Boolean = worksFragment?.isDeleteVisible!!
        if (!drafts && !works) {
            listener?.onExitEditMode(true)
        } else {
            listener?.onEnterEditMode(true)
        }

        if (position == 0) {
            if (works) {
                // 切换到草稿，但作品中删除按钮还显示
                worksFragment?.toggleManageMode()
            }
            // The batch-edit icon is hidden on both pages; its image is still chosen from the
            // destination page's flag so it is right if a subclass shows it.
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivBatchEdit)
                .setImageResource(if (!drafts) R.drawable.svg_align_right_1 else R.drawable.svg_close_1)
        } else {
            if (drafts) {
                // 切换到作品，但草稿中删除按钮还显示
                draftFragment?.toggleManageMode()
            }
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivBatchEdit)
                .setImageResource(if (!works) R.drawable.svg_align_right_1 else R.drawable.svg_close_1)
        }
    }

}
