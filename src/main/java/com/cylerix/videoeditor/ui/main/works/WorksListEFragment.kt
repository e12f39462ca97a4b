/*
 * Shows the user's exported works in a RecyclerView and lets them open, rename, copy, share,
 * delete or batch-delete them. Loading and persistence go through the presenter from
 * bindPresenter, which delivers lists back through showWorks. Actions that write storage are
 * wrapped in a Runnable that checkStoragePermission runs at once if storage access is already
 * held, or that PermissionCallback runs later after a grant. The works list is created in
 * setupRecyclerView and shared by reference with the adapter, so it must exist before showWorks
 * fills it. The host StatusListener is told to reset, setLevel(1) or release as the list changes,
 * and a GlobalEvent with action MACARON reloads the list.
 */
package com.cylerix.videoeditor.ui.main.works

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.videoeditor.R as AppR
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.PosterBehaviorEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.videoeditor.ui.main.adapter.WorksAdapter
import com.pelvovik.R
import com.cylerix.play.WorkMacaronActivity
import com.cylerix.play.WorkVideoPlayActivity

import kotlinx.android.synthetic.main.fragment_work_e_list.*

import app.permission.ToastUtil
import app.macaron.callback.StatusListener
import app.works.contract.WorksMenuContract
import app.works.presenter.WorksPresenter
import app.permission.AnimatorUtils
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.permission2.PermissionManager
import app.share.ShareUtils
import app.share.LeadingSpaceWatcher
import app.base.util.DensityUtils
import app.editor.log.FileUtils2
import app.editor.log.KeyboardUtils
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener
import draft.cache.DraftStore
import app.media.MediaFileUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as both the presenter's view and the adapter's item listener, so taps, long presses and
 * selection changes from WorksAdapter all land on this fragment.
 */
class WorksListEFragment :
    BaseFragment<WorksMenuContract>(), WorksMenuContract.WorksMenuView, WorksAdapter.WorksItemListener {

    /**
     * Stores the count returned by the presenter after a single-item delete.
     */
    private var count: Int? = null
    /**
     * Used by both storage permission requests, so their results come back under one code.
     */
    private val requestCode = 0xC9

    private var dialog: Dialog? = null // 重命名dialog
    /**
     * The adapter is built around this exact list, and showWorks changes it in place. If it were
     * replaced with a new list, the adapter would keep showing the old one.
     */
    var works: ArrayList<ExportWorksInfo>? = null
    var adapter: WorksAdapter? = null
    /**
     * Null until setCallback is called, so every call on it is null-safe and does nothing before
     * then.
     */
    private var callback: StatusListener? = null
    fun setCallback(callback: StatusListener) {
        this.callback = callback
    }

    override fun bindPresenter(): WorksMenuContract {
        return WorksPresenter(this)
    }

    /**
     * The RecyclerView and works list are set up before the EventBus subscription starts, so a
     * MACARON event that triggers a reload finds an adapter ready to fill.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
        setupDeleteButton()
        EventBus.getDefault().register(this)
    }

    /**
     * Both onDestroyView and onDestroy try to unregister, so the isRegistered guard makes the
     * later call a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout params from the XML are not
        // resolved against the container.
        return inflater.inflate(AppR.layout.fragment_work_e_list, null)
    }

    /**
     * For createType 4, an invalid path is ignored silently; a valid one is marked read and opened
     * in WorkMacaronActivity. Any other type with an invalid path is removed from the adapter and
     * deleted through the presenter instead of being played. An exception from either launch also
     * deletes the item.
     */
    override fun onItemClick(videoInfo: ExportWorksInfo) {
        try {
            when (videoInfo.createType) {
                4 -> {
                    if (!MediaFileUtils.isValidPath(videoInfo.videoPath)) {
                        return
                    }
                    markRead(videoInfo)
                    WorkMacaronActivity.launch(safeActivity, videoInfo)
                }
                else -> {
                    if (!MediaFileUtils.isValidPath(videoInfo.videoPath)) {
                        adapter?.showErrorAndDelete(videoInfo)
                        supportPresenter.deleteWork(videoInfo)
                        return
                    }
                    WorkVideoPlayActivity.launch(safeActivity, videoInfo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            adapter?.showErrorAndDelete(videoInfo)
            supportPresenter.deleteWork(videoInfo)
        }
    }

    /**
     * The `when` positions 0 to 3 match menuItems in array order: rename, copy, share, delete.
     * Reordering the array means reordering the branches too.
     */
    override fun onItemLongClick(videoInfo: ExportWorksInfo) {
        AgentEvent.report("portfolio_menu")
        val menuItems = arrayOf(getString(AppR.string.index_btn_rename), getString(AppR.string.index_btn_copy), getString(AppR.string.index_btn_share), getString(AppR.string.index_btn_delete))
        val adapter = TextListAdapter(context, menuItems)
        Dialogs.showList(context, null, adapter,
            AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> {
                        AgentEvent.report("portfolio_rename")
                        val run = Runnable {
                            renameWork(videoInfo)
                        }
                        // If permission is missing, this starts the request and returns false, and
                        // renameWork runs only after a later grant. markRead runs either way.
                        if (checkStoragePermission(run)) {
                            run.run()
                        }
                        markRead(videoInfo)
                    }
                    1 -> {
                        AgentEvent.report("portfolio_copy")
                        val run = Runnable {
                            // Copying is done entirely by the presenter's refreshWork, gated by
                            // the same permission check as rename.
                            supportPresenter.refreshWork(videoInfo)
                        }
                        if (checkStoragePermission(run)) {
                            run.run()
                        }
                        markRead(videoInfo)
                    }
                    2 -> {
                        AgentEvent.report("portfolio_share")
                        // Share needs no storage permission check.
                        ShareUtils.shareFileChooser(context, null, videoInfo.videoPath)
                        markRead(videoInfo)
                    }
                    3 -> {
                        AgentEvent.report("portfolio_delete")
                        deleteWork(videoInfo)
                        // The item is marked read even though the delete only happens after the
                        // confirmation dialog.
                        markRead(videoInfo)
                    }
                }
            }).show()
    }

    /**
     * Only a 0 to 1 change is saved and redrawn. Items already read cause no write.
     */
    private fun markRead(info: ExportWorksInfo) {
        if (info.isRead == 0) {
            info.isRead = 1
            CoreService.getInstance().getWorksModule().saveWorkInfo(info, false)
            adapter?.refreshItem(info)
        }
    }

    /**
     * Reports the new work and shows a toast. A null info stops there, with no scroll, gallery
     * copy or reload.
     */
    override fun showWorkUpdated(info: ExportWorksInfo?) {
        PosterBehaviorEvent.onEventWorkAdd()
        DraftStore.getInstance().reportAsync()
        ToastUtil.show(AppR.string.index_txt_tips4)
        if (info != null) {
            recyclerList.smoothScrollToPosition(0)

            // The video is copied to the gallery. If the copy returns a different, non-empty path,
            // the old file is deleted and the record is saved with the new path. For example,
            // videoPath "/a/x.mp4" with newPath "/g/x.mp4" deletes "/a/x.mp4" and saves
            // "/g/x.mp4". An empty or identical path leaves both the file and the record
            // unchanged.
            val newPath = MediaFileUtils.saveVideoToGallery(context, info.videoPath, null)
            if (!TextUtils.isEmpty(newPath) && !newPath.equals(info.videoPath)) {
                FileUtils2.deletePath(info.videoPath)
                info.videoPath = newPath
                supportPresenter.saveWork(info)
            }
            // Observation restarts whether or not the path changed, so the list is refreshed
            // through showWorks.
            supportPresenter.observeWorks()
        }
    }

    fun onLoadFailed() {
    }

    override fun refreshView() {
    }

    override fun showWorks(list: List<ExportWorksInfo>?) {
        // A null list is handled the same as an empty one.
        val infos = list.orEmpty()
        // 如果是空列表，有数据的时候要执行动画
        var isNeedAnimate: Boolean = adapter?.itemCount == 0
        // The list is cleared and refilled in place so the adapter's own reference sees the new
        // contents.
        works?.clear()

        if (!infos.isEmpty()) {
            works?.addAll(infos)
        }
        // A full notify is used because the whole list has been replaced.
        adapter?.notifyDataSetChanged()

        if (isNeedAnimate) {
            recyclerList.scheduleLayoutAnimation()
        }
        // If works was never created (no context during setup), null == 0 is false, so the empty
        // label stays hidden.
        if (works?.size == 0) {
            tvWorksEmpty.visibility = View.VISIBLE
        } else {
            tvWorksEmpty.visibility = View.GONE
        }
        // The listener is reset at once, then setLevel(1) runs 200 ms later on the main thread
        // through the RecyclerView's handler.
        callback?.reset()

        recyclerList.postDelayed({
            callback?.setLevel(1)
        }, 200)
    }

    override fun showMessageCheck(info: CheckMsgInfo?, isMacaron: Boolean) {

    }

    /**
     * 加载作品列表
     */
    fun reloadWorks() {
        supportPresenter.observeWorks()
    }

    /**
     * Checks both write and read storage, but requests only write. The return value is the state
     * before any request; the deferred action runs through PermissionCallback, never through this
     * return value.
     */
    fun checkStoragePermission(run: Runnable?): Boolean {
        val result: Boolean = (PermissionManager.getInstance().checkPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)))
        if (!result) {
            val reqCallback =
                PermissionCallback(run)
            // If the library asks for a rationale, a dialog is shown whose allow button repeats
            // the write request with the same callback.
            val rationale = RationaleListener { code ->
                val listener1 =
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog!!.dismiss()
                        // The allow button asks again for write permission only, under the same
                        // request code, and attaches reqCallback.
                        PermissionRequest.with(activity)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .grantListener(reqCallback)
                            .requestCode(this@WorksListEFragment.requestCode).request()
                    }
                Dialogs.showTwoButtons(
                    context,
                    getString(AppR.string.NSPhotoLibraryUsageDescription),
                    getString(AppR.string.index_btn_allow),
                    getString(AppR.string.index_btn_cancel),
                    listener1,
                    null
                ).show()
            }
            // The response passed in is started as an activity when the user taps the settings
            // button; cancel does nothing.
            val settings = ResultListener { code, response ->
                val listener3 =
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog!!.dismiss()
                        startActivity(response)
                    }
                Dialogs.showTwoButtons(
                    context,
                    getString(AppR.string.permission_txt_storage1),
                    getString(AppR.string.index_btn_setting),
                    getString(AppR.string.index_btn_cancel),
                    listener3,
                    null
                ).show()
            }

            PermissionRequest.with(activity)
                .setStrict(true)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCode(requestCode)
                .grantListener(reqCallback)
                .rationaleListener(rationale)
                .resultListener(settings)
                .request()
        }

        // A false result never becomes true later, so callers must not run the action themselves
        // after a refusal.
        return result
    }

    /**
     * Carries the deferred action. Only onGranted runs it; a denial or a never-ask-again result
     * drops it.
     */
    private inner class PermissionCallback(
        var runnable: Runnable?
    ) : GrantListener {
        override fun onDenied(requestCode: Int) {
        }

        override fun onGranted(requestCode: Int) {
            runnable?.run()
        }

        override fun onNeverAskAgain(requestCode: Int) {
        }

    }

    /**
     * ArrayList.add does not check for duplicates, and remove drops a single matching entry. The
     * batch delete button is enabled while at least one work is selected.
     */
    override fun onSelectChanged(selected: Boolean, videoInfo: ExportWorksInfo) {
        if (selected) {
            selectedWorks.add(videoInfo)
        } else {
            selectedWorks.remove(videoInfo)
        }
        ivWorkDelete.isEnabled = selectedWorks.size > 0
    }

    /**
     * Uses equals on ExportWorksInfo to report whether the item is already selected.
     */
    override fun canSelect(info: ExportWorksInfo): Boolean {
        return selectedWorks.indexOf(info) != -1
    }

    /**
     * A property initializer runs during construction, so this list exists before any callback
     * that uses it, even though it is declared below them.
     */
    private val selectedWorks = ArrayList<ExportWorksInfo>()

    fun onProgress(progress: Int) {
    }

    /**
     * The confirm listener reads the name through the stored dialog field, because its own
     * parameter is only a DialogInterface. The presenter's boolean result decides between the
     * success and failure toasts.
     */
    private fun renameWork(videoInfo: ExportWorksInfo) {
        val confirmListener =
            DialogInterface.OnClickListener { di, which ->
                KeyboardUtils.hideKeyboard(dialog?.findViewById(AppR.id.edt_pwd))
                di.dismiss()
                val text = dialog?.findViewById<EditText>(AppR.id.edt_pwd)?.text
                if (supportPresenter.renameWork(videoInfo, text.toString())) {
                    ToastUtil.show(AppR.string.index_txt_success)
                    AgentEvent.report("portfolio_rename_success")
                    adapter?.refreshItem(videoInfo)
                } else {
                    ToastUtil.show(AppR.string.index_txt_faild)
                }
            }
        // Cancel only hides the keyboard and closes the dialog; nothing is renamed.
        val neutralClick=DialogInterface.OnClickListener { di, which ->
            KeyboardUtils.hideKeyboard(dialog?.findViewById(AppR.id.edt_pwd))
            dialog?.dismiss()
        }
        // Kept in a field so the confirm and cancel listeners and onPause can reach the EditText
        // with id edt_pwd.
        dialog = Dialogs.showInputDialog(
            context,
            R.string.index_txt_name,
            AppR.string.index_btn_confirm,
            AppR.string.index_btn_cancel,
            false,
            50,
            confirmListener,
            neutralClick
        )
        dialog?.show()
        val edittext = dialog?.findViewById<EditText>(AppR.id.edt_pwd)
        edittext?.addTextChangedListener(LeadingSpaceWatcher(context, null))
        // The field is pre-filled with getTempVideoName("") and the cursor is placed at the end of
        // the text.
        edittext?.setText(videoInfo.getTempVideoName(""))
        edittext?.requestFocus()
        edittext?.text?.let { edittext.setSelection(it.length) }
        // Showing the keyboard is delayed 200 ms, so it runs after the dialog is shown and the
        // field has focus.
        edittext?.postDelayed(ShowKeyboardRunnable(edittext),200)
    }

    /**
     * Shows a confirmation first. The actual removal runs only after a confirm and a storage
     * grant.
     */
    private fun deleteWork(videoInfo: ExportWorksInfo) {
        val listener =
            DialogInterface.OnClickListener { dialog, which ->
                dialog!!.dismiss()
                val run = Runnable {
                    // The item is removed from the adapter and then deleted through the presenter.
                    // If the shared list becomes empty, the works are reloaded and the listener
                    // reset.
                    adapter?.deleteWork(videoInfo)
                    supportPresenter.deleteWork(videoInfo)
                    count = supportPresenter.getWorksCount()
                    ToastUtil.show(R.string.index_txt_tips3)
                    AgentEvent.report("portfolio_delete_success")
                    callback?.setLevel(1)

                    if (works?.size == 0) {
                        reloadWorks()
                        callback?.reset()
                    }

                }
                if (checkStoragePermission(run)) {
                    run.run()
                }
            }

        Dialogs.showTwoButtons(
            context,
            getString(AppR.string.index_txt_guide5),
            getString(AppR.string.index_btn_confirm),
            getString(AppR.string.index_btn_cancel),
            listener,
            null
        ).show()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard if a rename dialog has been created, so it does not stay open while
        // the fragment is paused.
        KeyboardUtils.hideKeyboard(dialog?.findViewById(AppR.id.edt_pwd))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The adapter and works list are only created when a context exists; otherwise both stay null
     * and later calls on them are skipped.
     */
    fun setupRecyclerView(view: View) {
        recyclerList.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerList.itemAnimator = DefaultItemAnimator()

        adapter = context?.let {
            works = ArrayList()
            WorksAdapter(AppR.layout.item_draft_e_layout, works!!)
        }
        adapter?.setItemListener(this)

        // footer
        val footer = View(context)
        // The footer height is the bottom_navigation_height dimension plus 20 dp in pixels. For
        // example, 168 px plus a dpToPx(20f) of 60 px gives 228 px.
        val height =
            resources.getDimensionPixelOffset(R.dimen.bottom_navigation_height) + DensityUtils.dpToPx(20f)
        footer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        adapter?.addFooterView(footer)

        recyclerList.setHasFixedSize(true)
        recyclerList.isNestedScrollingEnabled = false
        recyclerList.adapter = adapter
        ivWorkDelete.isEnabled = false
        // Starts observation; results arrive asynchronously in showWorks.
        reloadWorks()
    }

    /**
     * The button starts disabled and is enabled by onSelectChanged. A click shows a confirmation,
     * then runs the batch delete behind the storage permission check.
     */
    fun setupDeleteButton() {
        ivWorkDelete.isEnabled = false
        ivWorkDelete.setOnClickListener(View.OnClickListener {
            val listener =
                DialogInterface.OnClickListener { dialog, which ->
                    dialog!!.dismiss()

                    val run = Runnable {
                        deleteSelected()
                        // The value 8 equals View.GONE, so this takes the hiding branch of
                        // animateDeleteButton.
                        animateDeleteButton(8)
                        // After a batch delete the host listener is released rather than reset.
                        callback?.release()
                    }
                    if (checkStoragePermission(run)) {
                        run.run()
                    }
                }
            Dialogs.showTwoButtons(
                context,
                getString(AppR.string.index_txt_guide5),
                getString(AppR.string.index_btn_confirm),
                getString(AppR.string.index_btn_cancel),
                listener,
                null
            ).show()
        })
    }

    /**
     * Deletes every selected work from the adapter and through the presenter, then empties the
     * selection. If the list is left empty, it reloads and resets the listener.
     */
    fun deleteSelected() {
        for (work in selectedWorks) {
            adapter?.deleteWork(work)
            supportPresenter.deleteWork(work)
        }
        selectedWorks.clear()
        supportPresenter.getWorksCount()
        ToastUtil.show(R.string.index_txt_tips3)
        AgentEvent.report("portfolio_manage_delete")
        callback?.setLevel(1)
        if (works?.size == 0) {
            reloadWorks()
            callback?.reset()
        }
    }

    /**
     * The button is made visible first. View.VISIBLE fades it in from alpha 0 to 1 over 300 ms;
     * any other value disables and hides it.
     */
    fun animateDeleteButton(visibility: Int) {
        ivWorkDelete.visibility = View.VISIBLE
        if (visibility == View.VISIBLE) {
            AnimatorUtils.fadeIn(ivWorkDelete, 300L, null, 0.0f, 1.0f)
        } else {
            ivWorkDelete.isEnabled = false
            ivWorkDelete.visibility = View.GONE
        }
    }

    /**
     * Holds the EditText so the delayed post from renameWork can show the keyboard for it.
     */
    private inner class ShowKeyboardRunnable(
        var text: EditText?
    ) : Runnable {
        override fun run() {
            KeyboardUtils.showKeyboard(text)
        }
    }

    /**
     * Runs on the main thread. Only MACARON triggers a reload; every other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        when (event.action) {
            ActionEnum.MACARON -> {
                reloadWorks()
            }
            else -> {}
        }

    }
}
