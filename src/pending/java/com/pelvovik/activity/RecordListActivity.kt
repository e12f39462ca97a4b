/*
 * Lists saved recordings and lets the user open one in a detail screen, rename it, delete it alone
 * or with others, or export it to the editor. The presenter loads the records and hands them back
 * through showRecords, which fills the adapter and calls refreshState. refreshState rebuilds the
 * toolbar, the bottom bar and the check-all state from mode and the adapter's selectedIds, so
 * every change to mode, selection or data is followed by a call to it. Detail screens are started
 * with REQUEST_CODE, and onActivityResult then reloads the list or closes this screen.
 */
package com.pelvovik.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.google.gson.Gson
import com.pelvovik.R
import com.pelvovik.adapter.RecordListAdapter
import com.pelvovik.model.AudioInfo
import com.pelvovik.model.RecordInfo
import com.pelvovik.model.SoundInfo
import com.alvaza.VirtualVideo

import kotlinx.android.synthetic.main.activity_record_list.*

import shared.common.ui.DrawableTintUtil
import shared.common.ui.dialog.DialogUtil
import shared.common.ui.dialog.adapter.StringListAdapter
import shared.common.ui.toast.ToastUtil
import shared.common.utils.text.TextChangeWatcher
import shared.feature.module.record.RecordListPresenter
import shared.feature.module.record.presenter.RecordListPresenterImpl
import shared.feature.utils.TimeUtils
import shared.tools.util.DensityUtils
import shared.tools.util.KeyboardUtils

/**
 * Acts as both the view and the presenter's Callback; createPresenter passes this activity to
 * RecordListPresenterImpl.
 */
class RecordListActivity : BaseActivity<RecordListPresenter>(), RecordListPresenter.Callback {

    /**
     * Created in initViews. refreshState and several click handlers dereference it with !!, so
     * they must not run before initViews.
     */
    var adapter: RecordListAdapter? = null

    /**
     * Holds either MODE_ITEM or MODE_DELETE. Changing it has no visible effect until refreshState
     * pushes it to the views and to adapter.setSelectMode.
     */
    var mode = MODE_ITEM
    var optionDialog: Dialog? = null
    /**
     * Kept as a field so the button listeners and onPause can reach its edt_pwd EditText.
     */
    var renameDialog: Dialog? = null
    /**
     * Sent to the editor under the "intent_extra_is_chagne_text" extra. showExportDialog sets it
     * to false each time it opens, and the dialog's check icon flips it.
     */
    var changeText = true
    /**
     * Ensures that only the first delivery of an empty list opens the new-record screen
     * automatically.
     */
    var firstLoad = true

    companion object Starter {

        /**
         * Casts the context to Activity, so a non-Activity context throws ClassCastException; the
         * fade animation is applied after the start call.
         */
        fun start(context: Context) {
            val activity = context as Activity
            activity.startActivity(Intent(context, RecordListActivity::class.java))
            activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out)
        }

        const val MODE_ITEM = 1
        const val MODE_DELETE = 2
        /**
         * Used for every RecordDetailActivity launch so that onActivityResult can recognise the
         * reply.
         */
        const val REQUEST_CODE = 101

    }

    override fun createPresenter(): RecordListPresenter {
        return RecordListPresenterImpl(this)
    }

    override fun supportsSwipeBack(): Boolean {
        return false
    }

    /**
     * On confirm, the record is deleted through the presenter and also removed from the adapter
     * locally, with no re-query. refreshState then updates the counts and the check-all state.
     */
    fun showDeleteConfirm(info: RecordInfo){
        val ok = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
            getPresenter().deleteRecord(info.id)
            adapter?.removeById(info.id)
            ToastUtil.show(R.string.index_txt_success)
            refreshState()
        }

        val cancel = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
        }
        val dialog = DialogUtil.createConfirmDialog(
            this,
            getString(R.string.teleprompter_txt_delete1),
            getString(R.string.index_btn_confirm),
            getString(R.string.index_btn_cancel),
            ok,
            cancel
        )

        // The empty listener means that cancelling with back or an outside tap only closes the
        // dialog.
        dialog.setOnCancelListener {}
        dialog.show()
    }

    /**
     * Wraps the record's file path in an AudioInfo with a freshly generated id, then in a
     * SoundInfo, and sends it to EditActivity.
     */
    fun openEditor(info: RecordInfo){
        val intent = Intent()
        intent.setClass(this, EditActivity::class.java)
        intent.putExtra(
            "intent_extra_audio",
            SoundInfo(
                AudioInfo(
                    TimeUtils.generateId(),
                    info.path
                ).apply {
                    // The end time is the media info of the file at info.path, converted to
                    // milliseconds by TimeUtils.toMillis.
                    this.endRecordTime = TimeUtils.toMillis(VirtualVideo.getMediaInfo(info.path,null))
                }
            )
        )
        intent.putExtra("intent_extra_is_chagne_text", changeText)
        startActivity(intent)
        // This list closes once the editor starts, so returning from the editor does not come back
        // here.
        finish()
    }

    fun loadRecords(){
        // The records arrive later through the Callback method showRecords, not as a return value.
        getPresenter().queryRecords()
    }

    fun initViews(){
        // Starts empty; showRecords replaces the list.
        adapter = RecordListAdapter(R.layout.item_record_select, mutableListOf())
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Puts 14dp above every item except the first one.
        viewRecycler.addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(14f)))
        viewRecycler.layoutManager = layoutManager
        viewRecycler.adapter = adapter

        // A blank, full-width view 20dp tall, attached as a footer to pad the end of the list.
        val header = View(this)
        header.layoutParams = ViewGroup.LayoutParams(-1, DensityUtils.dp2px(20f))
        adapter?.addFooterView(header)

        adapter?.setListener(object : RecordListAdapter.RecordActionListener {
            override fun onEdit(fileInfo: RecordInfo) {
                // Same as an item click, but with the extra true flag passed to the launcher.
                RecordDetailActivity.LAUNCHER.start(this@RecordListActivity, Gson().toJson(fileInfo), REQUEST_CODE, true)
            }

            //跳转详情/选择
            override fun onItemClick(fileInfo: RecordInfo) {
                // In item mode a click opens the record as JSON. In delete mode it only calls
                // refreshState, so the count and the check-all icon follow the adapter's
                // selection; an empty list skips even that.
                if(mode == MODE_ITEM){
                    RecordDetailActivity.LAUNCHER.start(this@RecordListActivity, Gson().toJson(fileInfo), REQUEST_CODE)
                }else if(mode == MODE_DELETE){
                    if(adapter != null){
                        if(adapter!!.data.size != 0){
                           refreshState()
                        }
                    }

                }
            }

            override fun onExport(fileInfo: RecordInfo) {
                // Two analytics events are reported before the export dialog opens.
                AgentEvent.report("export_click")
                AgentEvent.report("teleprompter_clip")
                showExportDialog(fileInfo)
            }

            override fun onMoreClick(fileInfo: RecordInfo) {
                showItemOptions(fileInfo)
            }

        })

        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivClose.setOnClickListener {
            // Leaves delete mode with an empty selection.
            adapter?.selectedIds?.clear()
            mode = MODE_ITEM
            refreshState()
        }
        ivDel.setOnClickListener {
            // Enters delete mode with no items preselected.
            adapter?.selectedIds?.clear()
            mode = MODE_DELETE
            refreshState()
        }

        tvDel.setOnClickListener {
            val ok = DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                // Selected ids go to the presenter first, and then the same items are removed from
                // the adapter. After that the screen drops back to item mode.
                if(adapter!!.selectedIds.size != 0){
                    getPresenter().deleteRecords(adapter!!.selectedIds)
                    adapter?.removeSelected()
                    mode = MODE_ITEM
                    refreshState()
                }
                ToastUtil.show(R.string.index_txt_success)
            }

            val cancel = DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
            }
            val dialog = DialogUtil.createConfirmDialog(
                this@RecordListActivity,
                this@RecordListActivity.getString(R.string.teleprompter_txt_delete1),
                this@RecordListActivity.getString(R.string.index_btn_confirm),
                this@RecordListActivity.getString(R.string.index_btn_cancel),
                ok,
                cancel
            )

            dialog.setOnCancelListener {}
            dialog.show()
        }

        tvNewRecord.setOnClickListener {
            AgentEvent.report("teleprompter_newrecord")
            // Starts the detail screen without a record, for a new one.
            RecordDetailActivity.LAUNCHER.start(this, "", REQUEST_CODE)
        }

        // Toggles between all and none: with 3 items and 3 selected it clears the selection, and
        // with 2 of 3 it selects all. An empty list has 0 == 0, so it goes to the clear branch.
        ivCheckAll.setOnClickListener {
            val size = adapter!!.selectedIds.size
            if (size == adapter!!.data.size) {
                adapter?.clearSelection()
            } else {
                adapter?.selectAll()
            }
            refreshState()
        }
    }

    fun showItemOptions(info: RecordInfo) {
        val actions = arrayOf(
            getString(R.string.index_btn_rename),
            getString(R.string.index_btn_delete)
        )

        // The position in the list matches the actions array: 0 opens rename and 1 opens the
        // delete confirmation.
        optionDialog = DialogUtil.createListDialog(
            this,
            null,
            StringListAdapter(
                this,
                actions
            )
        ) { _, _, position, _ ->
            if (position == 0) {
                // Rename
                showRenameDialog(info)
            } else if (position == 1) {
                // Delete
                showDeleteConfirm(info)
            }
        }
        optionDialog?.show()
    }

    /**
     * Derives all mode-dependent views from mode and the adapter. It must be called after
     * initViews because it uses adapter!!.
     */
    fun refreshState(){
        if(mode == MODE_DELETE){
            ivClose.visibility = View.VISIBLE
            ivDel.visibility = View.GONE
            rlBottom.visibility = View.VISIBLE
            tvNewRecord.visibility = View.GONE
        }else{
            ivClose.visibility = View.GONE
            ivDel.visibility = View.VISIBLE
            rlBottom.visibility = View.GONE
            tvNewRecord.visibility = View.VISIBLE
        }

        adapter?.let {
            it.setSelectMode(mode)
            it.notifyDataSetChanged()
        }

        // Shown as checked only when every item is selected and the list is not empty, so 0 of 0
        // shows as unchecked.
        if(adapter!!.selectedIds.size == adapter!!.data.size && adapter!!.data.size != 0){
            DrawableTintUtil.setTintedImage(ivCheckAll, R.drawable.svg_checkmark_1, R.color.white)
            ivCheckAll.setBackgroundResource(R.drawable.c5_oval_selector)
        }else{
            ivCheckAll.setImageDrawable(null)
            ivCheckAll.setBackgroundResource(R.drawable.bg_c4_stroke)
        }

        if(adapter!!.selectedIds.size != 0){
            tvDel.setTextColor(resources.getColor(R.color.t1))
            // The label gets the selected count in full-width parentheses; with 2 selected it
            // reads as the delete text followed by （2）.
            tvDel.text = this.getString(R.string.index_btn_delete) + "（"  + adapter!!.selectedIds.size + "）"
        }else{
            tvDel.setText(R.string.index_btn_delete)
            tvDel.setTextColor(resources.getColor(R.color.t5))
        }

        // Entering delete mode is disabled and greyed out when there are no records.
        if(adapter!!.data.size != 0){
            ivDel.isEnabled = true
            DrawableTintUtil.setTint(ivDel, R.color.t1)
        }else{
            ivDel.isEnabled = false
            DrawableTintUtil.setTint(ivDel, R.color.t5)
        }

        // Bulk delete is clickable only while something is selected.
        tvDel.isEnabled = adapter!!.selectedIds.size != 0
    }

    //重命名
    fun showRenameDialog(info: RecordInfo){
        val title = R.string.index_btn_rename
        val positive = R.string.index_btn_confirm
        val cancel = R.string.index_btn_cancel
        // Reads the new title from edt_pwd, updates the row in the adapter and saves it through
        // the presenter, after hiding the keyboard and closing the dialog.
        val positiveListener =
            DialogInterface.OnClickListener { dialogInterface, _ ->
                KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                dialogInterface.dismiss()
                info.title = renameDialog?.findViewById<EditText>(R.id.edt_pwd)?.text.toString()
                adapter?.updateItem(info)
                getPresenter().updateRecord(info)
            }
        val cancelListener =
            DialogInterface.OnClickListener { dialogInterface, _ ->
                KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                dialogInterface.dismiss()
            }
        // Both listeners look up edt_pwd through the field, so the field is assigned here before
        // the dialog is shown.
        renameDialog = DialogUtil.createInputDialog(
            this, title, positive, cancel, false, 50,
            positiveListener, cancelListener
        )
        // The dialog is shown before the findViewById lookups below, because a Dialog's views
        // exist only after it has been created.
        renameDialog?.show()
        val execute = renameDialog?.findViewById<EditText>(R.id.edt_pwd)

        execute?.hint = getString(R.string.library_txt_character)

        val dialogButton = renameDialog?.findViewById<TextView>(R.id.dialog_btn_ok)
        // OK starts greyed out and disabled; the watcher enables it only when the text is
        // non-empty.
        dialogButton?.isEnabled = false
        dialogButton?.setTextColor(resources.getColor(R.color.grade_t2))
        // The watcher is attached before setText, so filling in the current title runs it and
        // enables OK when that title is non-empty.
        execute?.addTextChangedListener(TextChangeWatcher(this, object : TextChangeWatcher.Listener {
            override fun onChanged(s: CharSequence?) {
                if (s != null) {
                    if (s.toString().length > 0) {
                        dialogButton?.setTextColor(resources.getColor(R.color.t6))
                        dialogButton?.isEnabled = true
                    } else {
                        dialogButton?.setTextColor(resources.getColor(R.color.grade_t2))
                        dialogButton?.isEnabled = false
                    }
                }
            }
        }))
        execute?.setText(info.title)
        execute?.requestFocus()
        // Places the cursor after the prefilled title.
        execute?.setSelection(execute.text.length)
        // Shows the keyboard after 200ms, once the dialog window is up, instead of right away.
        execute?.postDelayed(ShowSoftKeyRunnable(execute), 200)
    }

    override fun showRecords(list: List<RecordInfo>){
        // Replaces the adapter's contents. If the very first result is empty, the new-record
        // screen opens.
        adapter?.setList(list)
        if(firstLoad && list.isEmpty()){
            RecordDetailActivity.LAUNCHER.start(this, "", REQUEST_CODE)
        }
        // Cleared after the first delivery whether it was empty or not.
        firstLoad = false
        refreshState()
    }

    // 打开导出对话框
    fun showExportDialog(fileInfo: RecordInfo){
        // Closes the dialog, reports two events and opens the editor, which also finishes this
        // activity.
        val positiveListener = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
            AgentEvent.report("teleprompter_export_create")
            AgentEvent.report("export")
            openEditor(fileInfo)
        }

        val cancelListener = DialogInterface.OnCancelListener {

        }
        // Each export dialog starts with the flag off; what the check icon first looks like comes
        // from the layout.
        changeText = false

        val view = View.inflate(this, R.layout.layout_record_input_dialog, null)
        val checkViewInput = view.findViewById<ImageView>(R.id.ivInputCheck)

        checkViewInput.setOnClickListener {
            // Each tap flips the flag and redraws the icon to match: checked with a white tint, or
            // blank on another background.
            changeText = !changeText

            if (changeText) {
                DrawableTintUtil.setTintedImage(checkViewInput, R.drawable.svg_checkmark_1, R.color.white)
                checkViewInput.setBackgroundResource(R.drawable.c5_oval_selector)
            } else {
                AgentEvent.report("teleprompter_export_text")
                checkViewInput.setImageDrawable(null)
                checkViewInput.setBackgroundResource(R.drawable.c2_oval_selector)
            }
        }

        val dialog = DialogUtil.createViewDialog(
            this,
            R.string.teleprompter_txt_create1,
            view,
            R.string.teleprompter_txt_create3,
            R.string.index_btn_cancel,
            positiveListener,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
        )
        dialog.setOnCancelListener(cancelListener)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for REQUEST_CODE is handled. The close flag finishes at once, and the
        // refresh flag finishes when the list is null or empty. In every other case the list is
        // queried again, so refresh with 3 items leads to queryRecords.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE){
                val isRefresh = data?.getBooleanExtra("result_record_list_is_refresh", false)
                val isClose = data?.getBooleanExtra("result_record_list_is_close", false)
                if(isClose == true){
                    finish()
                }else {
                    if(isRefresh == true){
                        if(adapter?.data == null){
                            finish()
                            return
                        }
                        // Reached only when data is non-null, because the null check above returns
                        // first.
                        if(adapter?.data?.isEmpty()!!){
                            finish()
                            return
                        }
                    }

                    getPresenter().queryRecords()
                 }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: the layout must be set before initViews reaches its views, and the
        // adapter must exist before loadRecords' reply reaches showRecords.
        setContentView(R.layout.activity_record_list)
        initViews()
        loadRecords()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard if a rename dialog was ever created; when renameDialog is null, null
        // is passed.
        KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
    }

    /**
     * Lets postDelayed show the keyboard on the given EditText later.
     */
    class ShowSoftKeyRunnable(private var v: EditText) : Runnable {
        override fun run() {
            KeyboardUtils.showSoftInput(v)
        }
    }

    // 设置item间距
    class SpaceItemDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
        /**
         * Stores the most recent adapter position asked about; position 0 and NO_POSITION (-1) get
         * no top offset.
         */
        var lastPosition = -1
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            lastPosition = parent.getChildAdapterPosition(view)
            if (lastPosition > 0) {
                outRect.top = spacing
            }
        }
    }
}
