/*
 * Shows one music category's list in a swipe-to-refresh RecyclerView, loading pages through a
 * WebMusicPresenter and deleting tracks either one at a time or through a multi-select mode. The
 * presenter pushes results back through the MusicListView callbacks; onGetMusicList replaces or
 * appends to mWebMusicInfos and redraws the adapter. The host supplies the category id, the
 * editing flag and an ICallback before the view is created; the callback is told when data changes
 * and when multi-select starts or ends. A one-time delete tip overlay appears while editing until
 * the user dismisses it, and the dismissal is stored in ConfigMng.
 */
package com.dordavia.edit.music.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.utils.ConfigMng
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.adapter.MusicAdapter
import com.cylerix.music.model.MusicChangeNotifi
import app.music.view.MusicListView
import app.music.scan.WebMusicPresenter
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import kotlinx.android.synthetic.main.fragment_music_sub_data_layout.*
import org.greenrobot.eventbus.EventBus

class MusicSubDataFragment : BaseFragment<MusicListView>(), MusicListView.MusicListCallback {
    /**
     * Bundle key under which onSaveInstanceState stores mCategoryId; onViewCreated reads it back
     * before the first load.
     */
    val PARAM_CATEGORYID = "param_categoryid"
    /**
     * Starts at -1, so initData loads nothing until setCategoryId supplies a value of 0 or more.
     */
    private var mCategoryId = -1

    /**
     * The list handed to the MusicAdapter constructor; onDelMusic clears it, and onGetMusicList
     * clears it on refresh and appends each page to it.
     */
    private var mWebMusicInfos: ArrayList<WebMusicInfo>? = null
    private var mMusicAdapter: MusicAdapter? = null
    private var mDelTipView: View? = null

    companion object {
        @JvmStatic
        fun newInstance(): MusicSubDataFragment {
            return MusicSubDataFragment()
        }
    }

    private fun initView() {
        // Pull-to-refresh follows the same rule as initData: the network view appears when
        // getNetworkType returns 0 and the category id is above 0, and otherwise the first page is
        // requested again.
        mSwipeRefresh.setOnRefreshListener {
            if (CoreUtils.getNetworkType(activity) == 0
                && mCategoryId > 0
            ) {
                showNetworkView()
            } else {
                supportPresenter.showPageResult(true, mCategoryId)
            }
        }

        mRvCommonList.layoutManager = LinearLayoutManager(safeActivity)
        mRvCommonList.itemAnimator = DefaultItemAnimator()
        if (context != null) {
            mWebMusicInfos = ArrayList()
            mMusicAdapter = MusicAdapter(R.layout.item_music_child, mWebMusicInfos!!)
        }
        mMusicAdapter!!.setCallback(adapterCallback)
        mMusicAdapter!!.setMusicType(MusicActivity.getMusicType())
        mRvCommonList.adapter = mMusicAdapter
        mRvCommonList.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastPosition: Int? = 0
            var itemCount: Int? = 0

            // Loads the next page once the last item is fully visible. Example: with 20 items, a
            // last fully visible index of 19 equals 20 - 1, so page 2 is requested if the
            // presenter reports a next page above 0.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                // 获取最后一个完全显示的ItemPosition
                lastPosition =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition()
                itemCount = linearLayoutManager.getItemCount()

                // 判断是否滑动到了最后一个Item
                if (lastPosition != itemCount && lastPosition == itemCount!! - 1) {
                    lastPosition = itemCount
                    if (supportPresenter.getNextPage() > 0) {
                        supportPresenter.showPageResult(false, mCategoryId)
                    }
                }
            }
        })
        // Stays disabled until onSelect or onDelMusic finds a non-empty adapter selection; a click
        // deletes that whole selection.
        ivDel.isEnabled = false
        ivDel.setOnClickListener {
            delMusicInfo(null)
        }
    }

    /**
     * With a null info, the confirm button deletes every track in the adapter's getMusicList;
     * otherwise it wraps the single track in a one-item list. Either path first clears the range
     * seekbar and afterwards clears the play holder. Cancel only dismisses the dialog.
     */
    private fun delMusicInfo(info: WebMusicInfo?) {
        Dialogs.showWithoutTitle(safeActivity,
            R.string.index_txt_delete1,
            R.string.index_btn_confirm,
            R.string.index_btn_cancel, DialogInterface.OnClickListener { dialog, _ ->
                AgentEvent.report("music_downloaded_deletesuccess")
                dialog.dismiss()
                mMusicAdapter!!.onClearRangeSeekbar()
                if (null == info) {
                    if (mMusicAdapter != null) {
                        val tempSelectedMusicList: ArrayList<WebMusicInfo>? =
                            mMusicAdapter?.getMusicList()
                        if (tempSelectedMusicList != null) {
                            onDelMusic(tempSelectedMusicList)
                        }
                    }
                } else {
                    val musicInfos = ArrayList<WebMusicInfo>()
                    musicInfos.add(info)
                    onDelMusic(musicInfos)
                }
                mMusicAdapter!!.clearPlayHolder()
            }, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
        ).show()
    }

    /**
     * Empties the displayed list before handing the tracks to the presenter's showMusicList.
     */
    private fun onDelMusic(musicInfos: ArrayList<WebMusicInfo>) {
        if (mWebMusicInfos != null) {
            mWebMusicInfos!!.clear()
        }
        supportPresenter.showMusicList(musicInfos)
    }

    /**
     * handle click actions on list items
     */
    private val adapterCallback = object : MusicAdapter.Callback {
        /**add download trigger
         * @param info
         */
        override fun onAddDownLoadMusic(info: WebMusicInfo) {
            supportPresenter.updateMusicInfo(info)
            mCallback!!.onRfData()
        }

        // A long press opens the delete menu only after the host has set editing mode through
        // setIsEditing.
        override fun onLongClickItem(info: WebMusicInfo) {
            if (mIsEditing) {
                showDelMenu(info)
            }
        }

        // Ignores its arguments and enables the delete button from the size of the adapter's
        // current getMusicList.
        override fun onSelect(isSelected: Boolean, info: WebMusicInfo) {
            ivDel.apply {
                isEnabled = mMusicAdapter?.getMusicList()!!.size > 0
            }
        }

        fun onClickItem(info: WebMusicInfo) {

        }

        override fun onExtractUse(info: WebMusicInfo, audioMusicInfo: AudioMusicInfo) {

        }
    }

    /**
     * Menu position 0 asks to delete this one track. Position 1 switches the adapter into
     * multi-select, tells the host that editing has started, and shows the bulk delete button.
     */
    private fun showDelMenu(info: WebMusicInfo?) {
        val items = arrayOf(
            resources.getString(R.string.index_btn_delete),
            resources.getString(R.string.index_btn_delete1)
        )
        val textListAdapter =
            TextListAdapter(
                context, items
            )
        Dialogs.showList(context, null, textListAdapter,
            AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> {
                        delMusicInfo(info)
                    }
                    1 -> {
                        mMusicAdapter!!.toggleMutilpleSelect()
                        mCallback!!.onEditing(true)
                        ivDel.visibility = View.VISIBLE
                    }
                }
            }).show()
    }

    override fun bindPresenter(): MusicListView {
        return WebMusicPresenter(this)
    }

    override fun getMusicCategoryList(musicCategorys: List<MusicCategory>?) {

    }

    override fun onRefreshItem(info: WebMusicInfo) {

    }

    /**
     * Does nothing unless a host callback is set. Otherwise it asks the host to refresh, drops the
     * adapter selection, updates the delete button from what remains selected, and posts a change
     * event on the default EventBus.
     */
    override fun onDelMusic() {
        if (mCallback != null) {
            mCallback!!.onRfData()
            if (mMusicAdapter != null) mMusicAdapter!!.clearSelect()
            ivDel.apply {
                isEnabled = mMusicAdapter?.getMusicList()!!.size > 0
            }
            val changeNotifi = MusicChangeNotifi()
            /**onDelMusic*/
            changeNotifi.type = 7
            EventBus.getDefault().post(changeNotifi)
        }
    }

    override fun onGetMusicList(
        isReflush: Boolean,
        musicInfos: ArrayList<WebMusicInfo>
    ) {
        // Results can arrive after the views are gone, while the fragment is hidden, or after the
        // activity is destroyed; each case drops the result.
        if (mSwipeRefresh == null || mRvCommonList == null) {
            return
        }
        if (isHidden) {
            return
        }
        if (safeActivity == null || safeActivity.isDestroyed) {
            return
        }

        if (isReflush) {
            mSwipeRefresh.setRefreshing(false)
            if (mMusicAdapter != null)
                mMusicAdapter!!.onClearRangeSeekbar()
        }

        // In editing mode, an empty result leaves multi-select, tells the host that editing ended,
        // and hides the delete button.
        if (mIsEditing) {
            if (musicInfos!!.isEmpty()) {
                mMusicAdapter!!.setMutilpleSelect(false)
                mCallback!!.onEditing(false)
                ivDel.visibility = View.GONE
            }
        }

        // An empty page shows the empty view only when nothing is loaded yet, so an empty later
        // page keeps the items already shown.
        if (musicInfos.isNullOrEmpty()) {
            if (mWebMusicInfos == null || mWebMusicInfos!!.size == 0) {
                showEmptyViewCst(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                mRvCommonList.visibility = View.GONE
            }
        } else {
            // A refresh replaces the list and a later page appends to it. Example: a refresh
            // returning 20 tracks leaves 20, and a following page of 20 brings the total to 40.
            if (isReflush) {
                mWebMusicInfos!!.clear()
                if (musicInfos.size > 0) {
                    setEmptyViewShow(false)
                    mRvCommonList.visibility = View.VISIBLE
                } else {
                    showEmptyViewCst(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                    mRvCommonList.visibility = View.GONE
                }

            }
            if (mWebMusicInfos != null) mWebMusicInfos!!.addAll(musicInfos)
            mMusicAdapter?.notifyDataSetChanged()
            showGuide()
        }
    }

    /**
     * Shows the tip only while editing and while the stored flag is still false. The tip view is
     * inflated once and kept for later calls; tapping the overlay hides it and stores the flag, so
     * the tip never appears again.
     */
    private fun showGuide() {
        if (isHidden) return
        if (mIsEditing && !ConfigMng.getInstance()
                .getBoolean("key_is_show_del_music_tip", false)
        ) {
            llFrameLayout.visibility = View.VISIBLE
            if (mDelTipView == null) {
                mDelTipView = LayoutInflater.from(safeActivity)
                    .inflate(R.layout.layout_pop_auto_delmusic_tips, null)
                llFrameLayout.addView(mDelTipView)
            }
            llFrameLayout.setOnClickListener {
                llFrameLayout.visibility = View.GONE
                ConfigMng.getInstance().putBoolean2("key_is_show_del_music_tip", true)
                ConfigMng.getInstance().apply()
            }
        }
    }

    /**
     * Implemented by the host. onRfData is called after a download or delete, onEditing reports
     * multi-select mode, and getIsSelDownLoadIndex decides whether refShowGuide may dismiss the
     * tip.
     */
    interface ICallback {
        fun onRfData()
        fun onEditing(isEditing: Boolean)
        fun getIsSelDownLoadIndex(): Boolean
    }

    private var mCallback: ICallback? = null
    fun setICallback(callback: ICallback) {
        mCallback = callback
    }

    fun setCategoryId(musicCategoryId: Int) {
        mCategoryId = musicCategoryId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is reused, so a second onCreateView returns the same view tree.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_music_sub_data_layout, container, false)
        }
        return mRoot
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PARAM_CATEGORYID, mCategoryId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved category id is restored before initData so that a recreated fragment loads the
        // same category.
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getInt(PARAM_CATEGORYID)
        }
        // The adapter is null only on the first view creation, so listeners and the first load are
        // not set up twice for the cached root.
        if (mMusicAdapter == null) {
            initView()
            initData()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        mMusicAdapter!!.release()
    }

    /**
     * Example: an id of -1 loads nothing; an id of 0 always requests page 1; an id of 5 shows the
     * network view when getNetworkType returns 0.
     */
    fun initData() {
        if (mCategoryId >= 0) {
            if (CoreUtils.getNetworkType(activity) == 0
                && mCategoryId > 0
            ) {
                showNetworkView()
            } else {
                supportPresenter.showPageResult(true, mCategoryId)
            }
        }
    }

    /**
     * Leaving the screen may dismiss the tip for good and pauses the adapter.
     */
    override fun onPause() {
        super.onPause()
        refShowGuide()
        if (mMusicAdapter != null)
            mMusicAdapter!!.pause()
    }

    /**
     * Hides and stores the tip flag only when the overlay is visible and the host's
     * getIsSelDownLoadIndex returns true.
     */
    fun refShowGuide() {
        if (mCallback != null) {
            if (llFrameLayout.visibility == View.VISIBLE && mCallback!!.getIsSelDownLoadIndex()) {
                llFrameLayout.visibility = View.GONE
                ConfigMng.getInstance().putBoolean2("key_is_show_del_music_tip", true)
                ConfigMng.getInstance().apply()
            }
        }
    }

    fun setIsEditing(isEditing: Boolean) {
        mIsEditing = isEditing
    }

    private var mIsEditing: Boolean = false
    /**
     * Ends multi-select, clears the selection and hides the delete button; mIsEditing itself is
     * left unchanged.
     */
    fun setRestEditing() {
        if (mMusicAdapter != null) {
            mMusicAdapter!!.setMutilpleSelect(false)
        }
        if (mMusicAdapter != null) mMusicAdapter!!.clearSelect()
        if (ivDel != null) {
            ivDel.visibility = View.GONE
        }
    }

    fun reSetPlay() {
        if (mMusicAdapter != null)
            mMusicAdapter!!.onClearRangeSeekbar()
    }

    fun onDownMusic() {
        if (mMusicAdapter != null) {
            mMusicAdapter!!.startDownloadFirstMusic()
        }
    }

    /**
     * true clears the selection and reloads the first page; false only redraws the current items.
     */
    fun rfAdapter(isClear: Boolean) {
        if (isClear) {
            if (mMusicAdapter != null) {
                mMusicAdapter!!.clearSelect()
            }
            supportPresenter.showPageResult(true, mCategoryId)
        } else {
            mMusicAdapter?.notifyDataSetChanged()
        }
    }
}
