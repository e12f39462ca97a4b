/*
 * Runs the app's home screen: a three-page pager of tab fragments driven by a custom bottom
 * navigator, a home banner carousel, an animated benefit entrance, and the startup prompts (open
 * ad, subscription or guide page, score dialog, recommended-template popup, notification prompt).
 * onCreate builds the views and fragments in initContent, then initData asks the presenter to load
 * banners, config and recommendations, and the presenter answers through the TemplateListener
 * callbacks such as showBanners, showTemplates and showItem. Banner state (mBanner, bannerAdapter,
 * showBannerPending) and the one-time tip overlay are shared by showBanners, the pager listener
 * and dispatchTouchEvent. Push extras and local routes are read from the launch intent after the
 * first post, and again from each later intent in onNewIntent.
 */
package com.cylerix.videoeditor.ui.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.videoeditor.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActionBarActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.syvitia.libs.grade.GradeView
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.PublicityUseEvent
import com.cylerix.core.agent.PushOpenEvent
import com.cylerix.core.agent.exception.CrashEvent
import com.cylerix.core.agent.exception.ExceptionErrorEvent
import com.cylerix.core.agent.statuscode.StatusCodeEvent
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.RecommendTemplateEntities
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.SelectChangeNotifyBean
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.push.PushHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.edit.EditActivity
import com.cylerix.framework.view.pageview.CustomViewPager
import com.cylerix.function.template.TemplateDetailActivity
import com.cylerix.videoeditor.acra.CustomACRACrashSend
import com.cylerix.videoeditor.model.DeepLinkBean
import com.cylerix.videoeditor.ui.benefits.BenefitActivity
import com.cylerix.videoeditor.ui.main.adapter.HomeBannerAdapter
import com.cylerix.videoeditor.ui.main.template.TemplateMainFragment
import com.cylerix.videoeditor.ui.main.works.CreateWorksFFragment
import com.cylerix.videoeditor.ui.main.works.ItemEditFragment
import com.cylerix.videoeditor.ui.main.works.MyWorksFragment
import com.cylerix.videoeditor.ui.widget.PagerIndicator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.syvitia.android.ad.model.SplashTheme
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import bolts.Continuation
import bolts.Task
import io.reactivex.functions.Consumer
import app.codes.ServiceCodes
import app.log.ViewIds
import app.macaron.callback.VisibilityToggle
import app.template2.TemplateView2
import app.home.background.HomeBackgroundPresenter
import app.dialog.Dialogs
import app.dialog4.RecommendTemplateDialog
import app.dialog4.UpdateDialog
import app.editor.log.UiLogger
import app.export2.WorkListUploadManager
import app.navigation.AppNavigator
import app.pay.PayNavigator
import app.permission2.PermissionManager
import app.editor.log.DeviceUtil
import app.share.SafeParser
import app.textdirection.TextDirectionUtils
import app.share.ViewAnimations
import app.editor.log.DisplayUtil
import app.media.ImageLoader2
import app.core.media.MediaScanner
import app.notification.NotificationPermission
import draft.cache.DraftStore

/**
 * Acts as the view for the HomeBackgroundPresenter made in createPresenter, receiving its results
 * through the TemplateListener overrides below, and uses the enabled state of the bottom bar as
 * the flag behind the VisibilityToggle methods.
 */
class MainActivity : BaseActionBarActivity<TemplateView2>(), TemplateView2.TemplateListener, VisibilityToggle {
    private var navigator: CommonNavigator? = null
    /**
     * Tab to show when the intent names none. initCurrentSelect loads it from config, but
     * initContent and initTabs run earlier in onCreate, so at that point they still see the
     * initial 0.
     */
    private var defaultTab: Int = 0
    /**
     * One-time hint overlay added to the decor view by showTemplateTip. While it is non-null,
     * showBanners defers the banner, and the next touch in dispatchTouchEvent removes it and sets
     * it back to null.
     */
    private var tipView: View? = null
    /**
     * Page order is fixed by initContent: 0 is the create-works page, 1 the template page, 2 the
     * item-edit page. The navigator and both page listeners look fragments up by these positions.
     */
    private var mFragments = ArrayList<Fragment>()
    private var createWorksFragment: CreateWorksFFragment? = null
    private var templateFragment: TemplateMainFragment? = null
    private var itemEditFragment: ItemEditFragment? = null
    /**
     * Bottom-tab labels indexed by page position; it must stay parallel to tabIcons and to
     * mFragments, since getCount of the navigator returns this array's size.
     */
    private var tabTitles = arrayOf(
        R.string.index_txt_trim, com.cylerix.R.string.index_txt_template2,
        com.cylerix.R.string.index_txt_tools
    )
    /**
     * Bottom-tab icons, indexed the same way as tabTitles.
     */
    private var tabIcons = arrayOf(
        com.cylerix.R.drawable.svg_editor_edit, R.drawable.svg_template_1,
        com.cylerix.R.drawable.svg_tool_1
    )
    /**
     * Banner list last passed to showBanners. With exactly two entries it is padded to four for
     * looping, and the close button empties it.
     */
    private var mBanner: ArrayList<BannerEntities.Entities>? = ArrayList()
    private var bannerAdapter: HomeBannerAdapter? = null
    /**
     * Banner count after the two-item padding in showBanners.
     */
    private var bannerCount: Int = 0
    /**
     * Runs the banner autoplay on the thread that built the activity; bannerRunnable is posted and
     * removed through this same instance.
     */
    private var handler: Handler = Handler()
    /**
     * A single Runnable instance is kept so that removeCallbacks in the banner listeners and the
     * close button can cancel the pending autoplay step.
     */
    private var bannerRunnable = Runnable { showNextBanner() }
    /**
     * Timestamp of the last push whose open event was reported; handlePush uses it so the same
     * push is not counted twice across onResume and onNewIntent.
     */
    private var lastPushTimestamp: String? = null
    /**
     * Kept so onPause and onResume can pause and resume the dialog's video.
     */
    private var recommendDialog: RecommendTemplateDialog? = null

    override fun isImmersiveEnabled(): Boolean = false

    override fun getTitleRes(): Int = 0

    override fun getHomeIconRes(): Int = 0

    override fun getBackgroundRes(): Int = 0


    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Back is handled in onKeyDown, which finishes the activity; this override keeps the default
     * back handling from running as well.
     */
    override fun onBackPressed() {
    }

    /**
     * Supplies the presenter that the rest of the class reaches through getPresenter().
     */
    override fun createPresenter(): TemplateView2 = HomeBackgroundPresenter(this)

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Forwarded so the template page can react when a launched activity returns with a shared
        // transition.
        templateFragment?.dispatchActivityResult(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both fragments get every result first, whatever the request code, before this activity
        // checks its own codes.
        createWorksFragment?.onActivityResult(requestCode, resultCode, data)
        templateFragment?.onActivityResult(requestCode, resultCode, data)
        // For request 700 the score dialog is offered with isVipPage true, which skips the
        // launch-count gate, but only when at least one draft exists. For example, an empty draft
        // store shows nothing.
        if (requestCode == 700) {
            val list: ArrayList<IShortVideoInfo>? = DraftStore.getInstance().all
            if (list != null && list.size > 0) {
                showScoreDialog(true)
            }
        } else if (requestCode == 710) {
            // Request 710 re-runs the deep-link and subscription guide flow.
            showStartupGuide()
        }
    }

    /**
     * createTime is static so onNewIntent can compare against the time the current instance
     * finished onCreate.
     */
    companion object {
        @JvmField
        var createTime: Long = 0

        /**
         * CLEAR_TOP with SINGLE_TOP reuses an existing home instance, which then receives the
         * intent in onNewIntent, and the calling activity is finished.
         */
        fun startAndFinish(context: Activity) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            context.finish()
        }

        /**
         * Same reuse flags as startAndFinish; a null bundle simply starts the screen without
         * extras.
         */
        fun startWithBundle(context: Activity, bundle: Bundle?) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
            context.finish()
        }

        /**
         * The deep link travels as JSON under key_deeplink; showStartupGuide parses it back into a
         * DeepLinkBean.
         */
        fun startWithDeepLink(context: Activity, bean: DeepLinkBean?) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (bean != null) {
                intent.putExtra("key_deeplink", Gson().toJson(bean))
            }
            context.startActivity(intent)
            context.finish()
        }

        @JvmStatic
        fun restartApp(context: Context) {
            CoreService.getInstance().destroy()
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(com.cylerix.R.anim.startup_main_anim, 0)
            }
        }

        @JvmStatic
        fun launchWithTab(context: Context, tabIndex: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("key_tab_select", tabIndex)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchWithTabItem(
            context: Context, tabIndex: Int, tabItemIndex: Int,
            fromEdit: Boolean
        ) {
            val intent = Intent(context, MainActivity::class.java)
            // Coming from the editor, CLEAR_TOP is dropped so the activities above the home screen
            // are not cleared.
            if (!fromEdit) {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // In this class key_tab_item_select is only written to the log by initCurrentSelect.
            intent.putExtra("key_tab_item_select", tabItemIndex)
            intent.putExtra("key_tab_select", tabIndex)
            intent.putExtra("key_is_from_edit", fromEdit)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Language is applied before setContentView so the inflated layout and getString calls use
        // the chosen locale.
        LanguageUtil.applyCurrentLanguage(this)

        // Incremented before showScoreDialog reads launchCount later in this method.
        ConfigMng.getInstance().incrementLaunchCount()
        setContentView(R.layout.activity_main)
        PushOpenEvent.onEvent()
        // The presenter must exist here; a null one throws at this !! before any views are set up.
        getPresenter()!!.init()
        getPresenter()?.prepare()
        // initContent must run before initData and initCurrentSelect, since both use the pager and
        // the fragment fields it creates.
        initContent()
        initData()

        CustomACRACrashSend.checkUploadLog()
        // Marks the new-user flow as finished and writes it synchronously with commit.
        ConfigMng.getInstance().putBoolean("key_is_complete_new_user", true)
        ConfigMng.getInstance().commit()

        AgentEvent.report("home", true)
        // Applies the intent's key_tab_select or the stored default tab, now that the pager has
        // its adapter.
        initCurrentSelect()
        CrashEvent.onEvent()
        showScoreDialog(false)
        showTemplateTip()
        StatusCodeEvent.onEvent()
        ExceptionErrorEvent.onEvent()
        // Recorded after setup so onNewIntent ignores intents arriving within 2000 ms of this
        // moment.
        createTime = System.currentTimeMillis()

        try {
            // Registration is paired with the unregister in onDestroy; an exception, such as from
            // a second registration, is swallowed so startup continues.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe-call lookup, so a missing view is skipped during teardown.
        findViewById<LottieAnimationView>(ViewIds.benefitEntranceView)?.pauseAnimation()
        SdkEntry.onExitApp(this)

        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        // The recommendation video and the Lottie animation are paused before super.onPause, and
        // restarted in onResume.
        recommendDialog?.pauseVideo()
        findViewById<LottieAnimationView>(ViewIds.benefitEntranceView).pauseAnimation()
        super.onPause()
    }

    override fun onResume() {
        recommendDialog?.resumeVideo()
        super.onResume()
        // A push bundle saved by PushHelper is handled once and then cleared, so a later resume
        // does not route it again.
        if (PushHelper.getInstance(this).bundle != null) {
            handlePush(PushHelper.getInstance(this).bundle)
            PushHelper.getInstance(this).bundle = null
        }
        findViewById<LottieAnimationView>(ViewIds.benefitEntranceView).playAnimation()
        // Re-applies the benefit entrance; updateBenefitEntrance still hides it when the presenter
        // reports it disabled.
        updateBenefitEntrance(View.VISIBLE)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the ACTION_DOWN of the back key reports the event and finishes; the key still goes
        // to super and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            PushOpenEvent.onEvent()
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // Delivered on the main thread, so it can update views directly. Only SELDRAFT is acted
        // on, and its bean must be a SelectChangeNotifyBean or the cast throws.
        when (event.action) {
            ActionEnum.SELDRAFT -> {
                findViewById<CommonB11_1>(ViewIds.ivCheck).isSelected =
                    (event.bean as SelectChangeNotifyBean).selected
                // Delete is enabled only while at least one draft is selected; a count of 0
                // disables it.
                findViewById<TextView>(ViewIds.btnDel).isEnabled =
                    (event.bean as SelectChangeNotifyBean).count > 0
            }
            else -> {}
        }
    }

    fun showScoreDialog(isVipPage: Boolean) {
        // Cleared on every call, so onReturnToPage only re-offers the dialog after EditActivity
        // sets it again.
        EditActivity.isCreated = false
        // Below two launches the dialog is shown only when isVipPage is true; for example,
        // launchCount 1 with isVipPage false returns here.
        if (ConfigMng.getInstance().launchCount < 2 && !isVipPage) return

        val scoreView = GradeView(this)

        // Continues only when the presenter reports isEmpty() as true; any other result returns
        // without showing. A null presenter throws at the !!.
        if (getPresenter()?.isEmpty()!!) {
            EditActivity.isCreated = false
        } else {
            return
        }

        scoreView.setViewString(
            getString(R.string.index_txt_score),
            getString(R.string.index_txt_tips33),
            getString(R.string.index_txt_score2),
            getString(R.string.index_btn_submit),
            getString(R.string.index_txt_score1),
            getString(R.string.index_btn_go)
        )
        // Feedback text is capped at 300 characters.
        scoreView.setCanInputMaxSize(300)
        // The rating at which the view sends the user to the market comes from the score_guide
        // function switch in remote config.
        scoreView.setRatingCountGotoMarket(
            ConfigService.getInstance().toolsModule.getFunctionSwitchValue("score_guide")
        )
        val dialog = Dialogs.createViewWithGravity(this, scoreView, false, Gravity.BOTTOM)
        // Full screen width at the bottom, lifted by 8 percent of the screen height through
        // verticalMargin.
        val params = dialog?.window?.attributes
        params?.width = DisplayUtil.getScreenWidth()
        params?.verticalMargin = 0.08f

        try {
            // Not cancelable by back or outside touch, so only the listener callbacks below
            // dismiss it; an exception while showing is swallowed and the listener is still
            // attached.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
        }

        scoreView.setOnGradeListener(object : GradeView.OnGradeListener {
            override fun onMarketClick() {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                }
            }

            override fun onRatingChanged(rating: Float) {}

            override fun onFeedbackSubmit(text: String?) {
                // Non-empty feedback is passed to the presenter's openTemplate with the
                // application context; the thank-you toast is shown either way.
                if (!TextUtils.isEmpty(text)) {
                    getPresenter()?.openTemplate(text!!, applicationContext)
                }
                showToastRes(R.string.index_txt_score3)
                dialog.dismiss()
            }

            override fun onCloseWithRating(rating: Float) {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                }
            }
        })
    }

    fun showTemplateTip() {
        // Shown at most once: the flag defaults to true and is set to false when the delayed step
        // runs.
        if (!ConfigMng.getInstance().getBoolean("key_is_show_template_tip_", true)) {
            return
        }
        // The tip is skipped when the template tab is the default page.
        if (defaultTab == 1) {
            return
        }
        // Inflated once and reused, so repeated calls before the first touch do not build a second
        // overlay.
        if (tipView == null) {
            val inflater = LayoutInflater.from(this)
            tipView = inflater.inflate(R.layout.layout_pop_common_left_tips, null)
            tipView?.findViewById<TextView>(R.id.tv_tip)?.setText(com.cylerix.R.string.index_txt_guide10)
        }
        val decorView = window.decorView as FrameLayout
        // Delayed 500 ms so the bottom bar has been laid out and its top position can size the
        // overlay.
        decorView.postDelayed({
            if (tipView == null) {
                return@postDelayed
            }
            ConfigMng.getInstance().putBoolean("key_is_show_template_tip_", false)
            ConfigMng.getInstance().apply()
            try {
                // The child check keeps the overlay from being added to the decor view twice.
                if (decorView.indexOfChild(tipView) == -1) {
                    // Width is MATCH_PARENT (-1). Height is the bottom bar's top edge plus 10 dp,
                    // falling back to the screen height minus the bottom navigation height while
                    // the bar still reports 0. For example, a top of 1800 px at 3x density gives
                    // 1800 + 30 = 1830 px.
                    val lp = FrameLayout.LayoutParams(-1, findViewById<RelativeLayout>(ViewIds.viewBottom).top.let {
                        if (it == 0) {
                            DisplayUtil.getScreenHeight() - resources.getDimensionPixelOffset(
                                com.cylerix.R.dimen.bottom_navigation_height
                            )
                        } else {
                            it
                        }
                    } + DisplayUtil.dpToPx(10f))
                    if (TextDirectionUtils.isRtl()) {
                        tipView?.findViewById<LinearLayout>(R.id.view_liner)?.setPadding(0, 0, 0, 0)
                    } else {
                        tipView?.findViewById<LinearLayout>(R.id.view_liner)?.setPadding(0, 0, 0, 0)
                    }
                    decorView.addView(tipView, lp)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 500)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        UiLogger.logLink("==onNewIntent==")
        // Intents within 2000 ms of onCreate are dropped without setIntent, because initData
        // already handles the launch intent after its first post.
        if (System.currentTimeMillis() - createTime < 2000) {
            return
        }
        // setIntent makes initCurrentSelect and showStartupGuide read this intent's extras instead
        // of the launch ones.
        setIntent(intent)
        createWorksFragment?.reloadMenuItems()
        PushOpenEvent.onEvent()
        val extras = intent.extras
        handlePush(extras)
        // Push routing runs before local routes, and the tab selection is applied last.
        handleLocalRouter(extras)
        initCurrentSelect()
    }

    /**
     * 初始化选中项
     */
    fun initCurrentSelect() {
        // The intent extra overrides the stored default. For example, a stored 0 with
        // key_tab_select 1 opens the template page; with no extra the stored value is used.
        defaultTab = ConfigMng.getInstance().getInt("key_main_tab_default_select", 0)
        val tabIndex = intent.getIntExtra("key_tab_select", defaultTab)
        UiLogger.logLink("##################### initCurrentSelect== tabIndex：$tabIndex ,tabItemIndex:${intent.getIntExtra("key_tab_item_select", 0)}")
        findViewById<CustomViewPager>(ViewIds.vpContent).currentItem = tabIndex
    }

    /**
     * 处理启动参数、加载数据与开屏广告
     */
    fun initData() {
        // Posted to the decor view so push and local-route handling run after onCreate returns and
        // the pager and fragments are in place.
        this.window.decorView.post {
            val intent = intent
            val bundle = intent.extras
            handlePush(bundle)
            handleLocalRouter(bundle)
        }
        // The presenter must already exist; each call here throws at !! if it is null.
        getPresenter()!!.initPush()
        getPresenter()!!.loadBanners()
        getPresenter()!!.onLoadMore()
        getPresenter()!!.loadConfig()
        getPresenter()!!.loadRecommendTemplates()
        getPresenter()!!.loadTabBadge()
        // Starts the open-ad flow, which ends in showStartupGuide on every branch in loadOpenAd
        // and initOpenAd.
        initOpenAd()
        // The media scan starts only when read storage permission is already granted; nothing is
        // requested here.
        if (PermissionManager.getInstance().checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            MediaScanner.getInstance().scan(this)
        }
        // Connectivity is checked once now; the pending-export upload then runs on the UI thread
        // about 2 s later.
        if (DeviceUtil.isNetworkConnected(this)) {
            Task.delay(2000L).continueWith(object : Continuation<Void, Any?> {
                override fun then(task: Task<Void>?): Any? {
                    uploadPendingExports()
                    return null
                }
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    /**
     * 设置Tab
     */
    fun initTabs() {
        navigator = CommonNavigator(this)
        // Adjust mode spreads the title views evenly across the bar.
        navigator?.isAdjustMode = true
        navigator?.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            // Builds the title view for one page index from item_main_bottom; each view keeps its
            // own text, icon, selection marker and red dot in the closures below.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)

                // load custom layout
                val customLayout = LayoutInflater.from(context).inflate(R.layout.item_main_bottom, null) as RelativeLayout
                val titleImg = customLayout.findViewById<ImageView>(R.id.title_img)
                val textView = customLayout.findViewById<TextView>(R.id.title_text)
                val select = customLayout.findViewById<ImageView>(com.cylerix.R.id.iv_select)
                val ivRed = customLayout.findViewById<AppCompatImageView>(com.cylerix.R.id.iv_red)
                ivRed.visibility = View.GONE
                titleImg.setImageResource(tabIcons[index]) // load img and text
                textView.text = getString(tabTitles[index])
                commonPagerTitleView.setContentView(customLayout)
                // The default tab starts with its label hidden and its marker shown. Only tab 1
                // checks for an unread red dot, and only when it is not the default.
                if (index == defaultTab) {
                    textView.visibility = View.GONE
                    select.visibility = View.VISIBLE
                } else {
                    if (index == 1) {
                        updateRedDot(ivRed, false)
                    }
                }

                // Each title view has its own firstScrollTime, captured and updated by its
                // listener.
                var firstScrollTime: Long = 0

                commonPagerTitleView.setOnPagerTitleChangeListener(
                        object : CommonPagerTitleView.OnPagerTitleChangeListener {
                            override fun onSelected(index: Int, totalCount: Int) {
                                // Refreshes the page's fragment only when this tab was last
                                // selected more than 1000 ms ago. The first selection always
                                // refreshes, since the time starts at 0.
                                if (System.currentTimeMillis() - firstScrollTime > 1000) {
                                    val item = mFragments[index]
                                    if (item is TemplateMainFragment) {
                                        item.refreshCurrentPage()
                                    }
                                    if (item is MyWorksFragment) {
                                        item.refreshCurrentFragment()
                                    }
                                }
                                textView.visibility = View.INVISIBLE
                                select.visibility = View.VISIBLE
                                // The selected state of the icon guards the marker animation, so
                                // reselecting an already highlighted tab does not replay it.
                                if (!titleImg.isSelected) {
                                    ViewAnimations.animateSize(
                                        select, false, 350, null, DisplayUtil.dpToPx(2f).toFloat(),
                                        DisplayUtil.dpToPx(40f).toFloat(), DisplayUtil.dpToPx(15f).toFloat()
                                    )
                                    titleImg.isSelected = true
                                }
                                // Opening tab 1 hides its red dot and tells the presenter the
                                // templates were seen.
                                if (index == 1) {
                                    updateRedDot(ivRed, true)
                                }
                                firstScrollTime = System.currentTimeMillis()
                            }

                            override fun onDeselected(index: Int, totalCount: Int) {
                                textView.visibility = View.VISIBLE
                                titleImg.isSelected = false
                                select.visibility = View.GONE
                            }

                            override fun onLeave(
                                index: Int, totalCount: Int,
                                leavePercent: Float, leftToRight: Boolean
                            ) {
                            }

                            override fun onEnter(
                                index: Int, totalCount: Int,
                                enterPercent: Float, leftToRight: Boolean
                            ) {
                            }
                        })
                // Tapping the current tab asks it to refresh; tapping any other tab switches the
                // pager to it.
                commonPagerTitleView.setOnClickListener {
                    if (findViewById<CustomViewPager>(ViewIds.vpContent).currentItem == index) {
                        refreshTab(index)
                    } else {
                        findViewById<CustomViewPager>(ViewIds.vpContent).currentItem = index
                    }
                }

                return commonPagerTitleView
            }

            // Returning null means no sliding indicator line is drawn.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }

        })
        findViewById<MagicIndicator>(ViewIds.magicIndicator).setNavigator(navigator)
        // Binds pager scrolling and page changes to the navigator, which calls onSelected and
        // onDeselected on the title views.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(ViewIds.magicIndicator),
            findViewById<CustomViewPager>(ViewIds.vpContent)
        )
    }

    //如果有刷新当前tab的任务则执行
    private fun refreshTab(index: Int) {
        // Only the template page has a refresh action.
        if (index == 1) {
            templateFragment?.reloadCurrentPage()
        }
    }

    fun updateRedDot(ivRed: AppCompatImageView, isRead: Boolean) {
        // isRead true hides the dot and marks templates read. Otherwise the dot shows only when
        // the presenter reports unread templates, and a null presenter counts as none.
        if (isRead) {
            ivRed.visibility = View.GONE
            getPresenter()?.markTemplateRead()
        } else if (getPresenter()?.hasUnreadTemplate() == true) {
            ivRed.visibility = View.VISIBLE
        } else {
            ivRed.visibility = View.GONE
        }
    }

    /**
     * 初始化Tab内容
     */
    fun initContent() {
        // The banner stays hidden until showBanners supplies entries.
        findViewById<LinearLayout>(ViewIds.ll_Banner).visibility = View.GONE
        updateBenefitEntrance(View.VISIBLE)

        // Tabs are built before the fragments exist; the title listeners only read mFragments when
        // a selection happens.
        initTabs()

        createWorksFragment = CreateWorksFFragment()
        templateFragment = TemplateMainFragment()
        itemEditFragment = ItemEditFragment()
        mFragments.clear()
        // The add order sets the page positions that every index check in this class depends on.
        mFragments.add(createWorksFragment!!)
        mFragments.add(templateFragment!!)
        mFragments.add(itemEditFragment!!)
        val adapter = MainPagerAdapter(
            supportFragmentManager,
            mFragments
        )
        // A limit equal to the page count keeps all three fragments alive, so the fragment fields
        // stay attached while tabs switch.
        findViewById<CustomViewPager>(ViewIds.vpContent).offscreenPageLimit = mFragments.size
        findViewById<CustomViewPager>(ViewIds.vpContent).adapter = adapter
        findViewById<CustomViewPager>(ViewIds.vpContent).setScanScroll(false)
        // defaultTab still holds its initial value here, because initCurrentSelect runs after this
        // in onCreate.
        findViewById<CustomViewPager>(ViewIds.vpContent).currentItem = defaultTab
        initListeners()
    }

    /**
     * viewpager监听
     */
    fun initListeners() {
        // A no-op listener makes the delete bar clickable, so taps on it are consumed and do not
        // reach the views beneath it.
        findViewById<RelativeLayout>(ViewIds.llDelWork).setOnClickListener(NoopClickListener.instance)
        findViewById<CustomViewPager>(ViewIds.vpContent).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Page 1 also checks for a recommended template to show; the reports for pages 2
                // and 3 carry no flag argument.
                when (position) {
                    1 -> {
                        AgentEvent.report("template_icon", true)
                        checkRecommendTemplate()
                    }
                    2 -> AgentEvent.report("tools")
                    3 -> AgentEvent.report("mine")
                }

                // The banner shows only on page 0 and only when banners were loaded; every other
                // page hides it.
                if (position == 0 && mBanner != null) {
                    if (mBanner?.size!! > 0) {
                        findViewById<LinearLayout>(ViewIds.ll_Banner).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.ll_Banner).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(ViewIds.ll_Banner).visibility = View.GONE
                }

                // The benefit entrance is offered on pages 0 and 1 only.
                updateBenefitEntrance(if (position == 0 || position == 1) View.VISIBLE else View.GONE)

                if (position == 0) {
                    AgentEvent.report("homegift")
                    AgentEvent.report("gift")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Tapping the benefit animation reports the tap and opens BenefitActivity.
        findViewById<LottieAnimationView>(ViewIds.benefitEntranceView).setOnClickListener {
            AgentEvent.report("homegift")
            BenefitActivity.start(this)
        }
    }

    /**
     * 处理深链与订阅引导
     */
    private fun showStartupGuide() {
        //deeplink优先处理
        val deeplinkString = intent.getStringExtra("key_deeplink")
        // A valid deep link wins over the subscription flow, but only for a special account: the
        // template detail opens at the position parsed from bean.params. A parse failure is
        // swallowed and the flow falls through.
        if (!TextUtils.isEmpty(deeplinkString)) {
            try {
                val bean = Gson().fromJson<DeepLinkBean>(deeplinkString, object : TypeToken<DeepLinkBean>() {
                }.type)
                if (bean != null && CoreService.getInstance().accountModule.isSpecialAccount()) {
                    TemplateDetailActivity.startByPosition(this, SafeParser.toInt(bean.params))
                    return
                }
            } catch (e: Exception) {
            }
        }
        // Guide page 2 and the subscription popup are exclusive. Either is delayed 600 ms and
        // re-checks the lifecycle and VIP state, since a purchase or exit can happen meanwhile.
        if (ConfigService.getInstance().toolsModule.shouldShowGuidePage(2)) {
            this.window.decorView.postDelayed({
                if (!isDestroyed && !isFinishing && !CoreService.getInstance().accountModule.hasVipPrivilege()) {
                    PayNavigator.openWelraRel(this)
                }
            }, 600)
        } else {
            // The subscription popup needs the remote switch on and a user without VIP privilege.
            if (!ConfigService.getInstance().toolsModule.shouldShowSubscriptionPopup()) {
                return
            }
            if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
                return
            }
            this.window.decorView.postDelayed({
                if (!isDestroyed && !isFinishing && !CoreService.getInstance().accountModule.hasVipPrivilege()) {
                    AgentEvent.report("user_subscription")
                    AgentEvent.report("subscription")
                    PayNavigator.openSubscriptionVipWithCount(this, 2)
                }
            }, 600)
        }
    }

    override fun showTemplates(data: RecommendTemplateEntities) {
        // All cover images are preloaded, whether or not any dialog is shown.
        data.list.forEach {
            ImageLoader2.preload(this, it.coverUrl, 0)
        }
        var entity: RecommendTemplateEntities.Entities? = null
        // On the template page the first entity with showPosition 1 is used; elsewhere the first
        // with showPosition 0. Each slot stores the id it last showed under its own key.
        if (findViewById<CustomViewPager>(ViewIds.vpContent).currentItem == 1) {
            val homeId = ConfigMng.getInstance().getInt("key_recommend_template_home_show_id", -1)
            for (item in data.list) {
                if (item.showPosition == 1) {
                    entity = item
                    break
                }
            }
            entity?.let {
                // A new id is stored, then shown. A repeat id falls back to onRetry; for example,
                // a stored 42 with the first match also 42 offers the notification prompt instead.
                // No match does nothing.
                if (it.id != homeId) {
                    ConfigMng.getInstance().putInt("key_recommend_template_home_show_id", it.id)
                    ConfigMng.getInstance().commit()
                    showRecommendTemplate(it)
                } else {
                    onRetry()
                }
            }
        } else {
            val allId = ConfigMng.getInstance().getInt("key_recommend_template_all_show_id", -1)
            for (item in data.list) {
                if (item.showPosition == 0) {
                    entity = item
                    break
                }
            }
            entity?.let {
                if (it.id != allId) {
                    ConfigMng.getInstance().putInt("key_recommend_template_all_show_id", it.id)
                    ConfigMng.getInstance().commit()
                    showRecommendTemplate(it)
                } else {
                    onRetry()
                }
            }
        }
    }

    /**
     * 展示模板弹窗
     */
    fun showRecommendTemplate(entities: RecommendTemplateEntities.Entities) {
        // The dialog is kept in recommendDialog so the lifecycle methods can pause and resume its
        // video.
        AgentEvent.report("template_display")
        recommendDialog = RecommendTemplateDialog.show(this@MainActivity, entities)
    }

    override fun onRetry() {
        // The notification prompt appears at most once: the flag is cleared before the dialog is
        // built, so even a negative answer ends it. Confirming opens the system settings.
        if (!NotificationPermission.isEnabled(this)
            && ConfigMng.getInstance().getBoolean("key_show_notification_enable_tips", true)
        ) {
            ConfigMng.getInstance().putBoolean("key_show_notification_enable_tips", false)
            ConfigMng.getInstance().apply()
            Dialogs.createConfirmDialog(
                this, com.cylerix.R.string.push_txt_notice, 0, com.cylerix.R.string.push_txt_ok,
                com.cylerix.R.string.push_txt_no, DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    NotificationPermission.openSettings(this@MainActivity)
                }, null
            ).show()
        }
    }

    override fun onTemplateOpened() {
        // Rebuilding the title views re-evaluates the tab 1 red dot.
        navigator?.notifyDataSetChanged()
    }

    override fun setSelected(selected: Boolean) {
        // Any selection change enters delete mode, whatever the argument.
        onHideBottomTab()
    }

    override fun setVisible(visible: Boolean) {
        // Both supertypes provide setVisible, so each implementation is called explicitly.
        super<BaseActionBarActivity>.setVisible(visible)
        super<VisibilityToggle>.setVisible(visible)
    }

    /**
     * Visibility is read from the bottom bar's enabled state, which onHideBottomTab and
     * onShowBottomTab toggle.
     */
    override fun isVisible(): Boolean = findViewById<RelativeLayout>(ViewIds.viewBottom).isEnabled

    override fun onExitSelectMode(exit: Boolean) {
        onShowBottomTab()
    }

    override fun onPageRefresh() {
        super.onPageRefresh()
        // The item-edit page reloads its data after the base refresh.
        itemEditFragment?.initData()
    }

    override fun onReturnToPage(changed: Boolean) {
        super.onReturnToPage(changed)
        // isCreated is set outside this class and reset by showScoreDialog, so the dialog is
        // offered once for each return that follows an edit session.
        if (EditActivity.isCreated) {
            showScoreDialog(true)
        }
        createWorksFragment?.reloadMenuItems()
    }

    override fun onCancel() {
        updateBenefitEntrance(View.VISIBLE)
    }

    override fun onError() {
        createWorksFragment?.setRedDotVisible(false)
    }

    override fun isBenefitEnabled(): Boolean {
        if (getPresenter() == null) {
            return false
        }
        return getPresenter()!!.isBenefitEnabled()
    }

    // The presenter's view callback after the tutorials load: the works layout shows them.
    override fun loadBanners() = refreshWorksLayout()

    override fun refreshWorksLayout() {
        // Returns until initContent has created the fragment. The refresh is posted through the
        // bottom bar so it runs after pending layout work.
        createWorksFragment ?: return
        findViewById<RelativeLayout>(ViewIds.viewBottom).post {
            createWorksFragment?.refreshView()
        }
    }

    override fun onStop3() {
        navigator?.notifyDataSetChanged()
    }

    override fun showItem(versionName: String, force: Boolean, message: String, url: String, extra: String?) {
        // Marks the create page with a red dot before showing the update dialog.
        createWorksFragment?.setRedDotVisible(true)
        // A null extra is passed on as an empty string.
        UpdateDialog.show(this, force, message!!, versionName!!, url!!, extra ?: "")
    }

    fun onHideBottomTab() {
        UiLogger.logLink("onHideBottomTab")
        // The enabled flag makes the call idempotent. Entering delete mode resets the select-all
        // box, disables delete until drafts are chosen, and shows the delete bar.
        if (!findViewById<RelativeLayout>(ViewIds.viewBottom).isEnabled) {
            return
        }
        findViewById<RelativeLayout>(ViewIds.viewBottom).isEnabled = false
        findViewById<CommonB11_1>(ViewIds.ivCheck).isSelected = false
        findViewById<TextView>(ViewIds.btnDel).isEnabled = false
        findViewById<RelativeLayout>(ViewIds.llDelWork).visibility = View.VISIBLE
    }

    fun onShowBottomTab() {
        UiLogger.logLink("onShowBottomTab")
        // Mirrors onHideBottomTab: re-enables the bottom bar and hides the delete bar, doing
        // nothing if already shown.
        if (findViewById<RelativeLayout>(ViewIds.viewBottom).isEnabled) {
            return
        }
        findViewById<RelativeLayout>(ViewIds.viewBottom).isEnabled = true
        findViewById<RelativeLayout>(ViewIds.llDelWork).visibility = View.GONE
    }

    fun loadOpenAd() {
        AdUtils.getInstance()
            .loadOpenAd(this, ServiceCodes.getQuaternaryCode(), object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(mediationId: Int, category: Int) {
                    super.loadAdSuccess(mediationId, category)
                    if (isDestroyed || isFinishing || !alive) {
                        return
                    }
                    // The open ad is shown over a splash theme with the app name, fixed texts and
                    // the launcher icon.
                    val splashTheme = SplashTheme()
                    splashTheme.background = null
                    splashTheme.title = getString(R.string.igg_app_name_link)
                    splashTheme.content = "Continue To App"
                    splashTheme.loading = "loading..."
                    splashTheme.icon = ContextCompat.getDrawable(
                        this@MainActivity,
                        com.cylerix.R.mipmap.ic_launcher_icon
                    )
                    AdUtils.getInstance()
                        .showOpenAd(this@MainActivity, ServiceCodes.getQuaternaryCode(), "1234", splashTheme)
                }

                override fun loadAdFail(mediationId: Int, category: Int, errorCode: Int) {
                    super.loadAdFail(mediationId, category, errorCode)
                    if (isDestroyed || isFinishing || !alive) {
                        return
                    }
                    // A load failure, an init failure or the ad closing all continue to
                    // showStartupGuide, so the guide waits until the ad flow ends.
                    showStartupGuide()
                }

                override fun initAdFail(mediationId: Int, category: Int, from: Int) {
                    super.initAdFail(mediationId, category, from)
                    if (isDestroyed || isFinishing || !alive) {
                        return
                    }
                    showStartupGuide()
                }

                override fun close(mediationId: Int, category: Int) {
                    super.close(mediationId, category)
                    if (isDestroyed || isFinishing || !alive) {
                        return
                    }
                    showStartupGuide()
                }
            })
    }

    fun initOpenAd() {
        // Users with VIP privilege go straight to the guide. On the first launch without VIP the
        // ad is only preloaded with no listener, the flag is set, and the guide runs at once; on
        // later launches the guide waits for the ad callbacks.
        if (!CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)) {
            if (ConfigMng.getInstance().getBoolean("key_openad_show", false)) {
                loadOpenAd()
            } else {
                AdUtils.getInstance()
                    .loadOpenAd(this, ServiceCodes.getQuaternaryCode(), null)
                ConfigMng.getInstance().putBoolean("key_openad_show", true)
                ConfigMng.getInstance().apply()
                showStartupGuide()
            }
        } else {
            showStartupGuide()
        }
    }

    private fun uploadPendingExports() {
        CoreService.getInstance().worksModule.loadExports().subscribe(object : Consumer<List<ExportWorksInfo>> {
            override fun accept(list: List<ExportWorksInfo>) {
                // All pending exports join the upload manager's work list, but an upload is
                // started for the first entry only; an empty list does nothing.
                if (list.isNotEmpty()) {
                    val works = WorkListUploadManager.getOrCreate()?.works
                    works?.addAll(list)
                    val exportWorksInfo = list[0]
                    WorkListUploadManager.getOrCreate()
                        ?.upload(this@MainActivity, exportWorksInfo.localPath, exportWorksInfo.number, null)
                }
            }
        })
    }

    /**
     * 显示Banner
     */
    override fun showBanners(list: ArrayList<BannerEntities.Entities>?) {
        // Returns for a destroyed activity, a missing banner pager, or a null or empty list; the
        // rest runs on the UI thread.
        if (isDestroyed)
            return
        if (findViewById<CustomViewPager>(ViewIds.vpBanner) == null)
            return
        if (list == null || list.size == 0)
            return
        runOnUiThread {
            this.mBanner = list
            val lp = findViewById<LinearLayout>(ViewIds.ll_Banner).layoutParams as RelativeLayout.LayoutParams
            // Height follows a 340:129 image ratio on the screen width minus 20 dp, plus 30 dp.
            // For example, 1080 px at 3x: (1080 - 60) * 129 / 340 = 387, plus 90 gives 477 px.
            lp.height = (((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20f)) * 129 / 340.0).toInt()) + DisplayUtil.dpToPx(30f)
            findViewById<LinearLayout>(ViewIds.ll_Banner).layoutParams = lp
            findViewById<LinearLayout>(ViewIds.ll_Banner).requestLayout()
            // With the tip overlay gone and page 0 showing, the banner appears now; otherwise
            // showBannerPending lets dispatchTouchEvent show it after the next touch.
            if (tipView == null) {
                if (findViewById<CustomViewPager>(ViewIds.vpContent).currentItem == 0 && mBanner!!.size > 0) {
                    findViewById<LinearLayout>(ViewIds.ll_Banner).visibility = View.VISIBLE
                } else {
                    showBannerPending = true
                }
            } else {
                showBannerPending = true
            }
            // size keeps the count from before padding; the indicator and the position mapping
            // below use it.
            val size = mBanner?.size!!
            // The adapter, close button, click handling and indicator are set up only on the first
            // call with banners.
            if (bannerAdapter == null) {
                // The range 2..2 matches exactly two banners. [A, B] becomes [B, A, B] after the
                // first add and [B, A, B, A] after the second, giving the pager pages to loop
                // through.
                if (size in 2..2) {
                    mBanner?.add(0, mBanner!![size - 1])
                    mBanner?.add(mBanner!![1])
                }
                bannerCount = mBanner?.size!!
                findViewById<AppCompatImageView>(ViewIds.ivBannerClose).setOnClickListener {
                    if (mBanner == null) {
                        return@setOnClickListener
                    }
                    // Closing appends every current banner id to the JSON list stored under
                    // key_show_banner_id_list, treating a null or empty parsed list as a new one.
                    // It then stops autoplay and empties mBanner.
                    val idList: ArrayList<Int>? = Gson()
                        .fromJson(ConfigMng.getInstance().getString("key_show_banner_id_list", ""), object :
                            TypeToken<ArrayList<Int>>() {}.type)
                    val finalList = if (idList == null || idList.isEmpty()) ArrayList<Int>() else idList
                    mBanner!!.forEach { finalList.add(it.id) }
                    ConfigMng.getInstance().putString("key_show_banner_id_list", Gson()
                            .toJson(finalList))
                    ConfigMng.getInstance().commit()
                    showBannerPending = false
                    findViewById<LinearLayout>(ViewIds.ll_Banner).visibility = View.GONE
                    handler.removeCallbacks(bannerRunnable)
                    mBanner!!.clear()
                }
                bannerAdapter = HomeBannerAdapter(this, mBanner!!, object : HomeBannerAdapter.HomeBannerClickListener {
                    override fun onBannerClick(position: Int) {
                        if (mBanner == null) return
                        if (mBanner?.size == 0) {
                            return
                        }
                        val entities = mBanner?.get(position)
                        AgentEvent.report("publicity_click")
                        PublicityUseEvent.onEvent(entities?.id!!.toString())
                        val jumpPage = entities?.jumpPage
                        // jumpType 0 opens the entry's URL in an outside viewer as a new task.
                        // jumpType 1 routes by jumpPage: 1 opens the subscription page, 2 switches
                        // to the template tab, and 3 opens the template detail when jumpUrl is
                        // empty or the web page otherwise.
                        when (entities?.jumpType) {
                            0 -> {
                                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(entities?.url))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                            1 -> {
                                when (jumpPage) {
                                    1 -> {
                                        AgentEvent.report("subscription")
                                        PayNavigator.openSubscriptionVipWithCount(this@MainActivity, 33)
                                    }
                                    2 -> {
                                        findViewById<CustomViewPager>(ViewIds.vpContent).currentItem = 1
                                    }
                                    3 -> {
                                        if (entities?.templateInfo?.jumpUrl?.isEmpty() == true) {
                                            TemplateDetailActivity.startWithEntities(this@MainActivity, entities!!.templateInfo)
                                            return
                                        }
                                        BrowseWebActivity.startWithUrl(this@MainActivity, entities?.templateInfo?.jumpUrl)
                                    }
                                }
                            }
                        }
                    }
                })
                // With one banner, swiping is turned off and the indicator hidden. Otherwise the
                // indicator gets the unpadded count, so two banners show two dots.
                if (mBanner?.size!! <= 1) {
                    findViewById<CustomViewPager>(ViewIds.vpBanner).setScanScroll(false)
                    findViewById<PagerIndicator>(ViewIds.vpMagicIndicator).visibility = View.GONE
                } else {
                    findViewById<PagerIndicator>(ViewIds.vpMagicIndicator).visibility = View.VISIBLE
                    findViewById<PagerIndicator>(ViewIds.vpMagicIndicator).setCount(size)
                    findViewById<PagerIndicator>(ViewIds.vpMagicIndicator).setIndicator(0)
                }
            }
            findViewById<CustomViewPager>(ViewIds.vpBanner).adapter = bannerAdapter
            findViewById<CustomViewPager>(ViewIds.vpBanner).currentItem = 0
            findViewById<PagerIndicator>(ViewIds.vpMagicIndicator).setIndicator(0)
            findViewById<CustomViewPager>(ViewIds.vpBanner).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                /**
                 * This method will be invoked when the current page is scrolled, either as part
                 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
                 *
                 * @param position             Position index of the first page currently being displayed.
                 * Page position+1 will be visible if positionOffset is nonzero.
                 * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
                 * @param positionOffsetPixels Value in pixels indicating the offset from position.
                 */
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                /**
                 * This method will be invoked when a new page becomes selected. Animation is not
                 * necessarily complete.
                 *
                 * @param position Position index of the new selected page.
                 */
                override fun onPageSelected(position: Int) {
                    if (mBanner?.size!! > 1) {
                        // The position is mapped back to the unpadded count: with two banners
                        // padded to four, positions 0 to 3 give dots 0, 1, 0, 1. Each selection
                        // cancels the pending step and schedules the next one 3 s later.
                        findViewById<PagerIndicator>(ViewIds.vpMagicIndicator).setIndicator(position % size)
                        handler.removeCallbacks(bannerRunnable)
                        handler.postDelayed(bannerRunnable, 3000)
                    }
                }

                /**
                 * Called when the scroll state changes. Useful for discovering when the user
                 * begins dragging, when a fake drag is started, when the pager is automatically
                 * settling to the current page, or when it is fully stopped/idle.
                 *
                 * @param state The new scroll state.
                 * @see ViewPager.SCROLL_STATE_IDLE
                 *
                 * @see ViewPager.SCROLL_STATE_DRAGGING
                 *
                 * @see ViewPager.SCROLL_STATE_SETTLING
                 */
                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            // Starts autoplay; later steps are re-posted by onPageSelected after each page change.
            if (mBanner?.size!! > 1) {
                handler.postDelayed(bannerRunnable, 3000)
            }
        }
    }

    /**
     * The argument is a View visibility constant applied only while the presenter reports the
     * benefit enabled; disabled means GONE, and a null presenter leaves the view as it is.
     */
    private fun updateBenefitEntrance(taskResult: Int) {
        val presenter = getPresenter()

        if (presenter != null) {
            if (presenter.isBenefitEnabled()) {
                findViewById<LottieAnimationView>(ViewIds.benefitEntranceView).visibility = taskResult

            } else {
                findViewById<LottieAnimationView>(ViewIds.benefitEntranceView).visibility = View.GONE
            }
        }
    }

    /**
     * Switches to the template page, then after 400 ms asks the template fragment to show
     * templateId; -1 skips the second step.
     */
    private class TabSwitchTask(val activity: MainActivity, val templateId: Int) : Runnable {
        override fun run() {
            activity.findViewById<CustomViewPager>(ViewIds.vpContent).currentItem = 1
            if (templateId != -1) {
                activity.findViewById<CustomViewPager>(ViewIds.vpContent).postDelayed(TemplateScrollTask(activity, this), 400)
            }
        }

        class TemplateScrollTask(val activity: MainActivity, val task: TabSwitchTask) : Runnable {
            override fun run() {
                val templateMainFragment = activity.templateFragment
                templateMainFragment?.updateCurrentPage(task.templateId, false)
            }

        }
    }

    /**
     * One shared listener that consumes clicks and does nothing.
     */
    private class NoopClickListener : View.OnClickListener {
        override fun onClick(v: View) {}

        companion object {
            val instance = NoopClickListener()
        }
    }

    /**
     * 处理推送跳转
     */
    private fun handlePush(bundle: Bundle?) {
        // The push type defaults to 0 and the timestamp to null when the extras are missing.
        if (bundle == null) return

        val serverPushType = SafeParser.toInt(bundle.getString("server_push_type", "0"))
        val timestamp = bundle.getString("server_push_timestamp", null)

        if (serverPushType != 0) {//点击推送打点
            val last = lastPushTimestamp
            // The open event is reported only when the stored timestamp does not contain the new
            // one, so the same push seen twice is counted once. Type 30000 also reports the event
            // at once.
            if (last == null || !last.contains(timestamp)) {
                PushOpenEvent.cache(
                    bundle.getString("push_id", null),
                    bundle.getString("push_type", null)
                )
                if (serverPushType == 30000
                ) {
                    PushOpenEvent.onEvent()
                }
                lastPushTimestamp = timestamp
            }
        }

        when (serverPushType) {
            // Types 0, 20001 and 20000 only record the open. Type 500000 opens the web page given
            // in url only for the answer action; nothing else is routed for it.
            0, 20001, 20000 -> {
                return
            }

            500000 -> {
                if ("answer" == bundle.getString("action")) {
                    BrowseWebActivity.startWithUrl(this, bundle.getString("url"))
                }
                return
            }

            else -> {
            }
        }

        val jumpPage = SafeParser.toInt(bundle.getString("jump_page", "-1"))
        // A missing or negative jump_page ends handling. A non-empty jumpUrl wins over the page
        // routes.
        if (jumpPage < 0) return
        val jumpParam1 = SafeParser.toInt(bundle.getString("jump_param1", "-1"))
        val jumpUrl = bundle.getString("jumpUrl", null)

        if (!jumpUrl.isNullOrEmpty()) {
            BrowseWebActivity.startWithUrl(this, jumpUrl)
        } else {
            when (jumpPage) {
                //打开V页
                1 -> PayNavigator.openSubscriptionVipWithCount(this, 2)
                //打开创作Tab
                5 -> {
                    findViewById<CustomViewPager>(ViewIds.vpContent).post { findViewById<CustomViewPager>(ViewIds.vpContent).currentItem = 0 }
                }
                //打开模板项目页
                3 -> {
                    TemplateDetailActivity.startByPosition(this, SafeParser.toInt(jumpParam1))
                }
                //打开模板Tab
                2 -> findViewById<CustomViewPager>(ViewIds.vpContent).post(TabSwitchTask(this, jumpParam1))
            }
        }
    }

    /**
     * 处理WebView调用App内指定界面, 通过本地路由处理
     */
    private fun handleLocalRouter(bundle: Bundle?) {
        if (bundle == null) return
        val type = bundle.getInt("local_router_type", -1)
        // A missing type reads as -1 and ends handling, and so does a true result from
        // AppNavigator.isAvailable.
        if (type < 0) return
        if (AppNavigator.isAvailable(this, type)) return
        bundle.getInt("local_router_from_source")
    }

    /**
     * Set when banners arrive while the tip overlay shows or another page is current;
     * dispatchTouchEvent uses it and the close button clears it.
     */
    private var showBannerPending: Boolean = false   //Banner是否待展示

    /**
     * 切换到下一张Banner
     */
    private fun showNextBanner() {
        // Run by the handler, so it checks the lifecycle and the pager first. With one banner or
        // none it stops; otherwise it smooth-scrolls one page ahead.
        if (!isDestroyed && !isFinishing && findViewById<CustomViewPager>(ViewIds.vpBanner) != null) {
            if (mBanner != null && mBanner?.size!! <= 1) {
                return
            }
            findViewById<CustomViewPager>(ViewIds.vpBanner)?.setCurrentItem(findViewById<CustomViewPager>(ViewIds.vpBanner).currentItem + 1, true)
        }
    }

    /**
     * Returns the fragment instances built in initContent, so the activity's fragment fields refer
     * to the same objects the pager shows.
     */
    class MainPagerAdapter(fm: FragmentManager, data: List<Fragment>) :
        FragmentPagerAdapter(fm) {
        val fragments: List<Fragment> = data
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        try {
            // The create page sees every touch first. The first touch anywhere removes the tip
            // overlay and, if a banner was deferred, shows it on the next post; exceptions are
            // logged so the touch still reaches super.
            createWorksFragment?.dispatchTouchEvent(ev)
            if (tipView != null) {
                (window.decorView as FrameLayout).removeView(tipView)
                tipView = null
                if (showBannerPending && mBanner != null && mBanner?.size!! > 0) {
                    findViewById<AppCompatImageView>(ViewIds.ivBannerIcon).post {
                        findViewById<LinearLayout>(ViewIds.ll_Banner).visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchTouchEvent(ev)
    }
    /**
     * Runs when the template page is selected, using the recommendations cached in the template
     * module, and returns when that list is null. It shares the home-slot id key with
     * showTemplates, so a template shown by either path is not shown again; unlike showTemplates,
     * a repeat id does not fall back to onRetry.
     */
    fun checkRecommendTemplate() {
        //模板推荐弹窗
        CoreService.getInstance().templateModule.recommendEntities?.list ?: return
        var entites: RecommendTemplateEntities.Entities? = null
        for (item in CoreService.getInstance().templateModule.recommendEntities.list) {
            if (item.showPosition == 1) {
                entites = item
                break
            }
        }
        entites?.let {
            if (findViewById<CustomViewPager>(ViewIds.vpContent).currentItem == 1) {
                val showId = ConfigMng.getInstance().getInt("key_recommend_template_home_show_id", -1)
                if (it.id != showId) {
                    ConfigMng.getInstance().putInt("key_recommend_template_home_show_id", it.id)
                    ConfigMng.getInstance().commit()
                    showRecommendTemplate(it)
                }
            }
        }
    }

}
