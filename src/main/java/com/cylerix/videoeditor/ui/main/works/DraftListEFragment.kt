/*
 * Shows the saved video drafts in a vertical list, where each draft can be opened for editing,
 * renamed, copied or deleted from its menu, and several checked drafts can be deleted at once. The
 * fragment creates one `drafts` list and gives that same instance to DraftAdapter. reloadDrafts
 * then clears and refills this list in place and notifies the adapter. The adapter reports
 * checkbox changes back through the listener callbacks, which update selectedDrafts and the delete
 * button. A footer tip shows until the user closes it, and that choice is remembered under a
 * ConfigMng key.
 */
package com.cylerix.videoeditor.ui.main.works

import android.animation.Animator
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.main.adapter.DraftAdapter
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.api.SdkEntry
import com.cylerix.draft.data.ShortVideoInfoImp
import com.cylerix.core.exception.InvalidArgumentException
import kotlinx.android.synthetic.main.fragment_draft_e_list.*
import app.base.util.DensityUtils
import app.editor.log.KeyboardUtils
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.ui.lifecycle.LifecycleListener
import app.permission.PermissionUtils
import app.permission.AnimatorUtils
import app.permission.ToastUtil
import app.macaron.callback.StatusListener
import app.share.LeadingSpaceWatcher
import app.edit.launcher.EditLauncher
import draft.cache.DraftStore

class DraftListEFragment : BaseFragment<LifecycleListener?>(), DraftAdapter.OnDraftActionListener {
    private var adapter: DraftAdapter? = null
    /**
     * Drafts the user has checked. Lookups and removals go through indexOf/remove, so they depend
     * on the element type's equals.
     */
    private val selectedDrafts = ArrayList<IShortVideoInfo>()
    /**
     * The adapter holds this exact instance, so it is cleared and refilled rather than reassigned;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private var drafts: ArrayList<IShortVideoInfo>? = null
    private var presenter: StatusListener? = null
    private var footerView: View? = null
    /**
     * Time in milliseconds of the last accepted open, used by onItemClick to ignore repeated taps.
     */
    private var lastOpenTime: Long = 0
    private var dialog: Dialog? = null
    private var draftCount: Int? = null
    private var hasDrafts = false
    /**
     * Linear search over selectedDrafts, run for each row the adapter checks.
     */
    override fun isItemChecked(shortVideoInfoImp: IShortVideoInfo): Boolean {
        return selectedDrafts.indexOf(shortVideoInfoImp) != -1
    }

    override fun onItemCheckChanged(selected: Boolean, videoInfo: IShortVideoInfo) {
        if (selected) selectedDrafts.add(videoInfo) else selectedDrafts.remove(videoInfo)
        // The delete button stays enabled only while at least one draft is checked.
        ivDelete.isEnabled = selectedDrafts.size > 0
    }

    override fun onItemClick(videoInfo: IShortVideoInfo) {
        // The task opens the videoInfo it was given, so a later click cannot change which draft
        // gets opened.
        try {
            val activity = safeActivity
            // Taps within 500 ms of the last accepted one are dropped: with lastOpenTime at 1000,
            // a tap at 1400 is ignored and one at 1500 goes through. lastOpenTime is set when the
            // permission request is made, not when the draft actually opens.
            if (System.currentTimeMillis() - lastOpenTime >= 500 && activity != null && !activity.isDestroyed) {
                PermissionUtils.requestStoragePermission(activity, Runnable {
                    // safeActivity is read again when the callback runs, rather than reusing the
                    // activity checked above.
                    EditLauncher.openDraft(safeActivity!!, videoInfo, 700)
                })
                lastOpenTime = System.currentTimeMillis()
            }
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
            adapter?.onDraftError(videoInfo)
            presenter?.setLevel(0)
        }
    }

    override fun onItemMenu(info: IShortVideoInfo) {
        AgentEvent.report("draft_menu")
        val menuItems = arrayOf(
            getString(R.string.index_btn_rename),
            getString(R.string.index_btn_copy),
            getString(R.string.index_btn_delete)
        )
        val adapter = TextListAdapter(context, menuItems)
        Dialogs.showList(context, null, adapter, object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions follow the order of menuItems (0 rename, 1 copy, 2 delete), so
                // reordering that array means updating these branches as well.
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
            }
        }).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_draft_e_list, null)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing footerView lets setupFooter build a fresh footer for the next view, since it
        // returns early whenever one is already set.
        footerView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initDeleteButton()
    }

    private fun setupFooter() {
        // Stops the footer from being added more than once while this view lives.
        if (footerView != null) return

        // While the flag is false the tip layout is used; its close button fades the tip out and
        // saves the flag, so later loads take the else branch.
        if (!ConfigMng.getInstance().getBoolean("key_is_tip_draft", false)) {
            // 提示未关闭时：添加带关闭按钮的布局
            footerView = LayoutInflater.from(context)
                .inflate(R.layout.item_draft_foot, null).apply {
                    findViewById<ImageView?>(R.id.ivClose)?.setOnClickListener {
                        addFooterAnimated()
                        ConfigMng.getInstance().putBoolean("key_is_tip_draft", true)
                        ConfigMng.getInstance().apply()
                    }
                }
        } else {
            // Blank spacer as tall as the bottom navigation plus 20dp. At density 3 with a 150 px
            // navigation bar, that is 150 + 60 = 210 px.
            footerView = View(context)
            val dimensionPixelOffset: Int = resources.getDimensionPixelOffset(
                com.pelvovik.R.dimen.bottom_navigation_height
            )
            footerView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(20f) + dimensionPixelOffset
            )
        }
        footerView?.let { adapter?.addFooterView(it, 0, 1) }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the store each time the fragment resumes, so the list matches the saved
        // drafts.
        reloadDrafts()
    }

    fun getAdapter(): DraftAdapter? {
        return adapter
    }

    fun getDrafts(): ArrayList<IShortVideoInfo>? {
        return drafts
    }

    private fun initRecyclerView() {
        recyclerList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerList.itemAnimator = DefaultItemAnimator()
        // Without a context, adapter and drafts both stay null, and every later adapter?. and
        // drafts?. call does nothing.
        adapter = if (context != null) {
            drafts = ArrayList()
            DraftAdapter(R.layout.item_draft_e_layout, drafts!!)
        } else null
        adapter?.listener = this

        // 初始化时禁用删除按钮
        ivDelete.isEnabled = false
        recyclerList.setHasFixedSize(true)
        // 禁用嵌套滚动
        recyclerList.isNestedScrollingEnabled = false
        recyclerList.adapter = this.adapter
    }

    private fun initDeleteButton() {
        ivDelete.isEnabled = false
        ivDelete.setOnClickListener {
            // On confirm, the checked drafts are deleted and the delete button is hidden; any
            // state other than 0 hides it.
            val lis = DialogInterface.OnClickListener { dialogInterface: DialogInterface, which: Int ->
                dialogInterface.dismiss()
                deleteSelectedDrafts()
                setDeleteButtonState(8)
                presenter?.release()
            }
            val dialog = Dialogs.showTwoButtons(
                context,
                getString(com.pelvovik.R.string.index_txt_delete),
                getString((R.string.index_btn_confirm)),
                getString((R.string.index_btn_cancel)),
                lis,
                null
            )
            dialog.show()
        }
    }

    private fun deleteSelectedDrafts() {
        for (info in selectedDrafts) adapter?.deleteDraft(info)

        DraftStore.getInstance().count()
        ToastUtil.show(com.pelvovik.R.string.index_txt_tips3)
        AgentEvent.report("draft_manage_delete")
        // Cleared after deletion so removed drafts are not still counted as checked.
        selectedDrafts.clear()
        presenter?.setLevel(0)
        // Once the last draft is gone, reloading shows the empty text and starts the footer fade.
        if (drafts?.size == 0) {
            reloadDrafts()
            presenter?.reset()
        }
    }

    private fun confirmDelete(info: IShortVideoInfo) {
        val lis = DialogInterface.OnClickListener { dialogInterface: DialogInterface, which: Int ->
            dialogInterface.dismiss()
            adapter?.deleteDraft(info)
            draftCount = DraftStore.getInstance().count()
            AgentEvent.report("draft_delete_success")
            ToastUtil.show(com.pelvovik.R.string.index_txt_tips3)
            presenter?.setLevel(0)
            if (drafts?.size == 0) {
                reloadDrafts()
                presenter?.reset()
            }
        }
        val dialog = Dialogs.showTwoButtons(
            context,
            getString(com.pelvovik.R.string.index_txt_delete),
            getString((R.string.index_btn_confirm)),
            getString((R.string.index_btn_cancel)),
            lis,
            null
        )
        dialog.show()
    }

    private fun copyDraft(info: IShortVideoInfo) {
        // The cast throws if info is some other IShortVideoInfo implementation. A result of 0 or
        // more counts as success, and the reload makes the copy appear in the list.
        if (DraftStore.getInstance().insert(info as ShortVideoInfoImp) >= 0) {
            ToastUtil.show(R.string.index_txt_tips4)
            reloadDrafts()
        } else {
            ToastUtil.show(R.string.index_txt_faild)
        }
    }

    private fun showRenameDialog(info: IShortVideoInfo) {
        // Holds the dialog's input field once it has been found after show().
        var et_pwd: EditText? = null
        val lis = DialogInterface.OnClickListener { dialogInterface: DialogInterface, which: Int ->
            KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
            dialogInterface.dismiss()
            info.name = dialog?.findViewById<EditText>(R.id.edt_pwd)?.text.toString()
            // On success, only this draft's row is refreshed instead of reloading the whole list.
            if (DraftStore.getInstance().update(info as ShortVideoInfoImp) >= 0) {
                adapter?.refreshItem(info)
                AgentEvent.report("draft_rename_success")
                ToastUtil.show(R.string.index_txt_success)
            } else {
                ToastUtil.show(R.string.index_txt_faild)
            }
        }
        val negative = DialogInterface.OnClickListener { dialogInterface: DialogInterface, which: Int ->
            KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
            dialogInterface.dismiss()
        }

        // Kept in a field so the button handlers and onPause can reach the input field later.
        dialog = Dialogs.showInputDialog(
            context,
            com.pelvovik.R.string.index_txt_name,
            R.string.index_btn_confirm,
            R.string.index_btn_cancel,
            false,
            50,
            lis,
            negative
        )
        dialog?.show()


        // The lookup happens after show(), once the dialog's content has been created.
        if (dialog != null && dialog!!.findViewById<EditText?>(R.id.edt_pwd)
                .also { et_pwd = it } != null
        ) {
            et_pwd!!.addTextChangedListener(LeadingSpaceWatcher(context, null))
        }
        if (et_pwd != null) {
            // Fills in the current name and puts the cursor at its end, so the user can edit it
            // straight away.
            et_pwd!!.setText(info.name)
        }
        if (et_pwd != null) {
            et_pwd!!.requestFocus()
        }
        if (et_pwd != null && et_pwd!!.getText() != null) {
            et_pwd!!.setSelection(et_pwd!!.getText()!!.length)
        }

        if (et_pwd != null) {
            // Shows the keyboard 200 ms later rather than right away, after focus has been
            // requested on the field.
            et_pwd!!.postDelayed(ShowKeyboardRunnable(et_pwd!!), 200)
        }
    }

    /**
     * Nested, not inner, so it holds only the EditText and no reference to the fragment.
     */
    private class ShowKeyboardRunnable(private val text: EditText) : Runnable {

        override fun run() {
            KeyboardUtils.showKeyboard(text)
        }
    }

    private fun addFooterAnimated() {
        // Does nothing when no footer exists.
        val footer = footerView ?: return
        AnimatorUtils.fadeIn(footer, 200L, object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // When the fade finishes, the footer is replaced with a plain 20dp spacer.
            override fun onAnimationEnd(animation: Animator) {
                val activity = safeActivity
                // The animation can finish after the activity has been destroyed, and nothing
                // should be changed then.
                if (activity == null || activity.isDestroyed) return
                val spacer = View(context)
                spacer.setLayoutParams(
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPx(20f)
                    )
                )
                val a = getAdapter()
                if (a != null) {
                    a.setFooterView(spacer)
                }
                // Because footerView is now the spacer, setupFooter's early return keeps the tip
                // from being added again.
                footerView = spacer
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }, 1f, 0.3f)
    }

    /**
     * Only 0 fades the button in; any other value disables and hides it.
     */
    private fun setDeleteButtonState(state: Int) {
        ivDelete.visibility = View.VISIBLE
        if (state == 0) {
            AnimatorUtils.fadeIn(ivDelete, 300L, null, 0f, 1f)
        } else {
            ivDelete.isEnabled = false
            ivDelete.visibility = View.GONE
        }
    }

    private fun reloadDrafts() {
        // Read before the list is refilled, so the layout animation runs only when the list was
        // empty before this load.
        val isEmpty = adapter?.itemCount == 0
        drafts?.clear()
        val draftList: List<IShortVideoInfo>? = SdkEntry.getDraftList(context)
        // If the store returns null or an empty list, drafts stays empty and no footer is set up.
        if (draftList != null && draftList.size > 0) {
            setupFooter()
            drafts?.addAll(draftList)
            if (!hasDrafts) {
                hasDrafts = true
            }
        }
        adapter?.notifyDataSetChanged()
        if (isEmpty) {
            recyclerList.scheduleLayoutAnimation()
        }

        // With no drafts, the empty-state text is shown and any footer fades out.
        if (drafts?.size == 0) {
            tvDraftEmpty.visibility = View.VISIBLE
            addFooterAnimated()
        } else {
            tvDraftEmpty.visibility = View.GONE
        }
        presenter?.setLevel(0)
    }


    override fun onPause() {
        super.onPause()
        // Hides the keyboard if a rename dialog is open when the fragment pauses.
        KeyboardUtils.hideKeyboard(dialog?.findViewById<EditText>(R.id.edt_pwd))
    }
}
