/*
 * Shows the user's collected web music in a RecyclerView, filled by a WebMusicPresenter that calls
 * back into onGetMusicList and onRefreshItem. The fragment owns one backing list, mWebMusicInfos,
 * which the MusicChoiceAdapter renders, and results either replace or extend that list. Adapter
 * callbacks send collect and download actions to the presenter, and read mIsInFront, which is set
 * in onResume and cleared in onPause. MusicChangeNotifi events arrive on the main thread only
 * while the view exists, and they drive adapter resets, downloads, deletions and progress updates.
 * Each onResume asks the presenter for page results again.
 */
package com.dordavia.edit.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.adapter.MusicChoiceAdapter
import com.cylerix.music.model.MusicChangeNotifi
import app.music.view.MusicListView
import app.music.scan.WebMusicPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 音乐收藏
 */
class MusicCollectFragment : BaseFragment<MusicListView>(), MusicListView.MusicListCallback {

    /**
     * Backing list shared with the adapter, which is built on this same instance, so it is changed
     * in place and then followed by notify calls.
     */
    private var mWebMusicInfos: ArrayList<WebMusicInfo>? = null
    /**
     * True between onResume and onPause; the adapter reads it through getIsFront, and it also
     * gates type 13 events.
     */
    private var mIsInFront = false
    private var mMusicAdapter: MusicChoiceAdapter? = null
    private var mCallback: ICallback? = null

    /**
     * Lets the adapter start its next download; the EventBus handler also reaches it on type 9.
     */
    fun onDownMusic() {
        mMusicAdapter?.downloadNext()
    }

    /**
     * Bridges adapter item actions to the presenter; of these, only collect and add-download
     * forward anything.
     */
    private val adapterCallback = object : MusicChoiceAdapter.AdapterCallback {
        override fun onLongClickItem(info: WebMusicInfo) {
        }

        override fun onSelect(isSelect: Boolean, item: WebMusicInfo) {
        }

        override fun getIsFront(): Boolean {
            return mIsInFront
        }

        // Passes the item's current isCollect flag together with the item to the presenter.
        override fun onCollectItem(item: WebMusicInfo) {
            getSupportPresenter().setItemState(item.isCollect, item)
        }

        override fun onAddDownLoadMusic(item: WebMusicInfo) {
            getSupportPresenter().updateMusicInfo(item)
        }

        fun onExtractUse(info: WebMusicInfo, audioMusicInfo: AudioMusicInfo) {
        }

        fun onClickItem(mInfo: WebMusicInfo) {
        }

        // Lets the adapter check whether the host activity is gone before it touches the UI.
        override fun isActivityFinish(): Boolean {
            return getSafeActivity() == null
        }
    }

    val PARAM_CATEGORYID = "param_categoryid"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only once; a recreated view reuses the cached root.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_music_choice_layout, container, false)
        }
        return mRoot
    }

    /**
     * The base class creates the presenter from this, and getSupportPresenter returns it.
     */
    override fun bindPresenter(): MusicListView {
        return WebMusicPresenter(this)
    }

    private fun initView() {
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh)
        // Pull-to-refresh is off; onGetMusicList only clears the spinner on this layout.
        swipe.isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).layoutManager = LinearLayoutManager(getSafeActivity())
        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).itemAnimator = DefaultItemAnimator()
        // The list is created together with the adapter so that both share one instance.
        mMusicAdapter = if (context != null) {
            mWebMusicInfos = ArrayList()
            MusicChoiceAdapter(R.layout.item_music_choice_child, mWebMusicInfos!!)
        } else {
            null
        }
        mMusicAdapter!!.setAdapterCallback(adapterCallback)
        mMusicAdapter!!.setMusicType(MusicActivity.launcher.collectSourceType())
        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).adapter = mMusicAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built before EventBus registration, so events delivered afterwards find
        // it set.
        initView()
        EventBus.getDefault().register(this)
    }

    fun setICallback(callback: ICallback) {
        this.mCallback = callback
    }

    override fun onDestroyView() {
        // Pairs with the register in onViewCreated, so events stop when the view is destroyed even
        // though the fragment lives on.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only when the fragment itself is destroyed, because the adapter
        // outlives each view.
        mMusicAdapter!!.stopPlayback()
        mMusicAdapter!!.releasePlayer()
    }

    /**
     * A successful result clears the list and refills it, while an unsuccessful one only appends.
     * For example, success with 3 items leaves exactly those 3 shown, but success with 0 items
     * after earlier data keeps the earlier items.
     */
    override fun onGetMusicList(isLoadSuc: Boolean, musicDatas: ArrayList<WebMusicInfo>) {
        // Results that arrive after the view is gone, while the fragment is hidden or after the
        // activity is destroyed are dropped.
        if (view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh) == null ||
                view?.findViewById<RecyclerView>(R.id.mRvCommonList) == null ||
                isHidden || getSafeActivity() == null ||
                getSafeActivity().isDestroyed) {
            return
        }

        if (isLoadSuc) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
            mMusicAdapter?.resetAll()
        }
        if (null != musicDatas && musicDatas.size > 0) {
            if (isLoadSuc) {
                mWebMusicInfos!!.clear()
                if (musicDatas.size > 0) {
                    setEmptyViewShow(false)
                    requireView().findViewById<RecyclerView>(R.id.mRvCommonList).visibility = View.VISIBLE
                } else {
                    showEmptyViewCst(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                    requireView().findViewById<RecyclerView>(R.id.mRvCommonList).visibility = View.GONE
                }
            }
            mWebMusicInfos?.addAll(musicDatas)
            mMusicAdapter?.notifyDataSetChanged()
        } else {
            // Shows the empty view only when nothing is already listed, so an empty later result
            // leaves a filled list untouched.
            if (null == mWebMusicInfos || (null != mWebMusicInfos && mWebMusicInfos!!.size == 0)) {
                showEmptyViewCst(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                requireView().findViewById<RecyclerView>(R.id.mRvCommonList).visibility = View.GONE
            }
        }
    }

    override fun onRefreshItem(musicInfo: WebMusicInfo) {
        // Finds the item's row so that only that row is redrawn.
        val index = mMusicAdapter?.getItemPosition(musicInfo)
        if (index == null || (!index.equals(-1))) {
            mMusicAdapter?.notifyItemChanged(index!!)
        }
    }

    override fun getMusicCategoryList(musicCategories: List<MusicCategory>?) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * On the current page this clears the selection and reloads through the presenter; otherwise
     * it only redraws the list.
     */
    fun rfAdapter(isCurrentPage: Boolean) {
        if (isCurrentPage) {
            mMusicAdapter?.clearSelected()
            getSupportPresenter().showPageResult(true, -1)
        } else {
            mMusicAdapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Data is requested every time the page becomes visible, so the collection reflects
        // changes made elsewhere.
        getSupportPresenter().showPageResult(true, -1)
        mIsInFront = true
    }

    override fun onPause() {
        super.onPause()
        mMusicAdapter?.pausePlay()
        mIsInFront = false
    }

    /**
     * Dispatches on the event type, and type 13 is handled only while the page is in front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBusSafe: MusicChangeNotifi) {
        if (eventBusSafe.type == 1) {
            mMusicAdapter?.resetAll()
        } else if (eventBusSafe.type == 9) {
            onDownMusic()
        } else if (eventBusSafe.type == 10) {
            mMusicAdapter?.onMusicsDeleted(eventBusSafe.mDelList)
        } else if (eventBusSafe.type == 11) {
            mMusicAdapter?.updateDownloadProgress(eventBusSafe.mMusicId)
        } else if (eventBusSafe.type == 12) {
            mMusicAdapter?.onDownloadComplete(eventBusSafe.mMusicId)
        } else if (eventBusSafe.type == 13 && mIsInFront) {
            mMusicAdapter?.onDownloadFailed(eventBusSafe.mMusicId)
        }
    }

    /**
     * Acts only when an ICallback has been set: it redraws, clears the selection and posts type 7,
     * which this fragment's own handler has no branch for.
     */
    override fun onDelMusic() {
        if (null != mCallback) {
            rfAdapter(false)
            mMusicAdapter?.clearSelected()
            val dataSafe = MusicChangeNotifi()
            dataSafe.type = 7
            EventBus.getDefault().post(dataSafe)
        }
    }

    /**
     * Leaves edit mode and drops any selection.
     */
    fun setRestEditing() {
        mMusicAdapter?.setEditMode(false)
        mMusicAdapter?.clearSelected()
    }

    companion object {
        const val PAGE_COUNT = 6

        @JvmStatic
        fun newInstance(): MusicCollectFragment {
            return MusicCollectFragment()
        }
    }

    interface ICallback {
        fun onEditing(isEditing: Boolean)
    }
}
