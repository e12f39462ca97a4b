/*
 * Shows a paged list of web music with a header carousel of category pages, loading data through
 * the presenter from bindPresenter, used here as supportPresenter. onViewCreated builds the list
 * and header, requests the first page or shows the network view, then registers for EventBus;
 * onDestroy releases the adapter's player and downloads and unregisters. The presenter reports
 * back through onGetMusicList, getMusicCategoryList and onRefreshItem, which change mWebMusicInfos
 * in place or notify single rows of the adapter that shows it. MusicChangeNotifi events choose
 * refreshes, downloads, deletions and progress updates by their integer type, and mIsInFront, true
 * between onResume and onPause, gates download-failure handling.
 */
package com.dordavia.edit.music.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.adapter.MusicChoiceAdapter
import com.cylerix.music.adapter.MusicHeadPageAdapter
import com.cylerix.music.fragment.MusicItemHeadFragment
import com.cylerix.music.model.MusicChangeNotifi
import com.cylerix.view.widgets.ScaleCircleNavigator
import app.music.view.MusicListView
import app.music.scan.WebMusicPresenter
import app.permission.ToastUtil
import app.media.MusicDownloadManager
import kotlinx.android.synthetic.main.fragment_music_choice_layout.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.min

class MusicChoiceFragment : BaseFragment<MusicListView>(), MusicListView.MusicListCallback {
    private var mMusicAdapter: MusicChoiceAdapter? = null
    /**
     * Category id sent with every showPageResult call and written to the saved state under
     * PARAM_CATEGORYID.
     */
    private var mCategoryId = 0;

    /**
     * Handed to the adapter in initView; onGetMusicList clears and appends to this same list, then
     * notifies the adapter.
     */
    private var mWebMusicInfos: ArrayList<WebMusicInfo>? = null
    /**
     * Set in onResume and cleared in onPause; reported to the adapter through getIsFront.
     */
    private var mIsInFront = false
    /**
     * Set through setICallback; onDelMusic does nothing while it is null.
     */
    private var mCallback: ICallback? = null

    private var mHeadView: View? = null
    val PARAM_CATEGORYID = "param_categoryid"


    private var pageHeadAdapter: MusicHeadPageAdapter? = null
    /**
     * One MusicItemHeadFragment per page of at most PAGE_COUNT categories, filled by
     * getMusicCategoryList.
     */
    private val mHeadFragments = ArrayList<Fragment>()
    private var mViewPager: ViewPager? = null
    private var magicIndicator: MagicIndicator? = null


    companion object {
        @JvmStatic
        fun newInstance(): MusicChoiceFragment {
            return MusicChoiceFragment()
        }
        /**
         * Number of categories shown on each header page.
         */
        const val PAGE_COUNT = 6
    }

    private fun initView() {
        // Pull-to-refresh is turned off, though onGetMusicList still clears the refreshing state
        // on a refresh result.
        mSwipeRefresh.isEnabled =false
        mRvCommonList.layoutManager = LinearLayoutManager(getSafeActivity())
        mRvCommonList.itemAnimator = DefaultItemAnimator()
        // The list and adapter are created only when a context is attached; the !! calls below
        // rely on that, which holds because initView runs from onViewCreated.
        mMusicAdapter = context?.let {
            mWebMusicInfos = ArrayList()
            MusicChoiceAdapter(
                R.layout.item_music_choice_child,
                mWebMusicInfos!!
            )
        }
        mMusicAdapter!!.callback = adapterCallback
        mMusicAdapter!!.setMusicType(MusicActivity.launcher.getMusicType())
        // Inflated without a parent and hidden until getMusicCategoryList receives a non-empty
        // list.
        mHeadView = layoutInflater.inflate(R.layout.layout_music_header, null)
        mViewPager = mHeadView?.findViewById(R.id.viewHeadPager)
        magicIndicator = mHeadView?.findViewById<MagicIndicator>(R.id.magicIndicator)
        mHeadView?.visibility = View.GONE
        //设置头布局文件
        mMusicAdapter?.addHeaderView(mHeadView!!)
        mRvCommonList.adapter = mMusicAdapter
        // Loads the next page when the last fully visible position is the adapter's final
        // position, header row included.
        mRvCommonList.setOnScrollListener(object: RecyclerView.OnScrollListener() {
            var lastPosition: Int? = 0
            var itemCount: Int? = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                lastPosition = manager.findLastCompletelyVisibleItemPosition()
                itemCount = manager.itemCount
                // With one header and 20 rows itemCount is 21, so a last visible position of 20
                // requests another page if getNextPage is positive.
                if (lastPosition!= itemCount && lastPosition == itemCount!!-1) {
                    lastPosition = itemCount
                    if (supportPresenter.getNextPage() >0 ) supportPresenter.showPageResult( false,mCategoryId)
                }
            }
        })
    }

    /**
     * Sends collect and download actions from the rows to the presenter; the other members leave
     * row events unhandled here.
     */
    private val adapterCallback = object : MusicChoiceAdapter.AdapterCallback {
        override fun onCollectItem(info: WebMusicInfo) {
            supportPresenter.setItemState(info.isCollect, info)
        }

        override fun onAddDownLoadMusic(info: WebMusicInfo) {
            supportPresenter.updateMusicInfo(info)
        }

        override fun getIsFront(): Boolean {
            return mIsInFront
        }

        // A null activity is reported as finished, so the adapter can skip UI work.
        override fun isActivityFinish(): Boolean {
            return getSafeActivity() == null
        }

        fun onClickItem(info: WebMusicInfo) {
        }

        override fun onSelect(toBoolean: Boolean, info: WebMusicInfo) {

        }

        override fun onLongClickItem(info: WebMusicInfo) {
        }

        fun onExtractUse(info: WebMusicInfo, audioMusicInfo: AudioMusicInfo) {
        }

    }

    fun initData() {
        // When getNetworkType returns 0, the network view and a toast are shown and no page is
        // requested.
        if (CoreUtils.getNetworkType(activity) == 0) {
            showNetworkView()
            ToastUtil.showResId(R.string.index_txt_error4)
        } else {
            // true marks a refresh, so onGetMusicList replaces the rows instead of appending to
            // them.
            supportPresenter.showPageResult(true, mCategoryId)
            supportPresenter.onRefreshComplete()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The root view is inflated once and reused, yet onViewCreated still runs initView and
        // initData each time it is returned.
        if (mRoot == null) mRoot = inflater.inflate(R.layout.fragment_music_choice_layout, container, false)
        return mRoot
    }

    /**
     * Only with a callback set: redraws the rows, clears the selection and posts a type 7 event, a
     * type that onEventMainThread has no branch for.
     */
    override fun onDelMusic() {
        if (mCallback != null) {
            rfAdapter(false)
            if(mMusicAdapter !=null)
                mMusicAdapter!!.clearSelected()
            val notifi = MusicChangeNotifi()
            notifi.type = 7
            EventBus.getDefault().post(notifi)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Assumes initView has created the adapter; its player and downloads are stopped before
        // the shared download manager is cleared.
        mMusicAdapter!!.releasePlayer()
        mMusicAdapter!!.cancelDownloads()
        MusicDownloadManager.getInstance().clearAll()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 开始下载音乐
     */
    fun onDownMusic() {
        // Starts the adapter's next pending download; nothing happens before the adapter exists.
        mMusicAdapter?.let {
            mMusicAdapter!!.downloadNext()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MusicChangeNotifi) {
        val type = event.type
        if (type == 1) {// 刷新 item
            if (mMusicAdapter != null) {
                mMusicAdapter!!.notifyDataSetChanged()
            }
        } else if (type == 9) {//开始下载音乐
            onDownMusic()
        } else if (type == 10) {
            if (mMusicAdapter != null) {
                mMusicAdapter!!.onMusicsDeleted(event.mDelList)
            }
        } else if (type == 11) {
            if (mMusicAdapter != null) {
                mMusicAdapter!!.updateDownloadProgress(event.mMusicId)
            }
        } else if (type == 12) {// 下载完成
            if (mMusicAdapter != null) {
                mMusicAdapter!!.onDownloadComplete(event.mMusicId)
            }
        } else if (type == 13) {
            if (mIsInFront) {
                if (mMusicAdapter != null) {
                    mMusicAdapter!!.onDownloadFailed(event.mMusicId)
                }
            }
        }
    }


    override fun bindPresenter(): MusicListView {
        return WebMusicPresenter(this)
    }

    /**
     * Prepends a downloaded-music category with id -2, mutating the list passed in, which must be
     * an ArrayList for the cast to succeed.
     */
    override fun getMusicCategoryList(list: List<MusicCategory>?) {
        mHeadView?.visibility = View.VISIBLE
        // 本地音乐
        val musicCategory = MusicCategory()
        musicCategory.categoryId = -2
        musicCategory.categoryName = getString(R.string.audio_txt_downloaded)

        if (!list.isNullOrEmpty()) {
            (list as ArrayList<MusicCategory>).add(0, musicCategory)
        } else {
            mHeadView?.visibility = View.GONE
            return
        }

        // Index of the last header page; for 13 categories plus the added one, (14 - 1) / 6 = 2,
        // giving three pages.
        val fragmentCount = (list.size-1)/ PAGE_COUNT

        for (i in 0..fragmentCount) {
            // Pages cover [i*6, min((i+1)*6, size)), so 14 categories split 0–5, 6–11 and 12–13;
            // each subList is a view over the same list.
            val subList = list.subList(i* PAGE_COUNT, min((i+1)* PAGE_COUNT, list.size))
            val musicItemHeadFragment = MusicItemHeadFragment()
            musicItemHeadFragment.setListener(object : MusicItemHeadFragment.CategoryIntentListener{
                override fun onIntentCategory(category: MusicCategory) {
                    // Choosing a category only redraws the music rows; the list is not reloaded
                    // here.
                    mMusicAdapter?.notifyDataSetChanged()
                }

            })
            musicItemHeadFragment.updateCategories(subList)
            mHeadFragments.add(musicItemHeadFragment)
        }

        // 刷新
        pageHeadAdapter = MusicHeadPageAdapter(mHeadFragments, childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        this.mViewPager?.adapter = pageHeadAdapter
        // Keeps every header page alive, so swiping between pages never recreates them.
        mViewPager?.offscreenPageLimit = mHeadFragments.size

        val circleNavigator = ScaleCircleNavigator(getSafeActivity());
        // One dot per header page, matching the pager's page count.
        circleNavigator.setCircleCount(fragmentCount+1);
        circleNavigator.setNormalCircleColor(Color.GRAY);
        circleNavigator.setSelectedCircleColor(Color.WHITE);
        circleNavigator.setCircleClickListener(object : ScaleCircleNavigator.OnCircleClickListener {
            override fun onClick(index: Int) {
                mViewPager!!.setCurrentItem(index, true)
            }
        })
        magicIndicator!!.navigator = circleNavigator
        // Links the dot indicator to the pager so page swipes and dot clicks stay in step.
        ViewPagerHelper.bind(magicIndicator, mViewPager)

    }


    override fun onGetMusicList(isRefresh: Boolean, musicinfos: ArrayList<WebMusicInfo>) {
        // Drops the result when the views are gone, the fragment is hidden or its activity is
        // missing or destroyed.
        if (view?.findViewById<View?>(R.id.mSwipeRefresh) == null ||view?.findViewById<View?>(R.id.mRvCommonList) == null
            || isHidden || getSafeActivity()==null || getSafeActivity()!!.isDestroyed) return

        // A refresh stops the refreshing indicator and redraws before the rows change.
        if (isRefresh) {
            mSwipeRefresh.isRefreshing = false
            if (mMusicAdapter != null) mMusicAdapter!!.notifyDataSetChanged()
        }

        if (musicinfos != null && musicinfos.size>0) {
            if (isRefresh) {
                mWebMusicInfos!!.clear()
                if (musicinfos.size > 0) {
                    setEmptyViewShow(false)
                    mRvCommonList.visibility = View.VISIBLE
                } else {
                    showEmptyViewCst(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                    mRvCommonList.visibility = View.GONE

                }
            }

            // After a refresh clears the list this replaces the rows; for a later page it appends
            // them.
            mWebMusicInfos?.addAll(musicinfos)
            if (mMusicAdapter != null) mMusicAdapter!!.notifyDataSetChanged()
        } else {
            // An empty result shows the empty view on a refresh or when nothing is loaded yet, so
            // an empty later page keeps the rows already shown.
            if (isRefresh || mWebMusicInfos == null || mWebMusicInfos!!.size==0) {
                mWebMusicInfos?.clear()
                if (mMusicAdapter != null) mMusicAdapter!!.notifyDataSetChanged()
                showEmptyViewCst(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                mRvCommonList.visibility = View.GONE
            }
        }
    }


    /*
     * 停止播放
     */
    override fun onPause() {
        super.onPause()
        // Stops playback when the fragment leaves the foreground.
        if (mMusicAdapter != null) mMusicAdapter!!.pausePlay()
        mIsInFront = false
    }

    override fun onRefreshItem(info: WebMusicInfo) {
        // getItemPosition counts data rows only, so the header count is added: position 3 with one
        // header redraws adapter item 4.
        val position = mMusicAdapter?.getItemPosition(info)
        if (position ==-1) return
        // Skipped while the RecyclerView is computing layout, where notifyItemChanged is not
        // allowed.
        if (!mRvCommonList.isComputingLayout && mMusicAdapter != null) mMusicAdapter!!.notifyItemChanged(
            position!!.plus(mMusicAdapter!!.headerLayoutCount)
        )
    }

    override fun onResume() {
        super.onResume()
        // Hands the adapter's current rows to the presenter's appendMusicList and redraws, only
        // when rows exist and layout is not being computed.
        if (mMusicAdapter != null && mMusicAdapter!!.data != null && mMusicAdapter!!.data!!.isNotEmpty() && !mRvCommonList.isComputingLayout) {
           supportPresenter.appendMusicList(mMusicAdapter?.data as ArrayList<WebMusicInfo>)
            if (mMusicAdapter != null) mMusicAdapter!!.notifyDataSetChanged()
        }
        mIsInFront = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PARAM_CATEGORYID, mCategoryId)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // Checked first because onViewCreated can run again for the same fragment, and registering
        // twice would fail.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /*
     * 刷新 MusicChoiceAdapter
     */
    fun rfAdapter(isRefresh: Boolean) {
        // true clears the selection and reloads the first page of the category; false only redraws
        // the rows.
        if (isRefresh) {
            if (mMusicAdapter != null) mMusicAdapter!!.clearSelected()
            supportPresenter.showPageResult(true, mCategoryId)
        } else if (mMusicAdapter != null) mMusicAdapter!!.notifyDataSetChanged()
    }

    fun setICallback(callback: ICallback) {
        mCallback = callback
    }

    fun setRestEditing() {
        // Leaves edit mode and drops any selected rows.
        if (mMusicAdapter != null) mMusicAdapter!!.setEditMode(false)
        if (mMusicAdapter != null)mMusicAdapter!!.clearSelected()
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda to setICallback.
     */
    fun interface ICallback {
        fun onEditing(isEditing: Boolean)
    }

}
