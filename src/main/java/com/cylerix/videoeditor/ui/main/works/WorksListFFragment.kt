/*
 * Shows the user's exported works in a RecyclerView and handles selecting, deleting, renaming,
 * copying and sharing them, plus an optional native ad row. WorksPresenter receives this view, and
 * its observeWorks call delivers results back through showWorks, which refills worksList.
 * worksList is the same list the WorksAdapter displays, so every change to it is followed by an
 * adapter notify call. Manage mode keeps chosen items in selectedList and reports each change over
 * EventBus as a SelectChangeNotifyBean. Actions that write files go through
 * ensureStoragePermission first, so they run at once or only after the permission is granted.
 */
package com.cylerix.videoeditor.ui.main.works

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.videoeditor.R
import com.cylerix.R as CommonR
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.PosterBehaviorEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.SelectChangeNotifyBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.play.WorkMacaronActivity
import com.cylerix.play.WorkVideoPlayActivity
import com.cylerix.videoeditor.ui.main.adapter.WorksAdapter
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.Contrl
import com.syvitia.android.ad.model.SimpleGoogleAdmob

import app.codes.ServiceCodes
import app.permission.AnimatorUtils
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import draft.cache.DraftStore
import app.log.logCode
import app.macaron.callback.StatusListener
import app.works.contract.WorksMenuContract
import app.works.presenter.WorksPresenter
import app.media.MediaFileUtils
import app.permission2.PermissionManager
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.editor.log.KeyboardUtils

import kotlinx.android.synthetic.main.fragment_work_f_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 作品列表
 */
class WorksListFFragment : BaseFragment<WorksMenuContract>(),
    WorksAdapter.WorksItemListener, WorksMenuContract.WorksMenuView {

    companion object {
        fun newInstance(): WorksListFFragment = WorksListFFragment()
    }

    /**
     * The same ArrayList instance handed to WorksAdapter, so clear, addAll and ad inserts here
     * change what the adapter shows. It is created only when the fragment has a context in
     * initRecyclerView.
     */
    var worksList: ArrayList<ExportWorksInfo>? = null
        private set
    var adapter: WorksAdapter? = null
        private set
    /**
     * Items ticked in manage mode. Lookups and removals use equals of ExportWorksInfo, and
     * selectAll can also put ad placeholders in here.
     */
    private val selectedList = ArrayList<ExportWorksInfo>()
    private var listener: StatusListener? = null
    /**
     * Kept in a field so the dialog's button listeners and onPause can reach its edit field
     * R.id.edt_pwd.
     */
    private var renameDialog: Dialog? = null

    /**
     * Set on the first insertAd(null) call that gets past its guards. After that, showWorks
     * re-inserts the ad after each reload, and refreshAd notifies the existing row instead of
     * inserting a new one.
     */
    private var adRequested = false
    /**
     * The request code used by both the first permission request and the one repeated from the
     * rationale dialog.
     */
    private val permissionRequestCode = 201
    /** 作品个数 */
    var totalCount: Int? = 0
        private set

    /**
     * The presenter gets this fragment as its view and calls back showWorks and showWorkUpdated.
     */
    override fun bindPresenter(): WorksMenuContract = WorksPresenter(this)

    /**
     * 设置／取消 多选模式
     *
     * @return 是否处于多选模式
     */
    fun toggleManageMode(): Boolean {
        // toggleEditMode returns the new mode. Entering the mode fades the delete button in, and
        // leaving it clears the selection and hides the button.
        val result = adapter?.toggleEditMode()!!
        if (result) {
            AgentEvent.report("portfolio_manage")
            updateDeleteButton(View.VISIBLE)
        } else {
            selectedList.clear()
            updateDeleteButton(View.GONE)
        }
        return result
    }

    /**
     * 处于多选模式时退出多选模式
     */
    fun exitManageMode() {
        // Does nothing unless the adapter is in edit mode, so callers may call it whenever they
        // like.
        if (adapter?.editMode == true) {
            adapter?.toggleEditMode()
            selectedList.clear()
            updateDeleteButton(View.GONE)
        }
    }

    /**
     * 初始化排版控件
     */
    private fun initRecyclerView(view: View) {
        recyclerList.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerList.itemAnimator = DefaultItemAnimator()
        // Without a context, both adapter and worksList stay null, and every adapter?. call in
        // this class then does nothing.
        adapter = if (context != null) {
            worksList = ArrayList()
            WorksAdapter(R.layout.item_draft_f_layout, worksList!!)
        } else null
        adapter?.setItemListener(this)

        // 解决最后一个Item被bottombar挡住
        val footerView = View(context)
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelOffset(CommonR.dimen.bottom_navigation_height) + DisplayUtil.dpToPx(
                20f
            )
        )
        footerView.layoutParams = lp
        adapter?.addFooterView(footerView)

        recyclerList.setHasFixedSize(true)
        recyclerList.isNestedScrollingEnabled = false
        recyclerList.adapter = adapter

        // The button stays disabled until onSelectChanged sees at least one selected item.
        ivWorkDelete.isEnabled = false
        // 加载数据
        loadWorks()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with no parent, so the root layout's params from XML are not
        // applied to a container.
        return inflater.inflate(R.layout.fragment_work_f_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and adapter are set up before the delete button, and that setup also starts the
        // first load. EventBus registration comes last.
        initRecyclerView(view)
        initDeleteButton()
        EventBus.getDefault().register(this)
    }

    private fun initDeleteButton() {
        ivWorkDelete.isEnabled = false
        ivWorkDelete.setOnClickListener {
            // Once the user confirms, the delete runnable runs at once if storage permission is
            // already held. Otherwise PermissionGrantListener runs it after the permission is
            // granted.
            Dialogs.showTwoButtons(
                context,
                getString(R.string.index_txt_guide5),
                getString(R.string.index_btn_confirm),
                getString(R.string.index_btn_cancel),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    val runnable = Runnable {
                        deleteSelected()
                        updateDeleteButton(View.GONE)
                        listener?.release()
                    }
                    if (ensureStoragePermission(runnable))
                        runnable.run()
                },
                null
            ).show()
        }
    }

    /**
     * Returns false before the view exists, because the synthetic ivWorkDelete is only reachable
     * through the view. The alpha check matters because fadeIn starts the button at alpha 0.
     */
    fun isDeleteButtonVisible(): Boolean? {
        if (view == null || ivWorkDelete == null)
            return false
        return ivWorkDelete.visibility == View.VISIBLE && ivWorkDelete.alpha > 0
    }

    fun clickDeleteButton() {
        // Goes through the same confirmation dialog as a real tap.
        ivWorkDelete.performClick()
    }

    fun deleteSelected() {
        // Ad placeholders are skipped. Each real work is removed both from the adapter and from
        // storage through the presenter.
        selectedList.forEach {
            if (!it.isADData) {
                adapter?.deleteWork(it)
                supportPresenter.deleteWork(it)
            }
        }
        // The count is read again from the presenter after the deletions instead of being adjusted
        // by hand.
        totalCount = supportPresenter.getWorksCount()

        logCode(CommonR.string.index_txt_tips3)
        AgentEvent.report("portfolio_manage_delete")
        listener?.setLevel(1)

        // Once the list is empty, the works are loaded again, so that showWorks updates the
        // empty-state text.
        val list = worksList
        if (list != null && list.size == 0) {
            loadWorks()
            listener?.reset()
        }
    }

    fun updateDeleteButton(visibility: Int) {
        // The button is made visible first so fadeIn can animate its alpha from 0 to 1 over 300
        // ms. Hiding it also disables it.
        ivWorkDelete.visibility = View.VISIBLE
        if (visibility == View.VISIBLE) {
            AnimatorUtils.fadeIn(ivWorkDelete, 300L, null, 0.0f, 1.0f)
        } else {
            ivWorkDelete.isEnabled = false
            ivWorkDelete.visibility = View.GONE
        }
    }

    override fun onItemClick(videoInfo: ExportWorksInfo) {
        try {
            // createType 4 is the same case treated as a macaron work when sharing. For that type,
            // an invalid path just returns. For other types, an invalid path removes the item from
            // the list and from storage.
            if (videoInfo.createType == 4) {
                if (!MediaFileUtils.isValidPath(videoInfo.videoPath))
                    return

                markAsRead(videoInfo)
                WorkMacaronActivity.launch(safeActivity, videoInfo)
            } else {
                if (!MediaFileUtils.isValidPath(videoInfo.videoPath)) {
                    adapter?.showErrorAndDelete(videoInfo)
                    supportPresenter.deleteWork(videoInfo)
                    return
                }
                WorkVideoPlayActivity.launch(safeActivity, videoInfo)
            }
        } catch (e: Exception) {
            // Any exception while checking the path or launching counts the work as broken, and it
            // is deleted the same way.
            e.printStackTrace()
            adapter?.showErrorAndDelete(videoInfo)
            supportPresenter.deleteWork(videoInfo)
        }
    }

    /**
     * 检查该作品是否在已选择列表中
     *
     * @param info 作品实体类
     */
    override fun canSelect(info: ExportWorksInfo): Boolean {
        // True when the work is in selectedList. The adapter calls this while binding rows, which
        // is why selectAll rebinds everything.
        return selectedList.indexOf(info) != -1
    }

    override fun showMessageCheck(info: CheckMsgInfo?, isCheck: Boolean) {

    }

    /**
     * selected becomes true only when every entry of worksList is selected. For example, with 3
     * works, ticking the third sets it. On deselect, it is set false whenever the counts differ.
     * In other cases the bean keeps its default value.
     */
    override fun onSelectChanged(selected: Boolean, videoInfo: ExportWorksInfo) {
        val eventBean = SelectChangeNotifyBean()
        if (selected) {
            selectedList.add(videoInfo)
            if (worksList != null && worksList!!.size == selectedList.size) {
                eventBean.selected = true
            }
        } else {
            selectedList.remove(videoInfo)
            if (worksList == null || worksList!!.size != selectedList.size) {
                eventBean.selected = false
            }
        }

        // A selection made of just one ad placeholder reports a count of 0. Mixed selections count
        // ad entries too, so all 3 works plus the ad give 4.
        if (selectedList.size == 1 && selectedList[0].isADData) {
            eventBean.count = 0
        } else {
            eventBean.count = selectedList.size
        }

        EventBus.getDefault().post(GlobalEvent.create(eventBean))
        // The delete button is enabled only while at least one item is selected.
        ivWorkDelete.isEnabled = selectedList.size > 0
    }

    override fun onItemLongClick(videoInfo: ExportWorksInfo) {
        AgentEvent.report("portfolio_menu")
        // The order of these items must match positions 0 to 3 in
        // WorkMenuClickListener.onItemClick.
        val arrs = arrayOf(
            this.getString(R.string.index_btn_rename),
            this.getString(R.string.index_btn_copy),
            this.getString(CommonR.string.index_btn_share),
            this.getString(R.string.index_btn_delete)
        )
        // This local adapter is for the menu dialog and hides the list adapter field.
        val adapter = TextListAdapter(context, arrs)
        Dialogs.showList(
            context,
            null,
            adapter,
            WorkMenuClickListener(this, videoInfo)
        ).show()
    }

    /**
     * 作品显示更新，需要上报并保存到相册
     */
    override fun showWorkUpdated(info: ExportWorksInfo?) {
        PosterBehaviorEvent.onEventWorkAdd()
        DraftStore.getInstance().reportAsync()
        logCode(R.string.index_txt_tips4)
        // The list is scrolled and works are observed again only when a work was passed in. A null
        // info only does the reporting.
        if (info != null) {
            recyclerList.smoothScrollToPosition(0)
            val filePath = MediaFileUtils.saveVideoToGallery(context, info.videoPath, null)
            // When the gallery copy gets a different, non-empty path, the default output file is
            // removed and the record is saved with the new path. For example, an exported file
            // moved to a new gallery path ends with videoPath pointing to that new file.
            if (!TextUtils.isEmpty(filePath) && !filePath.equals(info.videoPath)) {
                // 路径不同则删除默认输出文件
                FileUtils2.deletePath(info.videoPath)
                // 更新作品地址
                info.videoPath = filePath
                // 更新库
                supportPresenter.saveWork(info)
            }
            supportPresenter.observeWorks()
        }
    }

    /**
     * 是否包含作品
     */
    fun hasWorks():Boolean {
        // Checks the in-memory list first, which may also hold an ad placeholder. It then falls
        // back to the stored count from the presenter.
        return ((worksList?.size ?: 0) > 0
                || supportPresenter.getWorksCount() > 0)
    }

    fun loadWorks() {
        // Results come back through showWorks, which replaces the whole list.
        supportPresenter.observeWorks()
    }

    /**
     * Holds the fragment and the long-pressed work. The nested tasks read both back through this
     * instance.
     */
    class WorkMenuClickListener(
        private val fragment: WorksListFFragment,
        private val info: ExportWorksInfo
    ) : AdapterView.OnItemClickListener {

        override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            when (position) {
                0 // 重命名
                -> {
                    AgentEvent.report("portfolio_rename")
                    val runnable = RenameTask(this)
                    // Rename is gated by storage permission like delete. markAsRead still runs at
                    // once, whether or not the permission was granted.
                    if (fragment.ensureStoragePermission(runnable))
                        runnable.run()
                    fragment.markAsRead(info)
                }

                1 // 复制
                -> {
                    AgentEvent.report("portfolio_copy")
                    val runnable = CopyTask(this)
                    if (fragment.ensureStoragePermission(runnable))
                        runnable.run()
                    fragment.markAsRead(info)
                }

                2 // 分享

                -> {
                    AgentEvent.report("portfolio_share")
                    val isMacaron = info.createType == 4
                    // Sharing goes through the host activity, cast to MyWorksActivity. createType
                    // 4 tells it whether the work is a macaron.
                    if (fragment.safeActivity != null)
                        (fragment.safeActivity as MyWorksActivity).shareToThirdApp(info.videoPath, isMacaron)
                    fragment.markAsRead(info)
                }

                3 // 删除
                -> {
                    AgentEvent.report("portfolio_delete")
                    // The delete confirmation comes from confirmDelete. The work is marked read
                    // before the user answers.
                    fragment.confirmDelete(info)
                    fragment.markAsRead(info)
                }
            }
        }

        class RenameTask(private val menu: WorkMenuClickListener) : Runnable {
            override fun run() {
                menu.fragment.showRenameDialog(menu.info)
            }
        }

        class CopyTask(private val menu: WorkMenuClickListener) : Runnable {
            override fun run() {
                // Copying is left entirely to the presenter's refreshWork.
                menu.fragment.supportPresenter.refreshWork(menu.info)
            }

        }
    }

    /**
     * Deletes a single work, following the same steps as deleteSelected, then posts a selection
     * event with selected set to false. The count in that event comes from selectedList, which
     * this method leaves unchanged.
     */
    private fun confirmDelete(info: ExportWorksInfo) {
        Dialogs.showTwoButtons(
            context,
            getString(R.string.index_txt_guide5),
            getString(R.string.index_btn_confirm),
            getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                val runnable = Runnable {
                    adapter?.deleteWork(info)
                    supportPresenter.deleteWork(info)
                    totalCount = supportPresenter.getWorksCount()

                    logCode(CommonR.string.index_txt_tips3)
                    AgentEvent.report("portfolio_delete_success")
                    listener?.setLevel(1)

                    val list = worksList
                    if (list != null && list.size == 0) {
                        loadWorks()
                        listener?.reset()
                    }

                    val eventBean = SelectChangeNotifyBean()
                    eventBean.selected = false
                    if (selectedList.size == 1 && selectedList[0].isADData) {
                        eventBean.count = 0
                    } else {
                        eventBean.count = selectedList.size
                    }
                    EventBus.getDefault().post(GlobalEvent.create(eventBean))
                }
                if (ensureStoragePermission(runnable))
                    runnable.run()
            },
            null
        ).show()
    }

    /**
     * refresh null inserts an ad placeholder. true notifies the existing ad row, and false removes
     * it. index starts at the header count, so it is an adapter position rather than a list index.
     */
    fun insertAd(refresh: Boolean?) {
        var index = adapter?.headerLayoutCount ?: 0
        // Returns early when there are no works, when the VIP check passes, or when no ad unit
        // config exists for the tertiary code.
        if ((worksList?.size ?: 0) == 0)
            return
        val coreService = CoreService.getInstance()
        if (coreService.accountModule.isVipActive(false) || Contrl.getAdUnitConfig(
                context,
                ServiceCodes.getTertiaryCode()
            ) == null
        )
            return

        if (refresh == null) {
            val info = ExportWorksInfo(true)
            adRequested = true
            info.setCanShowAD(true)
            val noticeGoogleAdmob = object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(
                    adType: Int,
                    mainAdLoadId: Int
                ) {
                    super.loadAdSuccess(adType, mainAdLoadId)

                    // The ad normally goes at list index 2. If there are fewer than two works it
                    // goes at 1, and the value is capped at the list size. So 5 works give 2, 1
                    // work gives 1, and an empty list gives 0. The adapter position adds the
                    // header count.
                    var pagePos = 2
                    if ((worksList?.size ?: 0) < pagePos)
                        pagePos = 1
                    pagePos = Math.min(pagePos, worksList?.size ?: 0)

                    worksList?.add(pagePos, info)
                    adapter?.notifyItemInserted(index + pagePos)
                }
            }

            // A new native ad is loaded only when none is cached for this code. Otherwise the
            // success callback is called directly, so the placeholder is inserted at once.
            if (!AdUtils.getInstance()
                    .isLoadedAd(ServiceCodes.getTertiaryCode()) && adRequested
            ) {
                AdUtils.getInstance().loadNativeAd(
                    activity, ServiceCodes.getTertiaryCode()
                    , 1, null, noticeGoogleAdmob
                )
            } else
                noticeGoogleAdmob.loadAdSuccess(1, ServiceCodes.getTertiaryCode())
        } else {
            // Iterates over a copy so removeAt does not disturb the loop. index grows for each
            // non-ad entry, so it holds the ad's adapter position when an ad is found.
            // return@forEach only skips that increment, and the loop then goes on.
            adapter?.data?.toList()?.forEach {
                if (it is ExportWorksInfo && it.isADData) {
                    if (refresh) {
                        adapter?.notifyItemChanged(index)
                    } else {
                        adapter?.removeAt(index)
                    }
                    return@forEach
                }
                index++
            }
        }
    }

    // 隐藏广告位
    fun hideAd() {
        // Removes the ad row by calling insertAd with false.
        insertAd(false)
    }

    override fun showWorks(works: List<ExportWorksInfo>?) {
        val list = works.orEmpty()
        // Checked before the clear, so the layout animation plays only when the list was empty,
        // for example on the first load.
        val isEmpty = worksList?.isEmpty() == true
        worksList?.clear()
        // The count comes from the incoming list and is set before any ad is added, so it never
        // counts the ad row.
        totalCount = list.size
        val v = ArrayList(list)
        if (!v.isEmpty())
            worksList?.addAll(v)

        adapter?.notifyDataSetChanged()

        // Once an ad has been requested, each reload puts it back, because the clear above removed
        // it.
        if (adRequested) {
            insertAd(null)
        }
        if (isEmpty) {
            recyclerList.scheduleLayoutAnimation()
        }
        if (worksList != null && worksList!!.size == 0) {
            tvWorksEmpty.visibility = View.VISIBLE
        } else {
            tvWorksEmpty.visibility = View.GONE
        }
        listener?.reset()
        // The listener is reset at once and set to level 1 only after 200 ms.
        recyclerList.postDelayed({
            listener?.setLevel(1)
        }, 200)
    }

    fun refreshAd() {
        // Updates the existing ad row if an ad was requested. Otherwise it tries a first insert.
        insertAd(if (adRequested) true else null)
    }

    fun setListener(listener: StatusListener) {
        this.listener = listener
    }

    /**
     * 全选／反选
     * @param selectAll 是否全选
     */
    fun selectAll(selectAll: Boolean) {
        // Select all copies every entry of worksList, ad placeholders included. Both branches then
        // post the event and rebind every row so canSelect updates the checkboxes.
        if (selectAll) {
            selectedList.clear()
            if (null != worksList) {
                for (i in worksList!!.indices) {
                    selectedList.add(worksList!![i])
                }
            }
        } else {
            selectedList.clear()
        }
        val eventBean = SelectChangeNotifyBean()
        eventBean.selected = selectAll
        if (selectedList.size == 1 && selectedList[0].isADData) {
            eventBean.count = 0
        } else {
            eventBean.count = selectedList.size
        }
        EventBus.getDefault().post(GlobalEvent.create(eventBean))
        adapter?.notifyDataSetChanged()

    }

    /**
     * 显示重命名对话框
     * @param info 要重命名的作品
     */
    private fun showRenameDialog(info: ExportWorksInfo) {
        // On confirm, the keyboard is hidden, the dialog is closed, and the presenter renames the
        // work using the text of edt_pwd. Only a successful rename refreshes that row.
        renameDialog = Dialogs.showInputDialog(context
            , CommonR.string.index_txt_name
            , R.string.index_btn_confirm
            , R.string.index_btn_cancel
            , false
            , 50, DialogInterface.OnClickListener { dialogInterface, _ ->
                KeyboardUtils.hideKeyboard(renameDialog?.findViewById(R.id.edt_pwd))
                dialogInterface.dismiss()
                if (supportPresenter.renameWork(info, renameDialog?.findViewById<EditText>(R.id.edt_pwd)?.text.toString())) {
                    logCode(R.string.index_txt_success)
                    AgentEvent.report("portfolio_rename_success")
                    adapter?.refreshItem(info)
                } else {
                    logCode(R.string.index_txt_faild)
                }
            }, DialogInterface.OnClickListener { _, _ ->
                KeyboardUtils.hideKeyboard(renameDialog?.findViewById(R.id.edt_pwd))
                renameDialog?.dismiss()
            })
        renameDialog?.show()
        // After the dialog is shown, the field is filled with the current name, the cursor goes to
        // the end, and the keyboard opens after 200 ms.
        val et = renameDialog?.findViewById<EditText>(R.id.edt_pwd)
        et?.setText(info.getTempVideoName(""))
        et?.requestFocus()
        et?.text?.let { et.setSelection(it.length) }
        et?.postDelayed(ShowKeyboardRunnable(et),200)
        // The filters are set after setText, so the filled-in name is not checked by them. Later
        // edits cannot start with blank text and are limited to 50 characters.
        et?.filters = arrayOf(BlankInputFilter.instance, InputFilter.LengthFilter(50))
    }

    /**
     * A posted runnable that opens the soft keyboard on the given field.
     */
    class ShowKeyboardRunnable(private val text: EditText) : Runnable {
        override fun run() {
            KeyboardUtils.showKeyboard(text)
        }
    }

    /**
     * 禁止在开头输入空白字符
     */
    class BlankInputFilter : InputFilter {
        companion object {
            val instance = BlankInputFilter()
        }

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Rejects input that is only whitespace when the edit starts at the beginning (dend 0)
            // by returning an empty string. Returning null keeps the input. For example, a space
            // typed into an empty field is dropped, but a space after "a" is kept.
            return if (source!=null && source.trim().isEmpty() && dend == 0)
                ""
            else null
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the fragment pauses, if the rename dialog has a field.
        KeyboardUtils.hideKeyboard(renameDialog?.findViewById(R.id.edt_pwd))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 标记作品已读
     */
    private fun markAsRead(info: ExportWorksInfo) {
        // Only works with isRead 0 change. They are set to 1, saved and their row refreshed, while
        // works already read are left alone.
        if (info.isRead == 0) {
            info.isRead = 1
            CoreService.getInstance().worksModule.saveWorkInfo(info, false)
            adapter?.refreshItem(info)
        }
    }

    /**
     * 检查是否有存储权限，没有则请求
     *
     * @param runnable 权限获取成功后需要执行的逻辑
     */
    fun ensureStoragePermission(runnable: Runnable?): Boolean {
        // Returns true when both storage permissions are held, and the caller then runs its task
        // itself. Otherwise only WRITE_EXTERNAL_STORAGE is requested, false is returned, and the
        // task runs later from PermissionGrantListener. The rationale dialog repeats the request.
        // The result listener offers a dialog that starts the supplied settings intent.
        return if (PermissionManager.getInstance().checkPermissions(
                context,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        ) {
            true
        } else {
            val listener = PermissionGrantListener(runnable)
            PermissionRequest.with(activity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCode(permissionRequestCode)
                .grantListener(listener)
                .rationaleListener(object : RationaleListener {
                    override fun onShowRationale(requestCode: Int) {
                        Dialogs.showTwoButtons(
                            context,
                            this@WorksListFFragment.getString(R.string.NSPhotoLibraryUsageDescription),
                            this@WorksListFFragment.getString(R.string.index_btn_allow),
                            this@WorksListFFragment.getString(R.string.index_btn_cancel),
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                PermissionRequest.with(activity)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .requestCode(permissionRequestCode)
                                    .grantListener(listener).request()

                            },
                            null
                        ).show()
                    }
                })
                .setStrict(true).resultListener(ResultListener { requestCode, intent ->
                    Dialogs.showTwoButtons(
                        context,
                        this@WorksListFFragment.getString(R.string.permission_txt_storage1),
                        this@WorksListFFragment.getString(R.string.index_btn_setting),
                        getString(R.string.index_btn_cancel),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            this@WorksListFFragment.startActivity(intent)
                        },
                        null
                    ).show()
                })
                .request()
            false
        }
    }

    override fun refreshView() {

    }

    /**
     * Only a grant runs the task. Denial and never-ask-again do nothing.
     */
    class PermissionGrantListener(private val runnable: Runnable?) : GrantListener {
        override fun onNeverAskAgain(requestCode: Int) {}
        override fun onDenied(requestCode: Int) {}
        override fun onGranted(requestCode: Int) {
            runnable?.run()
        }
    }

    override fun onDestroyView() {
        // Unregistering happens in both onDestroyView and onDestroy. The isRegistered check makes
        // the second call do nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 作品变动时刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // Reloads the works only for MACARON or REFWORKS actions and ignores all other
        // GlobalEvents.
        if(event.action == ActionEnum.MACARON || event.action == ActionEnum.REFWORKS) {
            loadWorks()
        }
    }
}
