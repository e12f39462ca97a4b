/*
 * Shows a paged list of web music for one category and lets the user delete tracks from it.
 * onCreate registers with EventBus, builds the list, then reads the category id and title from the
 * intent and asks the presenter for the first page. The presenter answers through onGetMusicList,
 * which replaces the rows on the first page and appends them on later pages. Scrolling to the
 * bottom asks for the next page while the presenter reports one. Deletes go out as a
 * MusicChangeNotifi of type 10, which this screen also receives; onDestroy releases the adapter's
 * player and unregisters.
 */
package com.cylerix.music

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.music.view.MusicListView
import app.music.scan.WebMusicPresenter
import app.dialog.Dialogs
import app.ui.res.DrawableTints
import app.editor.log.DeviceUtil
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.adapter.MusicChoiceAdapter
import com.cylerix.music.model.MusicChangeNotifi
import kotlinx.android.synthetic.main.activity_music_sub_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicSubActivity : BaseActivity<MusicListView>(), MusicListView.MusicListCallback {
    override fun createPresenter(): MusicListView = WebMusicPresenter(this)

    private var adapter: MusicChoiceAdapter? = null
    private var musicList: ArrayList<WebMusicInfo>? = null
    private var isEditMode = false
    /**
     * Stays -2 when the intent carries no "intent_categoryid" extra; initFromIntent treats only
     * values above -2 as a real category.
     */
    private var categoryId = -2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_music_sub_layout)

        EventBus.getDefault().register(this)
        initViews()
        initFromIntent()
    }

    private fun initViews() {
        mSwipeRefresh.isEnabled = false

        mRvCommonList.layoutManager = LinearLayoutManager(this)
        mRvCommonList.itemAnimator = DefaultItemAnimator()
        musicList = ArrayList()
        adapter = MusicChoiceAdapter(R.layout.item_music_choice_child, musicList!!)
        adapter?.let { adapter ->
            adapter.callback = itemListener
            // The collect setting is read once here, when the adapter is built, and is not read
            // again.
            adapter.useCollect = MusicActivity.isUseCollect()
            mRvCommonList.adapter = adapter
        }
        mRvCommonList.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastVisible: Int? = 0
            var lastCount: Int? = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                lastVisible = lm.findLastCompletelyVisibleItemPosition()
                lastCount = lm.itemCount
                // Fires when the last fully visible row is the final item. For example, with 20
                // items and row 19 fully shown, the next page is requested if getNextPage() is
                // above 0.
                if (lastVisible != lastCount && lastVisible == lastCount!! - 1) {
                    lastVisible = lastCount
                    if (getPresenter().getNextPage() > 0) {
                        getPresenter().showPageResult(false, categoryId)
                    }
                }
            }
        })
        ivCancel.setOnClickListener {
            onBackPressed()
        }
        // Stays disabled until onSelect finds at least one selected track.
        ivDel.isEnabled = false
        ivDel.setOnClickListener {
            showDeleteConfirm(null)
        }
    }

    /**
     *  点击删除之后的提示
     *  info为空时删除已选中的音乐
     */
    private fun showDeleteConfirm(info: WebMusicInfo?) {
        // A null info deletes every track selected in the adapter, while a non-null info is
        // wrapped in a one-item list. Playback stops before the delete event is posted, and the
        // selection is cleared after it.
        Dialogs.showWithoutTitle(this,
                R.string.index_txt_delete1, R.string.index_btn_confirm, R.string.index_btn_cancel
                , DialogInterface.OnClickListener { dialogInterface, _ ->
                    AgentEvent.report("music_downloaded_deletesuccess")
                    dialogInterface.dismiss()
                    adapter!!.stopPlayback()
                    if (info == null) {
                        adapter?.getSelectedMusics()?.let {
                            postDeleteEvent(it)
                        }
                    } else {
                        val result = ArrayList<WebMusicInfo>()
                        result.add(info)
                        postDeleteEvent(result)
                    }
                    adapter!!.clearSelected()
                }
                , DismissListener).show()
    }

    /**
     * Serves as the cancel button's listener and only closes the dialog; it holds no state, so one
     * shared object is enough.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private fun initFromIntent() {
        categoryId = intent.getIntExtra("intent_categoryid", -2)
        tvTitle.text = intent.getStringExtra("intent_title")

        // Only a positive id with no network skips the request and shows an empty page. For
        // example, id 5 offline shows the empty page, while id 0 offline still asks the presenter.
        if (categoryId > -2) {
            //没网络且获取在线音乐显示空页面
            if (!DeviceUtil.isNetworkConnected(this) && categoryId > 0) {
                showEmptyContent()
            } else {
                getPresenter().showPageResult(true, categoryId)
            }
        } else {
            getPresenter().showPageResult(true, categoryId)
        }
    }

    /**
     * Left empty because this screen lists one category and never shows the category list.
     */
    override fun getMusicCategoryList(musicCategorys: List<MusicCategory>?) {

    }

    override fun onGetMusicList(isFirst: Boolean, webMusicInfos: ArrayList<WebMusicInfo>) {
        // The presenter may answer after the views are gone or the activity is destroyed, so the
        // result is dropped then.
        if (mSwipeRefresh == null || mRvCommonList == null || isDestroyed) {
            return
        }
        if (isFirst) {
            mSwipeRefresh.isRefreshing = false
            adapter?.stopPlayback()
        }
        // A non-empty first page clears the old rows before appending, while later pages only
        // append.
        if (webMusicInfos != null && webMusicInfos.size > 0) {
            if (isFirst) {
                musicList!!.clear()
                if (webMusicInfos.size > 0) {
                    setEmptyVisible(false)
                    mRvCommonList.visibility = View.VISIBLE
                } else {
                    showEmpty(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                    mRvCommonList.visibility = View.GONE
                }
            }

            musicList?.addAll(webMusicInfos)
            adapter?.notifyDataSetChanged()
        } else {
            // An empty result shows the empty state only when nothing is listed yet, so an empty
            // later page keeps the rows already loaded.
            if (musicList == null || musicList!!.size == 0) {
                showEmpty(R.drawable.svg_ve_music, R.string.audio_txt_downloaded1)
                mRvCommonList.visibility = View.GONE
            }
        }
    }

    override fun onRefreshItem(webMusicInfo: WebMusicInfo) {
        // A position of -1 means the track is not in the list, so no row is redrawn.
        val position = adapter?.getItemPosition(webMusicInfo)
        if (position != -1) {
            adapter?.notifyItemChanged(position!!)
        }
    }

    override fun onPause() {
        super.onPause()
        adapter?.pausePlay()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows on return so they show changes made while the screen was paused.
        if (adapter != null && adapter!!.data != null && !adapter!!.data!!.isEmpty()) {
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Reports the screen as always open and in front, and passes download and collect actions to
     * the presenter.
     */
    private val itemListener = object : MusicChoiceAdapter.AdapterCallback {
        override fun isActivityFinish(): Boolean {
            return false
        }

        override fun getIsFront(): Boolean {
            return true
        }

        override fun onAddDownLoadMusic(webMusicInfo: WebMusicInfo) {
            getPresenter().updateMusicInfo(webMusicInfo)
        }

        override fun onSelect(isSelect: Boolean, info: WebMusicInfo) {
            // Keeps the delete button enabled only while at least one track is selected.
            ivDel.isEnabled = adapter!!.getSelectedMusics().size > 0
        }

        override fun onCollectItem(info: WebMusicInfo) {
            getPresenter().setItemState(info.isCollect, info)
        }

        override fun onLongClickItem(info: WebMusicInfo) {
        }
    }

    /**
     * Runs after a delete: it empties the list, reloads the first page through refreshData(true)
     * and leaves edit mode.
     */
    override fun onDelMusic() {
        adapter?.clearSelected()
        ivDel.isEnabled = adapter!!.getSelectedMusics().size > 0
        musicList!!.clear()
        refreshData(true)
        isEditMode = false
        restoreNormalMode()
    }

    override fun onBackPressed() {
        // In edit mode, Back only returns to normal mode and keeps the screen open.
        if (isEditMode) {
            restoreNormalMode()
            isEditMode = false
        } else {
            super.onBackPressed()
        }
    }

//////////////////////////////////////////////////工具函数
    /**
     * 删除事件
     */
    private fun postDeleteEvent(delList: ArrayList<WebMusicInfo>) {
        // This activity is subscribed too, so the same event reaches onEventMainThread case 10,
        // where the adapter drops the deleted tracks. The list is then also passed to the
        // presenter's showSearchResults.
        val delNotify = MusicChangeNotifi()
        delNotify.type = 10
        delNotify.mDelList = delList
        EventBus.getDefault().post(delNotify)
        getPresenter().showSearchResults(delList)
    }

    /**
     * 清空选择
     */
    private fun clearSelection() {
        adapter?.clearSelected()
    }

    /**
     * 是否需要修改UI来清空选择
     */
    private fun refreshData(isModifyUI: Boolean) {
        // True clears the selection and asks the presenter for the first page again, while false
        // only redraws the current rows.
        if (isModifyUI) {
            adapter?.clearSelected()
            getPresenter().showPageResult(true, categoryId)
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun exitEditMode() {
        adapter?.setEditMode(false)

        adapter?.clearSelected()
    }

    /**
     * 恢复普通模式
     */
    private fun restoreNormalMode() {
        // Turns off the adapter's edit mode and selection, resets the cancel icon and its tint,
        // and hides the delete button.
        exitEditMode()
        ivCancel.setImageResource(R.drawable.svg_close_1)
        DrawableTints.tintImageViewRes(ivCancel, R.color.t1)
        ivDel.visibility = View.GONE
    }


    /**
     * MAIN mode delivers events on the UI thread, so the adapter and views can be changed here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MusicChangeNotifi) {
        // Event types not listed here are ignored.
        when (event.type) {
        //退出页面
            3 -> {
                finish()
            }
        //清空选择
            9 -> {
                clearSelection()
            }
        //删除音乐
            10 -> {
                adapter?.onMusicsDeleted(event.mDelList)
            }
        // 下载进度
            11 -> {
                adapter?.updateDownloadProgress(event.mMusicId)
            }
        // 下载完成
            12 -> {
                adapter?.onDownloadComplete(event.mMusicId)
            }
        // 下载取消
            13 -> {
                adapter?.onDownloadFailed(event.mMusicId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on initViews having created the adapter; the player is released before this
        // screen stops receiving events.
        adapter!!.releasePlayer()
        EventBus.getDefault().unregister(this)
    }

    companion object Launcher {
        /**
         * The context is cast to Activity, so a caller that is not an Activity fails here. The
         * result comes back to the caller under REQUEST_CODE, and the extra keys match the ones
         * initFromIntent reads.
         */
        fun start(context: Context, categoryId: Int, title: String, REQUEST_CODE: Int) {
            val intent = Intent(context, MusicSubActivity::class.java)
            intent.putExtra("intent_categoryid", categoryId)
            intent.putExtra("intent_title", title)
            val activity = context as Activity
            activity.startActivityForResult(intent, REQUEST_CODE)
            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out)
        }
    }
}
