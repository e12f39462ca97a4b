/*
 * Shows template categories as swipeable pages under a tab strip, with an auto-advancing banner
 * carousel above them. The presenter from bindPresenter starts loading in onViewCreated, and again
 * from onResume or a retry button. It reports back through onTypesLoaded and onBannersLoaded.
 * onTypesLoaded adds a hot tab and hands the list to setupPages, which builds one
 * TemplateItemFragment per type. Later requests such as activity results, refreshes and VIP events
 * go to the adapter's primary fragment. A type chosen before the pages exist is kept in
 * pendingTypeId and applied once setupPages runs.
 */
package com.cylerix.videoeditor.ui.main.template

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.base.BasePayFragment
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.template.TemplateModule
import com.cylerix.function.template.model.AETemplateInfo
import app.welrarel.TemplateView2 as ITemplatePresenter
import app.welrarel.impl.TemplatePresenter
import com.cylerix.model.bean.TypeBean
import com.cylerix.videoeditor.ui.main.adapter.HomeBannerAdapter

import app.ads.AdManager
import app.editor.log.DisplayUtil
import app.view.gesture.TouchObserver
import app.share.ViewAnimations
import app.statusbar.StatusBarUtils

import kotlinx.android.synthetic.main.fragment_template.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so subclasses can choose a different category through getTemplateTypeId. The fragment is
 * its own Runnable for the banner timer, and it passes itself to each page through setPreloader.
 */
open class TemplateFragment: BasePayFragment<ITemplatePresenter>(), ITemplatePresenter.TemplateViewCallback, Runnable, TouchObserver {
    private var videoPageAdapter: VideoPageAdapter? = null
    private var typeBeans: List<TypeBean>? = null
    /**
     * Filled in onAttach when the host Context implements TouchObserver, or later by setCallback;
     * onItemTouch and isLongPressEnabled relay to it.
     */
    private var callback: TouchObserver? = null
    /**
     * -1 means no selection is waiting. selectTypeById stores an id here while no pages exist, and
     * setupPages reads it only when it is above 0.
     */
    private var pendingTypeId = -1
    /**
     * Relays the touch with magicIndicator as the target view instead of the view it was given;
     * returns false when no callback is set.
     */
    override fun onItemTouch(position: Int, targetView: View?): Boolean {
        return callback?.onItemTouch(position, magicIndicator) ?: false
    }

    override fun onTypesLoaded(list: List<TypeBean>) {
        // Drops results that arrive after the activity is gone, because the views they would fill
        // no longer exist.
        if (safeActivity == null || safeActivity.isDestroyed) {
            return
        }
        hidePageLoading()
        // A non-empty list gets a hot tab inserted in place at index 0, with id "0" and this
        // fragment's type id. The hot tab is always page 0, and setupPages gets a list one longer
        // than the server sent.
        if (list.isEmpty()) {
            showEmptyView()
        } else {
            (list as MutableList<TypeBean>).add(0, TypeBean("0", getString(R.string.index_txt_hot), getTemplateTypeId()))
            setEmptyViewShow(false)
            setupPages(list)
        }
    }

    override fun onBannersLoaded(list: ArrayList<BannerEntities.Entities>) {
        if (vpTemplateBanner == null || list.isEmpty() || safeActivity == null) {
            return
        }
        safeActivity.runOnUiThread {
            viewTop.let {
                // The banner area spans the screen minus 20dp and keeps a 340:129 ratio. For
                // example, a 1080px screen at density 3 gives viewWidth 1020 and height
                // 1020*129/340 = 387px.
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                val viewWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20f)
                val width = 340
                val height = 129
                layoutParams.height = (viewWidth * height / width.toDouble()).toInt()
                it.layoutParams = layoutParams
                it.requestLayout()
                it.visibility = View.VISIBLE
            }
            val size = list.size
            // Exactly two banners: copy the last one to the front and the second one to the end
            if (size in 2..2) {
                // Tracing [A, B]: add(0, list[1]) gives [B, A, B], then add(list[1]) gives [B, A,
                // B, A]. The local size still holds 2, so the dots and the page-to-dot mapping
                // count the real banners.
                list.add(0, list[size - 1])
                list.add(list[1])
            }
            if (safeActivity == null) {
                vpTemplateBanner.removeCallbacks(this)
                return@runOnUiThread
            }
            val homeBannerAdapter = HomeBannerAdapter(safeActivity, list, object: HomeBannerAdapter.HomeBannerClickListener {override fun onBannerClick(position: Int) {
                val entities=list[position]
                AdManager.handleBannerClick(safeActivity,entities)
            }})
            // A single banner gets no swiping and no dots. Otherwise the dot count is the original
            // size, not the padded length.
            if (list.size <= 1) {
                vpTemplateBanner.setScanScroll(false)
                vpTemplateMagicIndicator.visibility = View.GONE
            } else {
                vpTemplateMagicIndicator.visibility = View.VISIBLE
                vpTemplateMagicIndicator.setCount(size)
            }
            vpTemplateBanner.adapter = homeBannerAdapter
            vpTemplateBanner.currentItem = 0
            // Padded page 0 holds the second banner, so two banners start on dot 1.
            vpTemplateMagicIndicator.setIndicator(if (size == 2) 1 else 0)
            vpTemplateBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    if (list.size > 1) {
                        // Maps a page in the padded list back to a real banner dot. With two
                        // banners padded to four pages, page 0 shows dot 1 and page 3 shows dot 0.
                        vpTemplateMagicIndicator.setIndicator(if (size == 2) (position + 1) % size else position % size)
                        // Clearing and reposting on every page change restarts the 3 s countdown,
                        // so a manual swipe is not followed at once by an automatic one.
                        vpTemplateBanner.removeCallbacks(this@TemplateFragment)
                        vpTemplateBanner.postDelayed(this@TemplateFragment, 3000)
                    }
                }
            })
            // Starts the first automatic step. Each later step is posted by onPageSelected, which
            // fires when run changes the page.
            if (list.size > 1) {
                vpTemplateBanner.removeCallbacks(this)
              vpTemplateBanner.postDelayed(this, 3000)
            }
        }
    }

    override fun bindPresenter(): ITemplatePresenter {
        return TemplatePresenter(this)
    }

    /**
     * Used both as the id of the inserted hot tab and as the category the retry paths ask the
     * presenter to reload.
     */
    open fun getTemplateTypeId(): Int{
        return TemplateModule.TYPE_MEDIA
    }

    /**
     * Null entries get neither a title nor a page. typeBeans still keeps the whole list, which
     * selectTypeById searches by position.
     */
    fun setupPages(types: List<TypeBean?>) {
        val titles: MutableList<String> = ArrayList()
        val fragments: MutableList<Fragment> = ArrayList()
        for (beanType in types) {
            beanType?.let {
                titles.add(it.name)
                val templateItemFragment = TemplateItemFragment.newInstance(it)
                templateItemFragment.setPreloader(this)
                fragments.add(templateItemFragment)
            }
        }
        typeBeans = types as List<TypeBean>
        val tempTitles: Array<String> = titles.toTypedArray()
        videoPageAdapter = VideoPageAdapter(tempTitles,fragments, childFragmentManager,1)
        viewVideoPage.adapter=videoPageAdapter
        // Keeping every category page alive means switching tabs does not recreate a page or lose
        // its scroll and loaded data.
        viewVideoPage.offscreenPageLimit = fragments.size
        val navigator = CommonNavigator(safeActivity)
        // The library scrolls the tab strip so that the selected title sits at this fraction of
        // its width.
        navigator.scrollPivotX = 0.35f
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return types.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = tempTitles[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(safeActivity,com.cylerix.android.videoeditor.R.color.t3)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(safeActivity,com.cylerix.android.videoeditor.R.color.t6)
                simplePagerTitleView.textSize = 13f
                simplePagerTitleView.setPadding(
                    DisplayUtil.dpToPx(18f), 0, DisplayUtil.dpToPx(18f),
                    0
                )
                // A tap switches the pager; ViewPagerHelper.bind below makes swipes move the
                // indicator in return.
                simplePagerTitleView.setOnClickListener { viewVideoPage.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val linePagerIndicator = WrapPagerIndicator(context)
                linePagerIndicator.fillColor =  ContextCompat.getColor(safeActivity,com.cylerix.android.videoeditor.R.color.c11)
                linePagerIndicator.horizontalPadding = DisplayUtil.dpToPx(12f)
                linePagerIndicator.verticalPadding = DisplayUtil.dpToPx(3f)
                return linePagerIndicator
            }
        }
        magicIndicator.navigator = navigator
        ViewPagerHelper.bind(magicIndicator, viewVideoPage)
        viewVideoPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Coming back to page 0, the hot tab, asks its cached fragment to schedule an ad
                // load again.
                if (position==0){
                    (videoPageAdapter!!.getCachedFragment(position) as TemplateItemFragment).scheduleAdLoad()
                }
            }

        })
        // The 500 ms delay lets the new pages settle. Passing delayedCall = true stops a second
        // failed attempt from storing the id again.
        if (pendingTypeId > 0) {
            viewVideoPage.postDelayed({ selectTypeById(pendingTypeId, true) }, 500)
        }
    }

    /**
     * Sizes the toolbar margin and the top views to the status bar height, then hides the toolbar
     * and viewTop. onBannersLoaded shows viewTop again, with a height worked out from the banner
     * ratio.
     */
    fun adjustTopBar(root: View) {
        val toolbarLp = viewToolbar.layoutParams as ViewGroup.MarginLayoutParams
        toolbarLp.topMargin = StatusBarUtils.getStatusBarHeight(safeActivity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivTop.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(safeActivity)
        }
        viewToolbar.visibility = View.GONE
        viewTop.visibility = View.GONE
        viewTop.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(safeActivity)
        (viewTop.getParent() as ViewGroup).requestLayout()
    }

    /**
     * Always returns true. The indicator is animated to 40dp only when a callback exists and
     * reports long press as enabled; with no callback, nothing is animated.
     */
    override fun isLongPressEnabled(): Boolean {
        val enabled = callback?.isLongPressEnabled() ?: return true
        if (!enabled) return true
        magicIndicator?.let {
            ViewAnimations.animateSize(
                it, true, 10, null, it.height.toFloat(),
                DisplayUtil.dpToPx(40f).toFloat()
            )
        }
        return true
    }

    /**
     * Hands the result to whichever category page is current; nothing happens before the adapter
     * has a primary fragment.
     */
    fun forwardActivityResult(requestCode: Int, data: Intent?) {
        val fragment = videoPageAdapter?.primaryFragment ?: return
        (fragment as TemplateItemFragment)
            .onReenter(safeActivity, requestCode, data)
    }

    fun refreshCurrentItem() {
        videoPageAdapter?.apply {
            val fragment = primaryFragment ?: return
            (fragment as TemplateItemFragment)
                .postRefreshAds()
        }
    }

    /**
     * Shows the network view with a retry button. A retry hides the empty view, shows loading and
     * asks the presenter to reload this fragment's category.
     */
    override fun onCategoryChanged(layoutType: Int) {
        hidePageLoading()
        showNetworkView()
        showEmptyRefreshBtn(View.OnClickListener {
            setEmptyViewShow(false)
            showPageLoading()
            (supportPresenter as ITemplatePresenter).onLoadStart()
            (supportPresenter as ITemplatePresenter).onError(getTemplateTypeId())
        })
    }

    fun updateCurrentItem() {
        videoPageAdapter?.apply {
            val fragment = primaryFragment ?: return
            (fragment as TemplateItemFragment)
                .scrollToTopAndRefresh()
        }
    }

    fun setCallback(touchObserver: TouchObserver?) {
        callback = touchObserver
    }

    /**
     * Does nothing for -1 or while this fragment is hidden. With more than one page, the id is
     * compared as a string against each type. For example, typeId 5 with ids ["0", "3", "5"]
     * selects page 2. The pending id is cleared whether or not a match was found.
     */
    fun selectTypeById(typeId: Int, delayedCall: Boolean) {
        if (typeId == -1 || isHidden) {
            return
        }
        videoPageAdapter?.apply {
            val pageCount = count
            if (pageCount > 1) {
                typeBeans?.let {
                    var targetIndex = -1
                    var cur = -1
                    for (type in it) {
                        // The loop does not stop at a match, so if ids repeat, the last one wins.
                        cur++
                        if (type.id == typeId.toString()) {
                            targetIndex = cur
                        }
                    }
                    if (targetIndex != -1) {
                        viewVideoPage.currentItem = targetIndex
                    }
                }
                pendingTypeId = -1
                return
            }
        }
        // With no adapter or just one page, the id waits for setupPages. The delayed retry from
        // setupPages does not store it again.
        if (!delayedCall) {
            pendingTypeId = typeId
        }
    }

    override fun onTemplatesLoaded(templateListList: List<AETemplateInfo>) {
    }





    override fun onPageError(typeId: Int) {
    }

    override fun onRefreshed() {
    }


    /**
     * The request and result codes are passed on unchanged to the current category page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = videoPageAdapter?.primaryFragment ?: return
        (fragment as TemplateItemFragment).onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that implement TouchObserver are wired up here without a setCallback call; a later
        // setCallback replaces them.
        if (context is TouchObserver) {
            callback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.cylerix.android.videoeditor.R.layout.fragment_template, null)
    }

    /**
     * The presenter starts loading only after the top bar is sized. The isRegistered check stops a
     * double registration when the view is created again, since unregistering happens only in
     * onDestroy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustTopBar(view)
        (supportPresenter as ITemplatePresenter).onLoadStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering in onDestroy rather than onDestroyView keeps VIP events arriving while the
     * view is recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so the current page can hide its ads directly once the user
     * becomes VIP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        if (event.getAction() == ActionEnum.VIP) {
            if (videoPageAdapter != null) {
                val fragment = videoPageAdapter!!.primaryFragment
                if (fragment != null) {
                    (fragment as TemplateItemFragment).hideAds()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume acts only while no category pages exist. When getNetworkType returns 0 it shows
        // the network view with a retry button, which also calls onLoadStart. Otherwise it shows
        // loading and asks the presenter through onError.
        if (CoreUtils.getNetworkType(context) == 0) {
            if (videoPageAdapter == null || videoPageAdapter!!.count == 0) {
                showNetworkView()
                showEmptyRefreshBtn(View.OnClickListener {
                    setEmptyViewShow(false)
                    showPageLoading()
                    (supportPresenter as ITemplatePresenter).onLoadStart()
                    (supportPresenter as ITemplatePresenter).onError(getTemplateTypeId())
                })
            }
        } else {
            if (videoPageAdapter == null || videoPageAdapter!!.count == 0) {
                setEmptyViewShow(false)
                showPageLoading()
                (supportPresenter as ITemplatePresenter).onError(getTemplateTypeId())
            }
        }
    }

    override fun onTemplatesPaged(
        list: List<AETemplateInfo>, isFirstTimeLoad: Boolean, requestSuccess: Boolean,
        isReplace: ArrayList<AETemplateInfo>, requestedPage: Int
    ) {
    }

    override fun onTemplatesAppended(loadTemplateCacheList: List<AETemplateInfo>) {
    }

    // Moves the banner on by one page; reposted every 3 s while more than one banner is shown
    override fun run() {
        // Stops the carousel once the activity is destroyed or the banner view is no longer bound.
        // run itself does not repost.
        if (null == safeActivity || safeActivity.isDestroyed || vpTemplateBanner == null) {
            return
        }
        if (vpTemplateBanner != null) {
            vpTemplateBanner.setCurrentItem(vpTemplateBanner.getCurrentItem() + 1, true)
        }
    }
}
