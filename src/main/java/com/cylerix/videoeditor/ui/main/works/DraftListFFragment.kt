/*
 * Shows saved drafts in a list and handles opening, renaming, copying, deleting and
 * multi-selecting them, with an optional native ad row mixed in. draftList is handed to
 * DraftAdapter when it is built; reloadDraftList and insertAdItem edit draftList and then notify
 * the adapter. selectedList holds the checked entries, and each selection change posts a
 * SelectChangeNotifyBean through EventBus and enables or disables ivDelete. The adapter and views
 * must exist, which happens in onViewCreated, before reloadDraftList runs. onResume calls
 * reloadDraftList when EditActivity.isCreated is set or the adapter shows nothing.
 */
package com.cylerix.videoeditor.ui.main.works

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.editor.log.DeviceUtil
import app.editor.log.DisplayUtil
import app.editor.log.KeyboardUtils
import app.editor.log.UiLogger
import app.draft.transfer.DraftTransfer
import app.codes.ServiceCodes
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.permission.AnimatorUtils
import app.permission.PermissionUtils
import app.draft.save.DraftUpdateDialog
import app.edit.launcher.EditLauncher
import app.log.logCode
import app.macaron.callback.StatusListener
import app.works.contract.WorksContract
import app.works.presenter.WorksBasePresenter
import com.cylerix.android.videoeditor.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.RefDraftEventBean
import com.cylerix.core.event.bean.SelectChangeNotifyBean
import com.cylerix.core.exception.InvalidArgumentException
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.draft.data.ShortVideoInfoImp
import com.cylerix.edit.EditActivity
import com.cylerix.videoeditor.ui.main.adapter.DraftAdapter
import draft.cache.DraftStore
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.Contrl
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import kotlinx.android.synthetic.main.fragment_draft_f_list.*
import org.greenrobot.eventbus.EventBus

class DraftListFFragment : BaseFragment<WorksContract>(), DraftAdapter.OnDraftActionListener,
    WorksContract.WorksView {
    /**
     * Null until setupRecyclerView runs, and it stays null if the fragment had no context then,
     * which is why every use goes through safe calls.
     */
    var draftAdapter: DraftAdapter? = null
        private set
    /**
     * Created together with the adapter in setupRecyclerView; reloadDraftList refills it in place
     * with clear and addAll rather than replacing the list.
     */
    var draftList: ArrayList<IShortVideoInfo>? = null
        private set
    private var listener: StatusListener? = null
    private var footerView: View? = null
    /**
     * Rename dialog from showRenameDialog; onPause and both dialog buttons look up its edt_pwd
     * field to hide the keyboard.
     */
    private var dialog: Dialog? = null
    /**
     * Set to true on the first reload that finds at least one draft, and never reset here.
     */
    var draftsLoaded = false
    /**
     * Set by insertAdItem when it starts placing an ad; while it is true, reloadDraftList inserts
     * the ad row again after refilling the list.
     */
    var showAd = false
    /**
     * Time of the last accepted item click; onItemClick ignores clicks that come less than 500 ms
     * after it.
     */
    var lastClickTime = 0L
    /**
     * Draft count from the last reload, or from DraftStore.count() after a delete; 0 when the SDK
     * returns null.
     */
    var draftCount: Int? = 0
        private set

    companion object {
        fun newInstance(): DraftListFFragment {
            return DraftListFFragment()
        }
    }

    /**
     * True only when the delete button is visible and its alpha is above zero, so a fade-in counts
     * as soon as it starts; false when there is no view.
     */
    fun isDeleteVisible(): Boolean? {
        if (view != null && ivDelete != null) {
            return ivDelete.visibility == View.VISIBLE
                    && ivDelete.alpha > 0
        }
        return false
    }

    /**
     * The programmatic click runs the confirmation dialog set up in setupDeleteButton, so ivDelete
     * must exist when this is called.
     */
    fun triggerDeleteClick() {
        ivDelete.performClick()
    }

    /**
     * Opens a draft once storage permission is granted. Repeat clicks within 500 ms are ignored,
     * and so are clicks while the host activity is missing or destroyed. ShortVideoInfoImp drafts
     * that report isNeedTransfer go through transferDraft first; all others open directly through
     * EditLauncher.
     */
    override fun onItemClick(info: IShortVideoInfo) {
        UiLogger.logLink("onClickItem")
        try {
            // Example: a click at 1200 ms after one accepted at 1000 ms is ignored because 200 <
            // 500; lastClickTime moves only on accepted clicks, right after the permission
            // request, not when permission is granted.
            if (System.currentTimeMillis() - lastClickTime >= 500 && (safeActivity != null && !safeActivity!!.isDestroyed)) {
                PermissionUtils.requestStoragePermission(safeActivity!!, Runnable {
                    if (info is ShortVideoInfoImp && info.isNeedTransfer()) {
                        UiLogger.logLink("onClickItem transfer")
                        transferDraft(info)
                    } else {
                        EditLauncher.openDraft(
                            safeActivity!!,
                            info,
                            700
                        )
                    }
                })
                lastClickTime = System.currentTimeMillis()
            }
        } catch (e: InvalidArgumentException) {
            // An InvalidArgumentException from the permission request or the opener marks this
            // draft as broken in the adapter and resets the status listener level.
            e.printStackTrace()
            draftAdapter?.onDraftError(info)
            listener?.setLevel(0)
        }
    }

    /**
     * Asks through DraftUpdateDialog before transferring. On confirm with a network connection,
     * the draft is transferred, written back to DraftStore and then opened; without a network only
     * an error code is logged.
     */
    private fun transferDraft(info: ShortVideoInfoImp) {
        DraftUpdateDialog.showDialog(safeActivity, 0.55f).setListener(object : DraftUpdateDialog.UpdateListener {
            override fun onUpdate() {
                if (safeActivity != null && DeviceUtil.isNetworkConnected(safeActivity)) {
                    DraftTransfer.startTransfer(safeActivity, info, true, Runnable {
                        DraftStore.getInstance().update(info)
                        EditLauncher.openDraft(
                            safeActivity!!,
                            info,
                            700
                        )
                    })
                } else {
                    logCode(R.string.index_txt_error4)
                }
            }
        })
    }

    /**
     * Menu positions 0, 1 and 2 map to rename, copy and delete in the same order as mTitleItems,
     * so reordering the array means changing the when branches to match.
     */
    override fun onItemMenu(info: IShortVideoInfo) {
        AgentEvent.report("draft_menu")
        val mTitleItems = arrayOf(
            getString(R.string.index_btn_rename),
            getString(R.string.index_btn_copy),
            getString(R.string.index_btn_delete)
        )
        val listAdapter = TextListAdapter(context, mTitleItems)
        Dialogs.showList(context, null, listAdapter, AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    AgentEvent.report("draft_rename")
                    showRenameDialog(info)
                }
                1 -> {
                    AgentEvent.report("draft_copy")
                    copyDraft(info)
                }
                2 -> {
                    AgentEvent.report("draft_delete")
                    confirmDelete(info)
                }
            }
        }).show()
    }

    /**
     * Checked entries in manage mode. isItemChecked finds them by equality, and the list can hold
     * the ad placeholder when select-all copied it from draftList.
     */
    private val selectedList = ArrayList<IShortVideoInfo>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_draft_f_list, null)
    }
    override fun bindPresenter(): WorksContract {
        return WorksBasePresenter(this)
    }

    override fun onPause() {
        super.onPause()
        // dialog is null before the first rename, so the lookup passes null in that case.
        KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupDeleteButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing footerView lets addFooterViews build new footers for the next view instead of
        // returning early.
        footerView = null
    }

    override fun isItemChecked(shortVideoInfoImp: IShortVideoInfo): Boolean {
        // Depends on the draft type's equals; -1 means the entry is not selected.
        return selectedList.indexOf(shortVideoInfoImp) != -1
    }

    fun setStatusListener(listener: StatusListener) {
        this.listener = listener
    }

    /**
     * Replaces the selection with every draftList entry, including any ad placeholder, or empties
     * it. It then posts the new state and redraws all rows. The posted count is 0 when the only
     * selected entry is the ad row and the selection size otherwise; for example, two drafts plus
     * an ad give 3.
     */
    fun setAllSelected(isAllSelected: Boolean) {
        if (isAllSelected) {
            selectedList.clear()
            draftList?.let {
                selectedList.addAll(it)
            }
        } else {
            selectedList.clear()
        }
        val selectChangeNotifyBean = SelectChangeNotifyBean()
        selectChangeNotifyBean.selected = isAllSelected
        if (selectedList.size == 1 && selectedList[0] is ShortVideoInfoImp) {
            if ((selectedList[0] as ShortVideoInfoImp).isAdItem()) {
                selectChangeNotifyBean.count = 0
            } else {
                selectChangeNotifyBean.count = selectedList.size
            }
        } else {
            selectChangeNotifyBean.count = selectedList.size
        }
        EventBus.getDefault().post(GlobalEvent.create(selectChangeNotifyBean))
        // Delete is enabled only while something is selected.
        ivDelete?.isEnabled = selectedList.isNotEmpty()
        draftAdapter?.notifyDataSetChanged()
    }

    /**
     * Flips the adapter's edit mode and returns the new state, which is also false when there is
     * no adapter. Leaving manage mode drops the selection without posting a selection event.
     */
    fun toggleManageMode(): Boolean {
        val isManageMode = draftAdapter?.toggleEditMode() == true
        if (isManageMode) {
            AgentEvent.report("draft_manage")
            setDeleteVisibility(View.VISIBLE)
        } else {
            selectedList.clear()
            setDeleteVisibility(View.GONE)
        }
        return isManageMode
    }

    /**
     * Unlike toggleManageMode, it acts only when edit mode is on, so calling it while already off
     * does nothing.
     */
    fun resetManageMode() {
        if (draftAdapter?.editMode == true) {
            draftAdapter?.toggleEditMode()
            selectedList.clear()
            setDeleteVisibility(View.GONE)
        }
    }

    /**
     * Adapter callback for one checkbox. selected becomes true once every list entry is checked
     * and false after an uncheck leaves fewer than all checked. The count follows the same rule as
     * setAllSelected; for example, with 3 entries and 2 checked, checking the third gives selected
     * true and count 3.
     */
    override fun onItemCheckChanged(selected: Boolean, model: IShortVideoInfo) {
        val emptyEvent: SelectChangeNotifyBean = SelectChangeNotifyBean()
        if (selected) {
            selectedList.add(model)
            draftList?.let {
                if (it.size == selectedList.size) {
                    emptyEvent.selected = true
                }
            }
        } else {
            selectedList.remove(model)
            if (draftList?.size != selectedList.size) {
                emptyEvent.selected = false
            }
        }

        if (selectedList.size == 1 && selectedList[0] is ShortVideoInfoImp) {
            if ((selectedList[0] as ShortVideoInfoImp).isAdItem()) {
                emptyEvent.count = 0
            } else {
                emptyEvent.count = selectedList.size
            }
        } else {
            emptyEvent.count = selectedList.size
        }
        EventBus.getDefault().post(GlobalEvent.create(emptyEvent))
        ivDelete.isEnabled = selectedList.isNotEmpty()
    }

    /**
     * A negative result from DraftStore.insert means the copy failed. On success, other screens
     * get a RefDraftEventBean and this list reloads from the SDK so the copy appears.
     */
    private fun copyDraft(info: IShortVideoInfo) {
        if (DraftStore.getInstance().insert(info) >= 0) {
            EventBus.getDefault().post(GlobalEvent.create(RefDraftEventBean()))
            logCode(R.string.index_txt_tips4)
            reloadDraftList()
        } else {
            logCode(R.string.index_txt_faild)
        }
    }

    /**
     * Opens an input dialog filled with the current name, with the cursor at the end and the
     * keyboard shown 200 ms later. The confirm button saves the field through DraftStore.update
     * and refreshes only that row; a negative result logs a failure code.
     */
    private fun showRenameDialog(info: IShortVideoInfo) {
        dialog = Dialogs.showInputDialog(context, com.cylerix.R.string.index_txt_name,
            R.string.index_btn_confirm,
            R.string.index_btn_cancel,
            false,
            50,
            DialogInterface.OnClickListener { di, _ ->
                KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
                di.dismiss()
                val etName = dialog?.findViewById<EditText>(R.id.edt_pwd)
                info.setName(etName?.text.toString())
                if (DraftStore.getInstance().update(info) >= 0) {
                    draftAdapter?.refreshItem(info)
                    AgentEvent.report("draft_rename_success")
                    EventBus.getDefault().post(GlobalEvent.create(RefDraftEventBean()))
                    logCode(R.string.index_txt_success)
                } else {
                    logCode(R.string.index_txt_faild)
                }

            },
            DialogInterface.OnClickListener { di, _ ->
                KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
                di.dismiss()
            })


        dialog?.show()
        val edtName = dialog?.findViewById<EditText>(R.id.edt_pwd)
        edtName?.setText(info.getName())
        edtName?.requestFocus()
        // Puts the cursor after the filled-in name, or at 0 when the text is null.
        edtName?.setSelection(edtName.text?.length ?: 0)
        edtName?.postDelayed(ShowKeyboardRunnable(edtName), 200)
        // Filters are set after setText, so they do not check the filled-in name; later edits are
        // capped at 50 characters and cannot insert blanks at position zero.
        val filters = arrayOf<InputFilter>(BlankInputFilter, InputFilter.LengthFilter(50))
        edtName?.filters = filters
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag after the reload means only the first resume after it is set reloads;
        // a null adapter gives a null itemCount, which does not equal 0.
        if (EditActivity.isCreated || draftAdapter?.itemCount == 0) {
            reloadDraftList()

            EditActivity.isCreated = false
        }
    }

    /**
     * Adds a dismissible tip at footer index 0, unless the tip was closed before, and then a blank
     * spacer at index 1. The early return checks footerView, which holds the spacer once this
     * method has run, so later reloads add nothing more until onDestroyView clears it.
     */
    fun addFooterViews() {
        if (footerView != null) {
            return
        }
        if (!ConfigMng.getInstance().getBoolean("key_is_tip_draft", false)) {
            footerView = LayoutInflater.from(context).inflate(R.layout.item_draft_foot, null)
            footerView?.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
                replaceFooterWithSpacer()
                // Saving this key makes later views skip the tip; apply() commits the change.
                ConfigMng.getInstance().putBoolean2("key_is_tip_draft", true)
                ConfigMng.getInstance().apply()
            }
        }
        footerView?.let {
            draftAdapter?.addFooterView(it,0, LinearLayout.VERTICAL)
        }
        footerView = View(context)
        // Example: a 168 px navigation height plus 20 dp at 3x density (60 px) gives a 228 px
        // spacer.
        val defaultTabHeight = resources.getDimensionPixelOffset(com.cylerix.R.dimen.bottom_navigation_height)
        footerView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtil.dpToPx(20f) + defaultTabHeight
        )
        footerView?.let { draftAdapter?.addFooterView(it,1, LinearLayout.VERTICAL) }
    }

    /**
     * With showAd already true only the existing ad row is redrawn; otherwise a new ad row is
     * requested.
     */
    fun refreshAdItem() {
        insertAdItem(if (showAd) true else null)
    }

    /**
     * Removes the first ad row found in the adapter; showAd keeps its value.
     */
    fun removeAdItem() {
        insertAdItem(false)
    }

    /**
     * Refills draftList from the SDK and updates draftCount. When there is at least one draft it
     * also adds the footers and sets draftsLoaded, then redraws the list. Clearing the list drops
     * any ad row, which is inserted again when showAd is set. An empty result shows the empty text
     * and swaps the footer for a spacer.
     */
    fun reloadDraftList() {
        // Read before clearing so it reflects the state before this reload; the layout animation
        // plays only on that first fill.
        val isEmpty = draftAdapter?.itemCount == 0;
        draftList?.clear()
        val list: List<IShortVideoInfo>? = SdkEntry.getDraftList(context)
        draftCount = list?.size ?: 0
        if (list != null && !list.isEmpty()) {
            addFooterViews()
            draftList?.addAll(list)
            if (!draftsLoaded) {
                draftsLoaded = true
            }
        }
        draftAdapter?.notifyDataSetChanged()
        if (showAd) {
            insertAdItem(null)
        }
        if (isEmpty) {
            recyclerList.scheduleLayoutAnimation()
        }
        val mTvEmpty = tvDraftEmpty
        if (draftList?.size==0) {
            mTvEmpty.visibility = View.VISIBLE
            replaceFooterWithSpacer();
        } else {
            mTvEmpty.visibility = View.GONE
        }
        // The status listener level goes back to 0 after every reload.
        listener?.setLevel(0)
    }

    /**
     * draftList and the adapter are created together only when a context is present; without one
     * both stay null.
     */
    private fun setupRecyclerView() {
        recyclerList.apply {
            val mLayoutManager = LinearLayoutManager(this@DraftListFFragment.context, LinearLayoutManager.VERTICAL, false)
            layoutManager = mLayoutManager
            itemAnimator = DefaultItemAnimator()
        }
        draftAdapter = if (context != null) {
            draftList = ArrayList()
            DraftAdapter(R.layout.item_draft_f_layout, draftList!!)
        } else {
            null
        }
        draftAdapter?.listener = this
        ivDelete.isEnabled = false
        recyclerList.apply {
            // Fixed size tells RecyclerView that adapter changes do not resize the view itself,
            // and disabling nested scrolling stops it passing scroll to an enclosing parent.
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            adapter = draftAdapter
        }
    }

    /**
     * Delete starts disabled and only selection changes enable it. A click asks for confirmation,
     * then deletes the selected drafts, hides the button and releases the status listener.
     */
    private fun setupDeleteButton() {
        ivDelete.isEnabled = false
        ivDelete.setOnClickListener {

            Dialogs.showTwoButtons(context,
                getString(com.cylerix.R.string.index_txt_delete),
                getString(R.string.index_btn_confirm),
                getString(R.string.index_btn_cancel),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    deleteSelected()
                    setDeleteVisibility(View.GONE)
                    listener?.release()
                }, null).show()
        }
    }

    /**
     * Deletes each selected entry through the adapter except the ad placeholder, then reads
     * draftCount from DraftStore and clears the selection. If the list ends up empty, it reloads
     * to show the empty state and resets the listener.
     */
    private fun deleteSelected() {
        for (shortVideoInfoImp in selectedList) {
            val isAd = shortVideoInfoImp is ShortVideoInfoImp && shortVideoInfoImp.isAdItem()
            if (isAd) {
                continue
            }
            draftAdapter?.deleteDraft(shortVideoInfoImp)
        }
        draftCount = DraftStore.getInstance().count()
        logCode(com.cylerix.R.string.index_txt_tips3)
        AgentEvent.report("draft_manage_delete")
        selectedList.clear()
        listener?.setLevel(0)
        if (draftList?.size == 0) {
            reloadDraftList()
            listener?.reset()
        }
    }

    /**
     * Only VISIBLE is told apart from the rest: it fades the button in from alpha 0 to 1 over 300
     * ms. Any other value disables and hides the button.
     */
    private fun setDeleteVisibility(visibility: Int) {
        if (ivDelete == null) {
            return
        }
        ivDelete.visibility = View.VISIBLE
        if (visibility == View.VISIBLE) {
            AnimatorUtils.fadeIn(ivDelete, 300, null, 0.0f, 1.0f)
        } else {
            ivDelete.isEnabled = false
            ivDelete.visibility = View.GONE
        }
    }

    /**
     * Answers from the loaded list when it has entries, an ad row included; otherwise it asks the
     * SDK with the given context and returns false on null.
     */
    fun hasDrafts(activity: Context?): Boolean {
        if (draftList != null && draftList!!.size > 0) {
            return true
        }
        val list: List<IShortVideoInfo>? = SdkEntry.getDraftList(activity)
        if (list != null) {
            return list.size > 0
        }
        return false
    }

    /**
     * Deletes one draft from the item menu after confirmation and updates draftCount. It then
     * posts selected false with the count rule from setAllSelected, followed by a refresh event;
     * selectedList itself is not changed.
     */
    private fun confirmDelete(info: IShortVideoInfo) {
        Dialogs.showTwoButtons(context,
            getString(com.cylerix.R.string.index_txt_delete),
            getString(R.string.index_btn_confirm),
            getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                draftAdapter?.deleteDraft(info)
                this.draftCount = DraftStore.getInstance().count()
                AgentEvent.report("draft_delete_success")
                logCode(com.cylerix.R.string.index_txt_tips3)
                listener?.setLevel(0)
                if (draftList?.size == 0) {
                    reloadDraftList()
                    listener?.reset()
                }
                val selectChangeNotifyBean = SelectChangeNotifyBean()
                selectChangeNotifyBean.selected = false
                if (selectedList.size == 1 && selectedList[0] is ShortVideoInfoImp) {
                    if ((selectedList[0] as ShortVideoInfoImp).isAdItem()) {
                        selectChangeNotifyBean.count = 0
                    } else {
                        selectChangeNotifyBean.count = this.selectedList.size
                    }
                } else {
                    selectChangeNotifyBean.count = this.selectedList.size
                }
                EventBus.getDefault().post(GlobalEvent.create(selectChangeNotifyBean))
                EventBus.getDefault().post(GlobalEvent.create(RefDraftEventBean()))
            }, null).show()
    }

    /**
     * flag null inserts a new ad placeholder, true redraws the existing ad row and false removes
     * it. Nothing happens for an empty list, an active VIP account or a missing ad unit config.
     * startIndex starts at the header count because adapter positions include headers and
     * draftList indices do not.
     */
    fun insertAdItem(flag: Boolean?){
        if ((draftList?.size ?: 0) == 0) {
            return
        }
        if (CoreService.getInstance().accountModule.isVipActive(false) || Contrl.getAdUnitConfig(context, ServiceCodes.getTertiaryCode()) == null) {
            return
        }
        var startIndex = draftAdapter?.headerLayoutCount ?: 0
        if (flag == null) {
            val info = ShortVideoInfoImp(true)
            // Set before the ad loads, so a reload that comes first still inserts the row again.
            showAd = true
            info.setAdEnabled(true)
            val simpleGoogleAdmob = object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(adId: Int, weight: Int) {
                    super.loadAdSuccess(adId, weight)
                    // The ad goes after the second draft, or after the first one when there are fewer
                    var inserIndex = 2
                    // Examples: 5 drafts put the ad at index 2, and 1 draft gives minOf(1, 1) = 1;
                    // the size is read when the load finishes, not when it was requested.
                    if ((draftList?.size ?: 0) < 2) {
                        inserIndex = minOf(1, draftList?.size ?: 0)
                    }
                    draftList?.add(inserIndex, info)
                    // Adds the header offset; with one header and index 2, position 3 is notified.
                    draftAdapter?.notifyItemInserted(startIndex + inserIndex)
                }
            }

            // A native ad is loaded only when none is cached yet; otherwise the success callback
            // runs at once and the row appears immediately.
            if (!AdUtils.getInstance().isLoadedAd(ServiceCodes.getTertiaryCode()) && showAd) {
                AdUtils.getInstance().loadNativeAd(activity, ServiceCodes.getTertiaryCode(), 1, null, simpleGoogleAdmob)
            } else {
                simpleGoogleAdmob.loadAdSuccess(1, ServiceCodes.getTertiaryCode())
            }
        } else {
            // Counts positions from the header offset up to the ad row. With true, return@forEach
            // ends only that element's step and iteration goes on; with false, the method returns
            // right after the removal.
            draftAdapter?.data?.forEach { element ->
                if (element is ShortVideoInfoImp && element.isAdItem()) {
                    if (flag) {
                        draftAdapter?.notifyItemChanged(startIndex)
                    } else {
                        draftAdapter?.removeAt(startIndex)
                        // The removal changes the list being iterated
                        return
                    }
                    return@forEach
                }
                startIndex++
            }
        }
    }

    /**
     * Does nothing without a footer. Otherwise it runs the fade helper on the current footer over
     * 200 ms with alpha values 1.0 and 0.3. If the activity is still alive when the fade ends, it
     * sets a 20 dp blank view as the adapter footer and keeps it in footerView.
     */
    private fun replaceFooterWithSpacer() {
        val footer = footerView ?: return
        AnimatorUtils.fadeIn(footer, 200, object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Once faded, the tip footer gives way to a blank spacer
                if (safeActivity != null && !safeActivity!!.isDestroyed) {
                    val spacerView = View(context)
                    val params = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(20f)
                    )
                    spacerView.layoutParams = params

                    draftAdapter?.setFooterView(spacerView)
                    footerView = spacerView
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        }, 1.0f, 0.3f)
    }

}
