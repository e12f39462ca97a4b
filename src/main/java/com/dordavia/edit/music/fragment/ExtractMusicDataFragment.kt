/*
 * Lists extracted music tracks from a presenter and lets the user use, rename or delete them, or
 * pick media to extract more. The fragment creates a WebMusicPresenter in bindPresenter, asks it
 * to load in initData, and receives pages in onGetMusicList, which appends them to webMusicInfos,
 * the list the MusicAdapter displays. sourceType, which must be set before the view is created,
 * picks album or edit layout behavior: a header row, the empty-view style and the free-count text.
 * Deletes and renames go through dialogs to the presenter, and a completed extraction selection is
 * passed back as the hosting activity's result.
 */
package com.dordavia.edit.music.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.media.extract.SelectExtractMusicMediaActivity
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.adapter.MusicAdapter
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.permission.ToastUtil
import app.music.view.MusicListView
import app.music.scan.WebMusicPresenter
import app.editor.log.DisplayUtil
import app.editor.log.KeyboardUtils

class ExtractMusicDataFragment : BaseFragment<MusicListView>(), MusicListView.MusicListCallback {
    /**
     * Backing list handed to MusicAdapter in initView; onGetMusicList changes it in place and then
     * calls notifyDataSetChanged.
     */
    private var webMusicInfos: ArrayList<WebMusicInfo>? = null
    internal var musicAdapter: MusicAdapter? = null
    private var reNameDialog: Dialog? = null
    /**
     * Stays -1 until setSourceType is called, so it matches neither MusicActivity.modeAlbum nor
     * modeEdit.
     */
    private var sourceType = -1

    private var headView: View? = null
    private var callback: ICallback? = null

    /**
     * True only while the delete icon is visible, which showDelMenu sets on entering multi-select;
     * returns false if the layout has no ivDel.
     */
    fun getIsDeling(): Boolean {
        return if (view!!.findViewById<View>(R.id.ivDel) == null) {
            false
        } else view!!.findViewById<View>(R.id.ivDel).visibility == View.VISIBLE
    }

    /**
     * Adapter events routed back into the fragment: use forwards to the host's ICallback, long
     * press opens the item menu, and selection changes enable or disable the delete icon.
     */
    private val adapterCallback = object : MusicAdapter.Callback {

        override fun onAddDownLoadMusic(info: WebMusicInfo) {
        }

        override fun onExtractUse(info: WebMusicInfo, audioMusicInfo: AudioMusicInfo) {
            if (this@ExtractMusicDataFragment.callback != null) {
                this@ExtractMusicDataFragment.callback!!.onExtractUse(info, audioMusicInfo)
            }
        }

        override fun onLongClickItem(info: WebMusicInfo) {
            this@ExtractMusicDataFragment.showDelMenu(info)
        }

        fun onClickItem(info: WebMusicInfo) {

        }

        // The delete icon is enabled only while getMusicList() from the adapter is non-empty, so
        // with nothing selected it stays disabled.
        override fun onSelect(isSelected: Boolean, info: WebMusicInfo) {
            val ivDel = this@ExtractMusicDataFragment.view!!.findViewById<ImageView>(R.id.ivDel) ?: return
            ivDel.isEnabled = musicAdapter?.getMusicList()!!.size > 0
        }
    }

    /**
     * Inflates once into mRoot and returns the same root on later calls, so the view tree survives
     * re-creation of the view.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_music_extract_sub_data_layout, parent, false)
        }
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null adapter means this root was already set up, so setup and the first load run
        // only once.
        if (musicAdapter == null) {
            initView()
            initData()
        }
    }

    override fun getMusicCategoryList(musicCategorys: List<MusicCategory>?) {

    }

    /**
     * Ignores results if the list view is gone or the fragment is not running. With isRefresh and
     * three items, the old entries are cleared, the guide may show, the empty view is hidden and
     * the three items are appended. With a non-refresh empty page, multi-select is switched off
     * and the delete icon is hidden, but nothing is cleared.
     */
    override fun onGetMusicList(isRefresh: Boolean, list: ArrayList<WebMusicInfo>) {
        if (view?.findViewById<View>(R.id.mRvCommonList) == null || !isRunning) {
            return
        }
        val ivDel = view!!.findViewById<ImageView>(R.id.ivDel) ?: return
        if (isRefresh && musicAdapter != null) {
            musicAdapter!!.onClearRangeSeekbar()
        }

        // This branch uses musicAdapter!!, so it needs initView to have run first.
        if (list!!.size <= 0) {
            musicAdapter!!.setMutilpleSelect(false)
            ivDel.visibility = View.GONE
        }
        if (isRefresh) {
            webMusicInfos!!.clear()
            if (list.size > 0) {
                showGuide()
                emptyViewVisible(false)
            } else {
                emptyViewVisible(true)
            }
        }
        webMusicInfos?.addAll(list)
        musicAdapter?.notifyDataSetChanged()
    }

    /**
     * Edit mode uses the base fragment's empty-view helpers. Other modes toggle mEmptyView and
     * remove or restore the header row, adding it only when the adapter has none, so repeated
     * calls do not stack headers.
     */
    private fun emptyViewVisible(isVisible: Boolean) {
        if (sourceType == MusicActivity.modeEdit) {
            if (isVisible) {
                showEmptyViewCst(R.drawable.svg_ve_music, R.string.extract_txt_extract3)
            } else {
                setEmptyViewShow(false)
            }
        } else {
            if (isVisible) {
                view!!.findViewById<LinearLayout>(R.id.mEmptyView).visibility = View.VISIBLE
                musicAdapter!!.removeAllHeaderView()
            } else {
                view!!.findViewById<LinearLayout>(R.id.mEmptyView).visibility = View.GONE
                if (!musicAdapter!!.hasHeaderLayout()) {
                    if (headView == null) {
                        initHeadView()
                    }
                    musicAdapter!!.addHeaderView(headView!!)
                }
            }
        }
    }

    /**
     * Builds the header row; tapping it stops playback and opens media selection with request code
     * 0x268, the code onActivityResult checks for.
     */
    private fun initHeadView() {
        val rootView = View.inflate(safeActivity, R.layout.item_local_music_header, null)
        val llHeadMain = rootView.findViewById<View>(R.id.llHeadMain) as LinearLayout
        val tvScan = rootView.findViewById<View>(R.id.tvScan) as TextView
        tvScan.text = safeActivity.resources.getString(R.string.extract_txt_extract)
        llHeadMain.setOnClickListener {
            reSetPlay()
            SelectExtractMusicMediaActivity.launchFromFragment(this@ExtractMusicDataFragment, 0x268)
        }

        headView = rootView

    }

    /**
     * Order matters here: the adapter must exist before initTopView, which calls musicAdapter!!,
     * and before it is attached to the RecyclerView.
     */
    private fun initView() {
        view!!.findViewById<RecyclerView>(R.id.mRvCommonList).layoutManager = LinearLayoutManager(safeActivity)
        view!!.findViewById<RecyclerView>(R.id.mRvCommonList).itemAnimator = DefaultItemAnimator()
        musicAdapter = if (context != null) {
            webMusicInfos = ArrayList()
            MusicAdapter(R.layout.item_music_child, webMusicInfos!!)
        } else null
        musicAdapter!!.setCallback(adapterCallback)

        initTopView()
        musicAdapter!!.extractMode = true
        view!!.findViewById<RecyclerView>(R.id.mRvCommonList).adapter = musicAdapter
        // Pages when the last fully visible item is the final one. With 20 items, position 19
        // triggers it, and lastPosition is set to 20 so the same scroll event does not fire twice.
        // setLoading(false) is called here only while getNextPage() is positive; the reload paths
        // call setLoading(true).
        view!!.findViewById<RecyclerView>(R.id.mRvCommonList).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastPosition: Int? = 0
            var itemCount: Int? = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                itemCount = (recyclerView.layoutManager as LinearLayoutManager).itemCount
                if (lastPosition != itemCount && lastPosition == itemCount!! - 1) {
                    lastPosition = itemCount
                    if (supportPresenter.getNextPage() > 0) {
                        supportPresenter.setLoading(false)
                    }
                }
            }
        })
        // Disabled until the onSelect callback sees a non-empty selection; a null argument means
        // delete the whole selection.
        view!!.findViewById<ImageView>(R.id.ivDel).isEnabled = false
        view!!.findViewById<ImageView>(R.id.ivDel).setOnClickListener { v -> delMusicInfo(null) }
    }

    public override fun bindPresenter(): MusicListView {
        return WebMusicPresenter(this)
    }

    /**
     * Runs after the presenter reports a delete: it clears the selection, sets the icon's enabled
     * state from the selection list size and reloads the list from the start.
     */
    override fun onDelMusic() {
        if (view!!.findViewById<View>(R.id.ivDel) == null) {
            return
        }

        if (musicAdapter != null) {
            musicAdapter!!.clearSelect()
        }

        val ivDel = view!!.findViewById<View>(R.id.ivDel) as ImageView
        ivDel.isEnabled = musicAdapter?.getMusicList()!!.size > 0
        rfAdapter(true)
    }

    override fun onRefreshItem(item: WebMusicInfo) {

    }

    /**
     * Passes the chosen items to the presenter's showSearchResults.
     */
    private fun onDelMusic(deleteList: ArrayList<WebMusicInfo>) {
        (supportPresenter as MusicListView).showSearchResults(deleteList)
    }

    /**
     * Shows a confirmation dialog. On confirm, the event is reported, the seekbar state is
     * cleared, and the items are deleted: the adapter's getMusicList() when info is null,
     * otherwise just info. Cancel only dismisses.
     */
    internal fun delMusicInfo(info: WebMusicInfo?) {
        Dialogs.showWithoutTitle(safeActivity, R.string.index_txt_delete1, R.string.index_btn_confirm, R.string.index_btn_cancel, DialogInterface.OnClickListener { d, which ->
            AgentEvent.report("music_downloaded_deletesuccess")
            d.dismiss()
            musicAdapter!!.onClearRangeSeekbar()
            if (info == null) {
                if (musicAdapter != null) {
                    val deleteList = musicAdapter!!.getMusicList()
                    if (deleteList != null) {
                        onDelMusic(deleteList)
                    }
                }
            } else {
                val deleteList = ArrayList<WebMusicInfo>()
                deleteList.add(info)
                onDelMusic(deleteList)
            }

            musicAdapter!!.clearPlayHolder()
        }, DialogInterface.OnClickListener { dia, which -> dia.dismiss() }).show()

    }

    /**
     * Opens a rename dialog prefilled with the current name.
     */
    internal fun reNameExtractMusic(info: WebMusicInfo) {
        reNameDialog = Dialogs.showInputDialog(context, R.string.index_btn_rename, R.string.index_btn_confirm, R.string.index_btn_cancel, false, 100, DialogInterface.OnClickListener { d, which ->
            val editText = (if (reNameDialog != null) reNameDialog!!.findViewById<EditText>(R.id.edt_pwd) else null) as EditText
            // An empty name makes confirm do nothing and leaves the dialog open.
            if (editText.text.length > 0) {
                KeyboardUtils.hideSoftInput(if (reNameDialog != null) reNameDialog!!.findViewById<EditText>(R.id.edt_pwd) else null)
                d.dismiss()
                // The presenter's boolean result decides the toast, and only success updates the
                // adapter row matched by id with the new name.
                if (supportPresenter.checkMusicState(info, editText.text.toString())) {
                    ToastUtil.showResId(R.string.index_txt_success)
                    musicAdapter?.updateMusic(info.getId().toLong(), editText.text.toString())
                } else {
                    ToastUtil.showResId(R.string.index_txt_faild)
                }
            }
        }, DialogInterface.OnClickListener { dia, which ->
            KeyboardUtils.hideSoftInput(if (reNameDialog != null) reNameDialog!!.findViewById<EditText>(R.id.edt_pwd) else null)
            if (reNameDialog != null) {
                reNameDialog!!.dismiss()
            }
        })
        reNameDialog?.show()
        val editText = if (reNameDialog != null) reNameDialog!!.findViewById<EditText>(R.id.edt_pwd) else null
        val okButton = if (reNameDialog != null) reNameDialog!!.findViewById<TextView>(R.id.dialog_btn_ok) else null
        // Keeps the OK button enabled only while the field is non-empty, matching the length check
        // in the confirm handler.
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                okButton?.isEnabled = editText.text.toString().length > 0
            }
        })
        editText?.setText(info.getMusicName())
        editText?.requestFocus()
        // Places the cursor after the prefilled name; the keyboard is requested 200 ms after
        // show().
        editText?.text?.length?.let { editText?.setSelection(it) }
        editText?.postDelayed({ KeyboardUtils.showSoftInput(editText) }, 200L)
    }

    /**
     * The position indices follow the items array: 0 renames, 1 deletes this item, and 2 toggles
     * multi-select and shows the delete icon for batch deletion.
     */
    private fun showDelMenu(info: WebMusicInfo) {
        val items = arrayOf(resources.getString(R.string.index_btn_rename), resources.getString(R.string.index_btn_delete), resources.getString(R.string.index_btn_delete1))
        Dialogs.showList(context, null, TextListAdapter(context, items), AdapterView.OnItemClickListener { parent, itemView, position, id ->
            when (position) {
                0 -> Runnable { reNameExtractMusic(info) }.run()
                1 -> delMusicInfo(info)
                2 -> {
                    musicAdapter!!.toggleMutilpleSelect()
                    val ivDel = view!!.findViewById<ImageView>(R.id.ivDel) ?: return@OnItemClickListener
                    ivDel.visibility = View.VISIBLE
                }
            }
        }).show()

    }

    /**
     * With true, it clears the selection and reloads through the presenter without a local redraw;
     * with false, it only redraws the current data.
     */
    fun rfAdapter(clearSelection: Boolean) {
        if (clearSelection) {
            musicAdapter?.clearSelect()
            supportPresenter.setLoading(true)
            return
        }
        musicAdapter?.notifyDataSetChanged()
    }

    /**
     * Must be called before the view is created, because initTopView reads it during initView and
     * adds the album header only then.
     */
    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    fun setICallback(callback: ICallback) {
        this.callback = callback
    }

    interface ICallback {
        fun onExtractUse(info: WebMusicInfo, audioMusicInfo: AudioMusicInfo)
    }

    /**
     * Clears the adapter's range seekbar state; it is called before leaving for media selection.
     */
    fun reSetPlay() {
        musicAdapter?.onClearRangeSeekbar()
    }

    fun initData() {
        supportPresenter.setLoading(true)
    }

    /**
     * Album mode adds the header immediately and tags the adapter as album; every other value,
     * including -1, tags it as edit.
     */
    fun initTopView() {
        if (sourceType == MusicActivity.modeAlbum) {
            initHeadView()

            musicAdapter!!.addHeaderView(headView!!)
            musicAdapter!!.setMusicType(MusicActivity.modeAlbum)
        } else {
            musicAdapter!!.setMusicType(MusicActivity.modeEdit)
        }
        view!!.findViewById<TextView>(R.id.btnScanExtract).setOnClickListener {
            reSetPlay()
            SelectExtractMusicMediaActivity.launchFromFragment(this@ExtractMusicDataFragment, 0x268)
        }

        updateEmptyViewDesc()
    }

    /**
     * Leaves multi-select, clears the selection, hides the delete icon, then reloads the list.
     */
    fun setRestEditing() {
        if (musicAdapter != null && musicAdapter != null) {
            musicAdapter!!.setMutilpleSelect(false)
        }

        if (musicAdapter != null) {
            musicAdapter!!.clearSelect()
        }

        if (view!!.findViewById<View>(R.id.ivDel) != null) {
            view!!.findViewById<View>(R.id.ivDel).visibility = View.GONE
        }

        supportPresenter.setLoading(true)
    }

    /**
     * Acts only on RESULT_OK for request 0x268 with a non-null album_result list. It copies that
     * list and extract_name_result into a new Intent, sets it as the activity's result and
     * finishes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == 0x268) {
            val select_list = data!!.getStringArrayListExtra("album_result")
            if (select_list != null) {
                val extractName = data.getStringExtra("extract_name_result")
                val intent = Intent()
                intent.putStringArrayListExtra("album_result", select_list)
                intent.putExtra("extract_name_result", extractName)
                safeActivity.setResult(Activity.RESULT_OK, intent)
                safeActivity.finish()
            }
        }
    }

    /**
     * Leaving the screen counts as dismissing the guide, pauses adapter playback and hides any
     * rename keyboard.
     */
    override fun onPause() {
        super.onPause()
        refShowGuide()
        if (musicAdapter != null) {
            musicAdapter!!.pause()
        }
        if (reNameDialog != null) {
            KeyboardUtils.hideSoftInput(if (reNameDialog != null) reNameDialog!!.findViewById<EditText>(R.id.edt_pwd) else null)
        }

    }

    /**
     * Hides a visible guide and stores the flag, so showGuide returns early on every later load.
     */
    fun refShowGuide() {
        if (view!!.findViewById<View>(R.id.llFrameLayout).visibility == View.VISIBLE) {
            view!!.findViewById<View>(R.id.llFrameLayout).visibility = View.GONE
            ConfigMng.getInstance().putBoolean2("key_is_show_del_extract_music_tip", true)
            ConfigMng.getInstance().apply()
        }
    }

    /**
     * Shows the delete tip until it has been dismissed once, as stored in ConfigMng.
     */
    private fun showGuide() {
        if (ConfigMng.getInstance().getBoolean("key_is_show_del_extract_music_tip", false)) {
            return
        }
        view!!.findViewById<View>(R.id.llFrameLayout).visibility = View.VISIBLE
        // If the tip view was already inflated into the container, it is only made visible again,
        // not added a second time.
        if (view!!.findViewById<FrameLayout>(R.id.llFrameLayout).findViewById<View>(R.id.llTop) != null) {
            return
        }
        val popBeauty = LayoutInflater.from(safeActivity).inflate(R.layout.layout_pop_auto_delmusic_tips, null,
                false)
        // Album mode has the header row at the top, so the tip is moved 70 dp down.
        if (sourceType == MusicActivity.modeAlbum) {
            val llTop = popBeauty.findViewById<View>(R.id.llTop) as LinearLayout
            val lp = llTop.layoutParams as LinearLayout.LayoutParams
            lp.setMargins(0, DisplayUtil.dpToPx(70f), 0, 0)
            llTop.layoutParams = lp
        }
        view!!.findViewById<FrameLayout>(R.id.llFrameLayout).addView(popBeauty)

        view!!.findViewById<View>(R.id.llFrameLayout).setOnClickListener {
            view!!.findViewById<View>(R.id.llFrameLayout).visibility = View.GONE
            ConfigMng.getInstance().putBoolean2("key_is_show_del_extract_music_tip", true)
            ConfigMng.getInstance().apply()
        }
    }

    /**
     * Skipped in edit mode. VIP accounts hide the text; others see the free count, which defaults
     * to 1, and a count of 0 or less shows "VIP" instead. For example, a count of 2 shows the free
     * label followed by ":2".
     */
    private fun updateEmptyViewDesc() {
        if (sourceType == MusicActivity.modeEdit) {
            return
        }
        val hasVipPrivilege = CoreService.getInstance().accountModule.hasVipPrivilege()
        if (hasVipPrivilege) {
            view!!.findViewById<TextView>(R.id.tvDesc).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.tvDesc).visibility = View.VISIBLE
            val count = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
            if (count <= 0) {
                view!!.findViewById<TextView>(R.id.tvDesc).text = "VIP"
            } else {
                view!!.findViewById<TextView>(R.id.tvDesc).text = getString(R.string.index_txt_free) + ":" + count
            }
        }
    }

    /**
     * Releases the adapter's resources when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        musicAdapter!!.release()
    }

    companion object {
        @JvmStatic
        fun newInstance(): ExtractMusicDataFragment {
            return ExtractMusicDataFragment()
        }
    }
}
