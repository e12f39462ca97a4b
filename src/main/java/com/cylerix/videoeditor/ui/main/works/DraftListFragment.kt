/*
 * Shows a list of saved video drafts that a subclass supplies, filters and binds to a
 * DraftAdapter, and handles the open, rename, copy, delete and multi-select delete actions the
 * adapter reports back. Each resume reloads drafts from SdkEntry into the shared drafts list, then
 * notifies the adapter and toggles the empty-state text. Changes are written through DraftStore,
 * and draftCount is re-read from it afterwards. An optional StatusListener is told to reset its
 * level after loads and deletions. Views are looked up by ViewIds on each use, so these calls need
 * the fragment's view to exist.
 */
package com.cylerix.videoeditor.ui.main.works

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.videoeditor.ui.main.adapter.DraftAdapter
import com.pelvovik.R
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.api.SdkEntry
import com.cylerix.core.exception.InvalidArgumentException
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.ui.lifecycle.LifecycleListener
import app.permission.PermissionUtils
import app.permission.AnimatorUtils
import app.permission.ToastUtil
import app.log.ViewIds
import app.macaron.callback.StatusListener
import app.edit.launcher.EditLauncher
import draft.cache.DraftStore
import app.base.util.DensityUtils
import app.editor.log.KeyboardUtils
import com.cylerix.android.videoeditor.R as AppR

/**
 * Subclasses provide the layout, create and attach the adapter and choose which drafts are shown;
 * this class drives loading and user actions.
 */
abstract class DraftListFragment : BaseFragment<LifecycleListener>(), DraftAdapter.OnDraftActionListener {


    /**
     * Set by the subclass in bindAdapter; every adapter call here is null-safe, so actions are
     * skipped while it is null.
     */
    var adapter: DraftAdapter? = null
    /**
     * Backing list refilled by refreshDrafts; it is cleared and appended to in place rather than
     * replaced, so it must be created by the subclass.
     */
    var drafts: ArrayList<IShortVideoInfo>? = null
    private var listener: StatusListener? = null
    /**
     * Drafts ticked in manage mode, matched through indexOf and remove, so equality of
     * IShortVideoInfo decides membership.
     */
    protected var selectedDrafts: ArrayList<IShortVideoInfo> = ArrayList()

    private var footerView: View? = null
    private var renameDialog: Dialog? = null
    /**
     * Set the first time a load yields at least one filtered draft and never cleared here.
     */
    private var draftsChanged = false
    /**
     * Time of the last accepted item click, used to drop clicks arriving within 500 ms.
     */
    private var lastPreviewTime = 0L
    /**
     * Total draft count before subclass filtering, so it can exceed drafts.size.
     */
    var draftCount: Int? = 0
        private set

    abstract fun createContentView(inflater: LayoutInflater): View

    protected fun initLayout() {
        bindAdapter()
    }

    abstract fun bindAdapter()

    protected fun bindDeleteButton() {
        // Starts disabled because nothing is selected yet; onItemCheckChanged enables it.
        getView()!!.findViewById<AppCompatImageView>(ViewIds.ivDelete).setEnabled(false)
        getView()!!.findViewById<AppCompatImageView>(ViewIds.ivDelete).setOnClickListener {
            // Inside this lambda this.listener is the fragment's StatusListener field, not this
            // local click listener.
            val listener = DialogInterface.OnClickListener { dialog, which ->
                dialog!!.dismiss()
                deleteSelected()
                setDeleteButtonState(View.GONE)
                this.listener?.release()
            }
            Dialogs.showTwoButtons(
                context,
                getString(R.string.index_txt_delete),
                getString(AppR.string.index_btn_confirm),
                getString(AppR.string.index_btn_cancel), listener, null
            ).show()
        }
    }

    abstract fun filterDrafts(drafts: List<IShortVideoInfo>): MutableList<IShortVideoInfo>?

    protected fun refreshDrafts() {
        // Captured before the list is cleared, so the layout animation runs only when the adapter
        // was empty beforehand, for example on the first load.
        val showAnimation = adapter?.itemCount == 0
        drafts?.clear()
        val draftList = SdkEntry.getDraftList(context)
        // Counts every draft from the SDK; a null list counts as 0.
        draftCount = draftList?.size ?: 0

        val filteredResult = filterDrafts(draftList)
        if (filteredResult != null && filteredResult.size > 0) {
            drafts?.addAll(filteredResult)
            if (!draftsChanged) {
                draftsChanged = true
            }
        }

        adapter?.notifyDataSetChanged()

        if (showAnimation) {
            view!!.findViewById<RecyclerView>(ViewIds.recyclerList).scheduleLayoutAnimation()
        }

        // A null drafts list compares unequal to 0, so that case takes the else branch and hides
        // the empty text.
        if (drafts?.size == 0) {
            view!!.findViewById<TextView>(ViewIds.tvDraftEmpty).visibility = View.VISIBLE
            addFooterAnimated()
        } else {
            view!!.findViewById<TextView>(ViewIds.tvDraftEmpty).visibility = View.GONE
        }
        listener?.setLevel(0)
    }

    /**
     * Returns the adapter's new edit-mode state, or false when there is no adapter; leaving the
     * mode drops the selection and hides the delete button, while entering fades it in.
     */
    fun toggleManageMode(): Boolean {
        return adapter?.toggleEditMode()?.also {
            if (!it) {
                selectedDrafts.clear()
                setDeleteButtonState(View.GONE)
                return@also
            }
            AgentEvent.report("draft_manage")
            setDeleteButtonState(View.VISIBLE)
        } ?: false
    }

    /**
     * Acts only when the adapter is in edit mode, so calling it outside manage mode changes
     * nothing.
     */
    fun resetManageMode() {
        adapter?.run {
            if (editMode) {
                toggleEditMode()
                selectedDrafts.clear()
                setDeleteButtonState(View.GONE)
                return
            }
        }
    }

    /**
     * Requires the alpha check because a fade-in can leave the button VISIBLE yet fully
     * transparent at its start value of 0.
     */
    fun isDeleteButtonVisible(): Boolean? =
        view?.findViewById<AppCompatImageView>(ViewIds.ivDelete) != null && (view!!.findViewById<AppCompatImageView>(
            ViewIds.ivDelete
        ).visibility == View.VISIBLE && view!!.findViewById<AppCompatImageView>(ViewIds.ivDelete).alpha > 0)

    /**
     * Deletes every ticked draft through the adapter, then re-reads the total from DraftStore
     * instead of subtracting locally.
     */
    private fun deleteSelected() {
        for (draft in selectedDrafts) {
            adapter?.deleteDraft(draft)
        }

        draftCount = DraftStore.getInstance().count()
        ToastUtil.show(R.string.index_txt_tips3)
        AgentEvent.report("draft_manage_delete")

        selectedDrafts.clear()
        listener?.setLevel(0)
        // When nothing remains, a full reload shows the empty state and footer, and the listener
        // is reset.
        if (drafts?.size == 0) {
            refreshDrafts()
            listener?.reset()
        }
    }

    /**
     * Prefers the cached list and queries the SDK only when that list is null or empty.
     */
    fun hasDrafts(context: Context?): Boolean {
        drafts?.run {
            if (size > 0) {
                return true
            }
        }
        val drafts = SdkEntry.getDraftList(context)
        return drafts != null && drafts.size > 0
    }

    /**
     * Any value other than View.VISIBLE disables and hides the button, so View.GONE and
     * View.INVISIBLE behave the same.
     */
    private fun setDeleteButtonState(visibility: Int) {
        view!!.findViewById<AppCompatImageView>(ViewIds.ivDelete).visibility = View.VISIBLE
        if (visibility == View.VISIBLE) {
            AnimatorUtils.fadeIn(view!!.findViewById(ViewIds.ivDelete), 300L,
                null, 0.0f, 1.0f
            )
        } else {
            view!!.findViewById<AppCompatImageView>(ViewIds.ivDelete).isEnabled = false
            view!!.findViewById<AppCompatImageView>(ViewIds.ivDelete).visibility = View.GONE
        }
    }

    fun setListener(listener: StatusListener) {
        this.listener = listener
    }

    /**
     * Called when the list is empty; the first call adds a spacer directly, and later calls
     * animate the stored footer before replacing it.
     */
    private fun addFooterAnimated() {
        // Adds a spacer footer directly when none has been stored yet.
        val footerView = footerView
        if (footerView == null) {
            addSpacerFooter()
            return
        }
        // Fades the current footer out, then swaps in a fresh spacer footer
        AnimatorUtils.fadeIn(
            footerView, 200L,
            object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // The callback fires after the animation, when the activity may already be
                    // gone, so no view is built then.
                    if (safeActivity == null || safeActivity!!.isDestroyed) {
                        return
                    }

                    val view = View(context)
                    val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPx(20f)
                    )
                    view.layoutParams = layoutParams

                    adapter?.setFooterView(view)
                    this@DraftListFragment.footerView = view
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            },
            1.0f, 0.3f
        )
    }

    /**
     * Builds a full-width, 20 dp high blank view as the adapter footer and keeps it so the next
     * call can animate it.
     */
    private fun addSpacerFooter() {
        val view = View(context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dpToPx(20f)
        )
        adapter?.setFooterView(view)
        footerView = view
    }

    private fun copyDraft(videoInfo: IShortVideoInfo) {
        // A non-negative insert result counts as success, and the reload then shows the new copy.
        if (DraftStore.getInstance().insert(videoInfo) >= 0) {
            ToastUtil.show(AppR.string.index_txt_tips4)
            refreshDrafts()
        } else {
            ToastUtil.show(AppR.string.index_txt_faild)
        }
    }

    private fun showRenameDialog(videoInfo: IShortVideoInfo) {
        // Hides the keyboard before dismissing, then writes the typed text as the draft's name and
        // refreshes only that row if DraftStore accepts the update.
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(AppR.id.edt_pwd))
            dialog.dismiss()
            val editText2 = renameDialog?.findViewById<EditText>(AppR.id.edt_pwd)
            videoInfo.name = (editText2?.text).toString()
            if (DraftStore.getInstance().update(videoInfo) >= 0) {
                adapter?.refreshItem(videoInfo)
                AgentEvent.report("draft_rename_success")
                ToastUtil.show(AppR.string.index_txt_success)
            } else {
                ToastUtil.show(AppR.string.index_txt_faild)
            }
        }
        val dismissListener = DialogInterface.OnClickListener { dialog, which ->
            KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(AppR.id.edt_pwd))
            dialog.dismiss()
        }
        // The 50 passed here matches the LengthFilter added below.
        renameDialog = Dialogs.showInputDialog(
            context, R.string.index_txt_name,
            AppR.string.index_btn_confirm,
            AppR.string.index_btn_cancel, false, 50, listener, dismissListener
        )
        renameDialog?.show()
        // The field is looked up only after show(), once the dialog's views exist.
        val editText = renameDialog?.findViewById<EditText>(AppR.id.edt_pwd)
        editText?.setText(videoInfo.name)
        editText?.requestFocus()
        if (editText != null) {
            val text = editText.text
            if (text != null) {
                // Puts the cursor after the current name so typing appends to it.
                editText.setSelection(text.length)
            }
        }
        val showKeyboardRunnable = object : Runnable {
            override fun run() {
                KeyboardUtils.showSoftInput(editText)
            }
        }
        // Delayed by 200 ms so the keyboard is requested once the dialog window can take focus.
        editText?.postDelayed(showKeyboardRunnable, 200)
        // Replacing filters drops any filters set on the field before, so the length limit is
        // applied again here.
        editText?.filters = arrayOf<InputFilter>(
            BlankInputFilter(), InputFilter.LengthFilter(50)
        )
    }

    // Rejects blank input typed at the start of the field
    private class BlankInputFilter : InputFilter {
        /**
         * Returning "" drops the inserted text and null keeps it; dend == 0 means the edit ends at
         * index 0. For example, a space typed into an empty field gives source " " and dend 0, so
         * it is rejected, while a space typed after "ab" has dend 2 and is kept.
         */
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            if (source != null && source.trim().length == 0 && dend == 0) {
                return ""
            }
            return null
        }
    }

    /**
     * Same flow as deleteSelected for one draft after confirmation: delete through the adapter,
     * re-read the count, then reload and reset when the list ends up empty.
     */
    private fun showDeleteDialog(videoInfo: IShortVideoInfo) {
        val listener = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface!!.dismiss()
            adapter?.deleteDraft(videoInfo)
            draftCount = DraftStore.getInstance().count()
            AgentEvent.report("draft_delete_success")
            ToastUtil.show(R.string.index_txt_tips3)
            this@DraftListFragment.listener?.setLevel(0)
            if (drafts?.size == 0) {
                refreshDrafts()
                this@DraftListFragment.listener?.reset()
            }
        }
        Dialogs.showTwoButtons(
            context,
            getString(R.string.index_txt_delete),
            getString(AppR.string.index_btn_confirm),
            getString(AppR.string.index_btn_cancel), listener, null
        ).show()
    }

    /**
     * The delete button is enabled only while at least one draft is ticked.
     */
    override fun onItemCheckChanged(selected: Boolean, videoInfo: IShortVideoInfo) {
        if (selected) {
            selectedDrafts.add(videoInfo)
        } else {
            selectedDrafts.remove(videoInfo)
        }
        view!!.findViewById<AppCompatImageView>(ViewIds.ivDelete).isEnabled =
            selectedDrafts.size > 0
    }

    override fun isItemChecked(videoInfo: IShortVideoInfo): Boolean {
        return selectedDrafts.indexOf(videoInfo) != -1
    }

    override fun onItemClick(videoInfo: IShortVideoInfo) {
        // The task opens the draft it was given, so a later click cannot change which draft opens.
        try {
            // Ignore repeated clicks within 500 ms
            if (System.currentTimeMillis() - lastPreviewTime < 500)
                return
            // Opening the editor needs a live activity, so clicks are ignored once it is
            // destroyed.
            if (safeActivity == null || safeActivity.isDestroyed)
                return

            // The draft opens only inside the permission callback, and 700 is passed through to
            // EditLauncher unchanged.
            PermissionUtils.requestStoragePermission(safeActivity!!, Runnable {
                EditLauncher.openDraft(safeActivity!!, videoInfo, 700)
            })
            // Recorded only after the permission request is issued, so clicks returned early do
            // not restart the 500 ms window.
            lastPreviewTime = System.currentTimeMillis()
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
            // A draft rejected as invalid is removed from the list.
            adapter?.onDraftError(videoInfo)
            listener?.setLevel(0)
        }
    }

    /**
     * The label order fixes the positions handled below: 0 renames, 1 copies and 2 deletes.
     */
    override fun onItemMenu(videoInfo: IShortVideoInfo) {
        AgentEvent.report("draft_menu")
        val labels = arrayOf(
            getString(AppR.string.index_btn_rename),
            getString(AppR.string.index_btn_copy),
            getString(AppR.string.index_btn_delete)
        )
        // This local adapter feeds the list dialog and hides the fragment's DraftAdapter field
        // within this method.
        val adapter = TextListAdapter(context, labels)
        val itemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                when (position) {
                    0 -> {
                        AgentEvent.report("draft_rename")
                        showRenameDialog(videoInfo)
                    }
                    1 -> {
                        AgentEvent.report("draft_copy")
                        copyDraft(
                            videoInfo
                        )
                    }
                    2 -> {
                        AgentEvent.report("draft_delete")
                        showDeleteDialog(videoInfo)
                    }
                }
            }
        Dialogs.showList(context, null, adapter, itemClickListener)
            .show()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The subclass builds the whole view; no container is passed to it.
        return createContentView(inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Hides any keyboard opened for the rename field so it does not stay up after the fragment
        // pauses.
        KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(AppR.id.edt_pwd))
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up drafts created or changed elsewhere.
        refreshDrafts()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is bound before the delete button, and both run here because they need
        // getView() to be non-null.
        initLayout()
        bindDeleteButton()
    }
}
