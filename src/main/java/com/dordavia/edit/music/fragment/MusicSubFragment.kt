/*
 * Shows a tab strip over a pager of music pages: page 0 lists downloaded music and each later page
 * shows one category. onViewCreated restores the selected index, then initData either builds only
 * the downloaded page when offline or calls the presenter; category lists reach
 * getMusicCategoryList, which builds the pager in initViewPage. Every page shares one callback
 * object to read the downloaded-page flag, report edit mode and trigger refreshes. Page changes
 * stop playback on the page being left, and EventBus events, registered in onViewCreated and
 * unregistered in onDestroy, are passed on to the pages.
 */
package com.dordavia.edit.music.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.model.MusicChangeNotifi

import app.permission.ToastUtil
import app.ui.tabs.OnTabClickListener
import app.ui.tabs.TitleAdapter
import app.music.view.MusicListView
import app.music.scan.WebMusicPresenter
import app.editor.log.DisplayUtil

import kotlinx.android.synthetic.main.fragment_music_sub_layout.view.*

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
 * 音乐分类页：第一页为已下载，其余为各分类
 */
class MusicSubFragment : BaseFragment<MusicListView>(), MusicListView.MusicListCallback {
    /**
     * Bundle key under which onSaveInstanceState stores mSelIndex and onViewCreated reads it back.
     */
    val PARAM_SELINDEX = "param_selindex"

    private val fragments = ArrayList<Fragment>()
    private var pageAdapter: VideoPageAdapter? = null
    private var pagerTitles: Array<String>? = null
    private var commonNavigator: CommonNavigator? = null
    /**
     * -1 means no page has been selected yet; otherwise it is a position in fragments.
     */
    private var mSelIndex = -1//默认选择下标
    /**
     * Set to true the first time page 0 is selected, and no line in this class sets it back; pages
     * read it through callback.getIsSelDownLoadIndex.
     */
    private var mIsSelDownLoadIndex = false
    /**
     * Reassigned for every page created, so after initViewPage it holds the last category page,
     * not the downloaded one.
     */
    private var mSubFragment: MusicSubDataFragment? = null
    private var mIMainCallback: IMainCallback? = null
    /**
     * Keeps the last non-empty category list passed to getMusicCategoryList.
     */
    private var mMusicCategorys: List<MusicCategory> = ArrayList()

    /**
     * A single instance is handed to every page, so all pages report to this fragment through it.
     */
    private val callback = object : MusicSubDataFragment.ICallback {
        override fun getIsSelDownLoadIndex(): Boolean {
            return mIsSelDownLoadIndex
        }

        // Passes the edit state to the host; does nothing if setIMainCallback was never called.
        override fun onEditing(isEditing: Boolean) {
            if (null != mIMainCallback) {
                mIMainCallback?.onEditing(isEditing)
            }
        }

        // Refreshes every page's adapter, passing true only to the downloaded page at index 0. The
        // cast assumes every entry in fragments is a MusicSubDataFragment.
        override fun onRfData() {
            var index = 0
            fragments.forEach {
                val fm = it as MusicSubDataFragment
                if (index == 0) {
                    fm.rfAdapter(true)
                } else {
                    fm.rfAdapter(false)
                }
                index++
            }
        }

    }

    private fun initData() {
        // Network type 0 is the offline case: hide loading, show a toast and build only the
        // downloaded tab.
        showPageLoading()
        //网络未连接，只看下载的音乐
        if (CoreUtils.getNetworkType(activity) == 0) {
            hidePageLoading()
            ToastUtil.showResIdWithOptions(
                    R.string.index_txt_tips18,
                    Toast.LENGTH_LONG,
                    Gravity.CENTER
            )
            initViewPage(emptyList())
            return
        }
        // Online path: the pager is built later, when getMusicCategoryList receives categories.
        supportPresenter.onRefreshComplete()
    }

    private fun initViewPage(musicCategorys: List<MusicCategory>) {
        // Skips the rebuild when the fragment is no longer running, so requireView below is not
        // reached without a view.
        if (!isRunning) return
        fragments.clear()
        // One title per category plus the downloaded tab; for example 3 categories give 4 titles,
        // index 0 downloaded and 1 to 3 the category names.
        pagerTitles = Array(musicCategorys.size + 1) {
            ""
        }
        pagerTitles!![0] = getString(R.string.audio_txt_downloaded)
        //设置第一项为已下载
        mSubFragment = MusicSubDataFragment.newInstance()
        // Only the downloaded page starts in edit mode, and it uses category id 0.
        mSubFragment!!.setIsEditing(true)
        mSubFragment!!.setCategoryId(0)
        mSubFragment!!.setICallback(callback)
        fragments.add(mSubFragment!!)
        var index = 1
        musicCategorys.forEach {
            pagerTitles!![index] = it.categoryName
            mSubFragment = MusicSubDataFragment.newInstance()
            mSubFragment!!.setCategoryId(it.categoryId)
            mSubFragment!!.setICallback(callback)
            fragments.add(mSubFragment!!)
            index++
        }
        commonNavigator = CommonNavigator(context)
        val helper = TitleAdapter(pagerTitles, object : OnTabClickListener {
            override fun onTabClick(position: Int) {
                requireView().viewVideoPage.currentItem = position
            }

        }).setTextSize(14F)
        helper.padding = DisplayUtil.dpToPx(14f)
        // Title views and the indicator are built from pagerTitles, so the tab count always
        // matches the page count.
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return pagerTitles!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val mTitleView = SimplePagerTitleView(context)
                mTitleView.text = pagerTitles!![index]
                mTitleView.normalColor = ContextCompat.getColor(safeActivity, R.color.t2)
                mTitleView.selectedColor = ContextCompat.getColor(safeActivity, R.color.t6)
                mTitleView.textSize = 13F
                mTitleView.setPadding(DisplayUtil.dpToPx(18f), 0, DisplayUtil.dpToPx(18f), 0)
                mTitleView.setOnClickListener { requireView().viewVideoPage.currentItem = index }
                return mTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor = ContextCompat.getColor(safeActivity, R.color.c11)
                indicator.horizontalPadding = DisplayUtil.dpToPx(18f)
                indicator.verticalPadding = DisplayUtil.dpToPx(8f)
                return indicator
            }

        }
        //初始化页面
        pageAdapter = VideoPageAdapter(pagerTitles!!, fragments, childFragmentManager, 1)
        // VideoPageAdapter receives the same titles and fragments list that the navigator and
        // callbacks index into.
        requireView().viewVideoPage.adapter = pageAdapter
        // The limit equals the page count, so every page stays alive and keeps its state while the
        // user swipes.
        requireView().viewVideoPage.offscreenPageLimit = pagerTitles!!.size
        requireView().tabView.navigator = commonNavigator
        requireView().viewVideoPage.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Stops playback on the page being left and, if that was the downloaded page, ends
            // edit mode for both the host and that page. It then stores the new position, and
            // selecting page 0 reloads its data.
            override fun onPageSelected(position: Int) {
                if (mSelIndex != -1 && fragments[mSelIndex] != null) {
                    val fm = fragments[mSelIndex] as MusicSubDataFragment
                    fm.reSetPlay()
                    if (mSelIndex == 0) {
                        //离开已下载页时退出编辑状态
                        mIMainCallback?.onEditing(false)
                        val fmEdit = fragments[mSelIndex] as MusicSubDataFragment
                        fmEdit.setRestEditing()
                    }
                }
                mSelIndex = position
                if (mSelIndex == 0) {
                    mIsSelDownLoadIndex = true
                    val fm = fragments[mSelIndex] as MusicSubDataFragment
                    fm.initData()
                }
            }
        })
        // Binds the tab strip to the pager so the indicator follows scrolling.
        ViewPagerHelper.bind(requireView().tabView, requireView().viewVideoPage)
        // A restored index is reused. Otherwise the first category page is selected; with only the
        // downloaded page, nothing is selected and mSelIndex stays -1.
        if (mSelIndex >= 0) {
            requireView().tabView.onPageSelected(mSelIndex)
            requireView().viewVideoPage.currentItem = mSelIndex
        } else {
            //默认在第二项
            if (fragments.size > 1) {
                requireView().tabView.onPageSelected(1)
                requireView().viewVideoPage.currentItem = 1
            }
        }
    }

    /**************************** overRide ***********************************/
    override fun getMusicCategoryList(musicCategorys: List<MusicCategory>?) {
        // An empty or null category list shows the empty view and leaves the pager as it is.
        hidePageLoading()
        if (musicCategorys != null && musicCategorys.size > 0) {
            setEmptyViewShow(false)
            mMusicCategorys = musicCategorys
            initViewPage(musicCategorys)
        } else {
            showEmptyView()
        }
    }

    companion object {
        /**
         * Shared by all instances of this class and cleared in onDestroy.
         */
        var mDownloading = ArrayList<String>()
    }

    override fun bindPresenter(): MusicListView {
        return WebMusicPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_music_sub_layout, container, false)
        return mRoot
    }

    override fun onDestroy() {
        super.onDestroy()
        //回收播放采集器
        if (mSelIndex >= 0 && fragments.size > mSelIndex && fragments[mSelIndex] != null) {
            // The index bounds check guards the case where the pager was never built, and
            // mSelIndex is then still -1 or past the end of fragments.
            val fm = fragments[mSelIndex] as MusicSubDataFragment
            fm?.reSetPlay()
        }
        mDownloading.clear()
        // Matches the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * These MusicListCallback methods have empty bodies in this class.
     */
    override fun onRefreshItem(info: WebMusicInfo) {
    }

    override fun onGetMusicList(isRefresh: Boolean, list: ArrayList<WebMusicInfo>) {
    }

    override fun onDelMusic() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MusicChangeNotifi) {
        when (event.type) {
            1 -> {
                if (mSelIndex in fragments.indices) {
                    val fm = fragments[mSelIndex] as MusicSubDataFragment
                    fm.reSetPlay()
                }
            }

            9 -> {
                fragments.forEach {
                    val fm = it as MusicSubDataFragment
                    fm.onDownMusic()
                }
            }

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the selected tab so that a recreated fragment reopens on the same page.
        outState.putInt(PARAM_SELINDEX, mSelIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the fragment is recreated, the selected index is restored and the old child
        // fragments are removed, because initViewPage adds new page instances to
        // childFragmentManager.
        if (savedInstanceState != null) {
            mSelIndex = savedInstanceState.getInt(PARAM_SELINDEX)
            val fgAry = childFragmentManager.fragments
            for (fg in fgAry) {
                childFragmentManager.beginTransaction().remove(fg).commit()
            }
        }
        initView()
        initData()
        // The check prevents a second registration if onViewCreated runs again for a new view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The host must set this to receive edit-mode changes. Until it is set, onEditing calls do
     * nothing.
     */
    fun setIMainCallback(iMainCallback: IMainCallback) {
        mIMainCallback = iMainCallback
    }

    private fun initView() {
    }

    /**
     * Implemented by the host to learn when the downloaded page enters or leaves edit mode.
     */
    interface IMainCallback {
        fun onEditing(isEditing: Boolean)
    }

    /**
     * Only acts while the downloaded tab is selected, and it relies on fragments[0] existing at
     * that point.
     */
    fun setRestEditing() {
        if (mSelIndex == 0) {
            val fmEdit = fragments[0] as MusicSubDataFragment
            fmEdit.setRestEditing()
        }
    }
}
