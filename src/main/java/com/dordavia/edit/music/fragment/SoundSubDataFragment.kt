/*
 * Shows a paged list of sound items in a RecyclerView and lets the user delete them. MusicAdapter
 * draws mWebMusicInfos, and the fragment changes that same list and then redraws. Loads go to the
 * presenter through showSoundPageResult(isRefresh, mCategoryId), and results come back through
 * onGetSoundList, where a refresh replaces the contents and a later page is appended. Deletes are
 * confirmed in a dialog and handed to the presenter, and onDelSound then refreshes the host and
 * posts a change event. The host must call setCategoryId and setICallback before the view is
 * created, because initData and the delete paths read them.
 */
package com.dordavia.edit.music.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.MusicInfo
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.utils.ConfigMng
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.adapter.MusicAdapter
import com.cylerix.music.model.MusicChangeNotifi
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.music.scan.MusicListPresenter
import app.music.view.SoundListView

class SoundSubDataFragment : BaseFragment<SoundListView>(), SoundListView.SoundListCallback {
    /**
     * Only setIsEditing sets this. onGetSoundList reads it to leave multi-select when an editing
     * list comes back empty, and showGuide reads it before showing the tip.
     */
    private var mIsEditing = false
    /**
     * Null until setICallback is called. refShowGuide and onDelSound skip their work without it,
     * but onGetSoundList and showDelMenu use it with !!, so the host must set it first.
     */
    private var mCallback: ICallback? = null
    /**
     * initView creates this list and passes it to the adapter as its backing data, so clearing or
     * appending here changes what is drawn once notifyDataSetChanged runs.
     */
    private var mWebMusicInfos: ArrayList<WebMusicInfo>? = null
    private var mMusicAdapter: MusicAdapter? = null
    /**
     * Bundle key under which mCategoryId survives recreation.
     */
    val PARAM_CATEGORYID = "param_categoryid"
    /**
     * -1 makes initData load nothing. 0 loads even without a network. A positive id needs a
     * network, or the network view is shown instead.
     */
    private var mCategoryId = -1

    /**
     * 选中已下载页时隐藏删除提示
     */
    fun refShowGuide() {
        // The tip is hidden only when it is showing and the host reports the downloaded page as
        // selected. Storing the key means showGuide will not show the tip again.
        if (mCallback != null) {
            val llFrameLayout = requireView().findViewById<FrameLayout>(R.id.llFrameLayout)
            if (llFrameLayout.visibility == View.VISIBLE) {
                if (mCallback!!.getIsSelDownLoadIndex()) {
                    val llFrameLayout = requireView().findViewById<FrameLayout>(R.id.llFrameLayout)
                    llFrameLayout.visibility = View.GONE
                    ConfigMng.getInstance().putBoolean2("key_is_show_del_music_tip", true)
                    ConfigMng.getInstance().apply()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is kept, so a later onCreateView returns the same view with its
        // listeners and list state.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_music_sub_data_layout, container, false)
        }
        return mRoot
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated before initData runs.
        outState.putInt(PARAM_CATEGORYID, mCategoryId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getInt(PARAM_CATEGORYID)
        }
        // Setup runs once per instance. When the cached root is reused, the existing adapter,
        // listeners and data stay as they are.
        if (mMusicAdapter == null) {
            initView()
            initData()
        }
    }

    override fun bindPresenter(): SoundListView {
        return MusicListPresenter(this)
    }

    override fun getSoundCategoryList(list: List<MusicInfo>?) {
    }

    private fun initView() {
        val mSwipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh)
        mSwipeRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // A network type of 0 with a positive category shows the network view. A category of 0
            // or -1 still refreshes without a network.
            if (CoreUtils.getNetworkType(activity) != 0 || mCategoryId <= 0) {
                supportPresenter.showSoundPageResult(true, mCategoryId)
            } else {
                showNetworkView()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).layoutManager = LinearLayoutManager(safeActivity)
        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).itemAnimator = DefaultItemAnimator()
        // The adapter receives the list created here as its backing data.
        mMusicAdapter = if (context != null) {
            mWebMusicInfos = ArrayList()
            MusicAdapter(R.layout.item_music_child, mWebMusicInfos!!)
        } else {
            null
        }
        mMusicAdapter!!.setCallback(adapterCallback)
        // The sound list's type (the adapters' soundeffects_ reports), so a used sound is posted as 6.
        mMusicAdapter!!.musicType = MusicActivity.pageLocal
        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).adapter = mMusicAdapter
        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Kept on the listener, so the values persist between scroll events.
            var lastPosition: Int? = 0
            var itemCount: Int? = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                lastPosition = manager.findLastCompletelyVisibleItemPosition()
                itemCount = manager.itemCount
                // 滑到最后一项时加载下一页
                if (lastPosition != itemCount && lastPosition == itemCount!! - 1) {
                    lastPosition = itemCount
                    if (supportPresenter.getNextPage() > 0) {
                        supportPresenter.showSoundPageResult(false, mCategoryId)
                    }
                }
            }
        })

        // The button stays disabled until a selection makes getMusicList non-empty. Passing null
        // deletes everything getMusicList returns.
        requireView().findViewById<AppCompatImageView>(R.id.ivDel).isEnabled = false
        requireView().findViewById<AppCompatImageView>(R.id.ivDel).setOnClickListener { delMusicInfo(null) }
    }

    private fun delMusicInfo(info: WebMusicInfo?) {
        // The positive button reports the event, closes the dialog and clears the range seekbar.
        // It then deletes the adapter's list when info is null, or a one-item list holding info.
        Dialogs.showWithoutTitle(safeActivity, R.string.index_txt_delete2, R.string.index_btn_confirm, R.string.index_btn_cancel, DialogInterface.OnClickListener { di, _ ->
            AgentEvent.report("soundeffects_downloaded_deletesuccess") //统计
            di.dismiss()
            mMusicAdapter!!.onClearRangeSeekbar()
            if (info == null) {
                if (mMusicAdapter != null) {
                    val list = mMusicAdapter!!.getMusicList()
                    if (list != null) {
                        onDelMusic(list)
                    }
                }
            } else {
                val webMusicInfos = ArrayList<WebMusicInfo>()
                webMusicInfos.add(info)
                onDelMusic(webMusicInfos)
            }
        }, DialogInterface.OnClickListener { di: DialogInterface, _: Int -> di.dismiss() }).show()
    }

    private fun onDelMusic(delList: ArrayList<WebMusicInfo>) {
        // The shown list is emptied and redrawn before delList goes to the presenter's
        // appendSoundList.
        mWebMusicInfos?.clear()
        mMusicAdapter?.notifyDataSetChanged()
        supportPresenter.appendSoundList(delList)
    }

    fun initData() {
        // -1 skips loading. For example, id 5 with network type 0 shows the network view, while id
        // 0 loads in any case.
        if (mCategoryId >= 0) {
            if (CoreUtils.getNetworkType(activity) == 0 && mCategoryId > 0) {
                showNetworkView()
            } else {
                supportPresenter.showSoundPageResult(true, mCategoryId)
            }
        }
    }

    override fun onGetSoundList(isRefresh: Boolean, list: ArrayList<WebMusicInfo>) {
        // Results are ignored while the fragment is hidden or its view is gone. The view?. check
        // runs before any requireView call.
        if (!isHidden && view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh) != null) {
            if (isRefresh) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
            }

            // An empty result while editing ends multi-select, tells the host editing stopped and
            // hides the delete button.
            if (mIsEditing) {
                if (list!!.size <= 0) {
                    mMusicAdapter!!.setMutilpleSelect(false)
                    mCallback!!.onEditing(false)
                    requireView().findViewById<AppCompatImageView>(R.id.ivDel).visibility = View.GONE
                }
            }
            // An empty refresh empties the list first. An empty result then shows the empty view
            // only when nothing is listed; an empty later page leaves the loaded items on screen.
            if (list == null || list.size <= 0) {
                if (isRefresh) {
                    mWebMusicInfos?.clear()
                    mMusicAdapter?.notifyDataSetChanged()
                }
                if (mWebMusicInfos == null || mWebMusicInfos != null && mWebMusicInfos!!.size == 0) {
                    showEmptyViewCst(R.drawable.svg_ve_music, R.string.soundeffect_txt_downloaded1)
                    requireView().findViewById<RecyclerView>(R.id.mRvCommonList).visibility = View.GONE
                }
            } else {
                // A non-empty refresh clears the old items and shows the list. A later page
                // appends to what is loaded.
                if (isRefresh) {
                    mWebMusicInfos!!.clear()
                    if (list.size > 0) {
                        setEmptyViewShow(false)
                        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).visibility = View.VISIBLE
                    } else {
                        showEmptyViewCst(R.drawable.svg_ve_music, R.string.soundeffect_txt_downloaded1)
                        requireView().findViewById<RecyclerView>(R.id.mRvCommonList).visibility = View.GONE
                    }
                }
                if (mWebMusicInfos != null) {
                    mWebMusicInfos!!.addAll(list)
                }
                if (mMusicAdapter != null) {
                    // Playback range state is reset before the redraw, since item positions may
                    // have changed.
                    mMusicAdapter!!.onClearRangeSeekbar()
                }
                if (mMusicAdapter != null) {
                    mMusicAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Receives the adapter's item events. Adding a download goes to the presenter, and any
     * selection change re-checks the delete button.
     */
    private val adapterCallback: MusicAdapter.Callback = object : MusicAdapter.Callback {
        fun onClickItem(info: WebMusicInfo) {}
        override fun onAddDownLoadMusic(info: WebMusicInfo) {
            supportPresenter.updateSoundInfo(info)
        }

        override fun onLongClickItem(info: WebMusicInfo) {
        }

        override fun onSelect(selected: Boolean, info: WebMusicInfo) {
            // Enabled whenever getMusicList is non-empty. For example, selecting one item gives
            // size 1, which enables the button.
            requireView().findViewById<AppCompatImageView>(R.id.ivDel).isEnabled = mMusicAdapter?.getMusicList()!!.size > 0
        }

        override fun onExtractUse(info: WebMusicInfo, source: AudioMusicInfo) {}
    }

    /**
     * Choice 0 deletes this single item after confirmation. Choice 1 toggles multi-select, tells
     * the host editing began and shows the delete button.
     */
    private fun showDelMenu(info: WebMusicInfo) {
        val menuItems =
            arrayOf(resources.getString(R.string.index_btn_delete),
                resources.getString(R.string.index_btn_delete1)
            )
        val adapter = TextListAdapter(context, menuItems)
        Dialogs.showList(context, null, adapter) { _, _, which, _ ->
            when (which) {
                0 -> delMusicInfo(info)
                1 -> {
                    mMusicAdapter!!.toggleMutilpleSelect()
                    mCallback!!.onEditing(true)
                    requireView().findViewById<AppCompatImageView>(R.id.ivDel).visibility = View.VISIBLE
                }
            }
        }.show()
    }

    /**
     * Must run before onViewCreated for initData to use it. A saved instance state value replaces
     * it.
     */
    fun setCategoryId(id: Int) {
        mCategoryId = id
    }

    fun onDownMusic() {
        if (mMusicAdapter != null) {
            // Forwarded only once initView has built the adapter.
            mMusicAdapter!!.startDownloadFirstMusic()
        }
    }

    /**
     * Host contract. refShowGuide asks getIsSelDownLoadIndex, editing changes report through
     * onEditing, and onDelSound calls onRfData.
     */
    interface ICallback {
        fun getIsSelDownLoadIndex(): Boolean
        fun onEditing(isEditing: Boolean)
        fun onRfData()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen may hide the delete tip and calls the adapter's pause.
        refShowGuide()
        if (mMusicAdapter != null) {
            mMusicAdapter!!.pause()
        }
    }

    /**
     * Runs only with a host set. It asks the host to refresh, drops the selection, re-checks the
     * delete button from getMusicList, then posts a MusicChangeNotifi of type 8 on the default
     * EventBus.
     */
    override fun onDelSound() {
        if (mCallback != null) {
            mCallback!!.onRfData()
            if (mMusicAdapter != null) {
                mMusicAdapter!!.clearSelect()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivDel).isEnabled = mMusicAdapter?.getMusicList()!!.size > 0
            val event = MusicChangeNotifi()
            event.type = 8
            org.greenrobot.eventbus.EventBus.getDefault().post(event)
        }
    }

    /**
     * Clears the adapter's playback range without reloading.
     */
    fun reSetPlay() {
        if (mMusicAdapter != null) {
            mMusicAdapter!!.onClearRangeSeekbar()
        }
    }

    /**
     * true clears the selection and reloads from the first page of mCategoryId. false only redraws
     * the current items.
     */
    fun rfAdapter(isResetListData: Boolean) {
        if (isResetListData) {
            if (mMusicAdapter != null) {
                mMusicAdapter!!.clearSelect()
            }
            supportPresenter.showSoundPageResult(true, mCategoryId)
        } else {
            if (mMusicAdapter != null) {
                mMusicAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees what the adapter holds once the fragment is destroyed.
        mMusicAdapter!!.release()
    }

    /**
     * Shows the tip only while the activity is alive, editing is on and the stored flag is still
     * false. Tapping the tip hides it and stores the flag.
     */
    private fun showGuide() {
        if (safeActivity != null && !safeActivity.isDestroyed) {
            if (mIsEditing) {
                if (!ConfigMng.getInstance().getBoolean("key_is_show_del_music_tip", false)) {
                    requireView().findViewById<FrameLayout>(R.id.llFrameLayout).visibility = View.VISIBLE
                    val headerView = LayoutInflater.from(safeActivity).inflate(R.layout.layout_pop_auto_delmusic_tips, null)
                    requireView().findViewById<FrameLayout>(R.id.llFrameLayout).addView(headerView)

                    requireView().findViewById<FrameLayout>(R.id.llFrameLayout).setOnClickListener {
                        requireView().findViewById<FrameLayout>(R.id.llFrameLayout).visibility = View.GONE
                        ConfigMng.getInstance().putBoolean2("key_is_show_del_music_tip", true)
                        ConfigMng.getInstance().apply()
                    }
                }
            }
        }
    }

    /**
     * Ends multi-select, clears the selection and hides the delete button. mIsEditing is left
     * unchanged.
     */
    fun setRestEditing() {
        if (mMusicAdapter != null) {
            mMusicAdapter!!.setMutilpleSelect(false)
        }
        if (mMusicAdapter != null) {
            mMusicAdapter!!.clearSelect()
        }
        if (requireView().findViewById<AppCompatImageView?>(R.id.ivDel) != null) {
            requireView().findViewById<AppCompatImageView>(R.id.ivDel).visibility = View.GONE
        }
    }

    /**
     * Only stores the flag. It takes effect on the next onGetSoundList or showGuide.
     */
    fun setIsEditing(ediging: Boolean) {
        mIsEditing = ediging
    }

    fun setICallback(cb: ICallback) {
        mCallback = cb
    }

    companion object {
        @JvmStatic
        fun newInstance(): SoundSubDataFragment {
            return SoundSubDataFragment()
        }
    }
}
