/*
 * Shows the user's saved recordings in a list, with a browsing mode and a multi-select delete mode
 * that share one adapter and one bottom bar. The presenter loads and changes the stored records
 * and calls back into showRecords, which fills the adapter and refreshes the bar. Single-record
 * actions go through dialogs: rename, delete, and export, which hands the record's audio to
 * EditActivity and closes this screen. The detail screen is always started with request code 101,
 * and its result either closes this list or reloads it.
 */
package com.cylerix.function.recording

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import editor.contract.RecordContract
import editor.impl.RecordPresenter
import app.ui.res.DrawableTints
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.permission.ToastUtil
import app.media.EditorUtils
import app.media.SpeechTextManager
import app.share.LeadingSpaceWatcher
import app.editor.log.DisplayUtil
import app.editor.log.KeyboardUtils
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.edit.EditActivity
import com.cylerix.function.recording.adapter.RecordListAdapter
import com.cylerix.model.AudioInfo
import com.cylerix.model.RecordInfo
import com.cylerix.model.SoundInfo
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_record_list.*

class RecordListActivity : BaseActivity<RecordContract>(), RecordContract.RecordListView {
    companion object {
        /**
         * The context is cast to Activity, so calling this with any other kind of Context throws
         * ClassCastException before the fade transition is applied.
         */
        fun start(context: Context) {
            val intent = Intent(context, RecordListActivity::class.java)
            (context as Activity).startActivity(intent)
            context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }

    // Created in initViews; updateBottomBar dereferences it with !!, so nothing may call that
    // method before initViews has run.
    var adapter: RecordListAdapter? = null
        private set
    private var listDialog: Dialog? = null
    private var inputDialog: Dialog? = null
    // 1: browsing the list, 2: selecting records to delete
    private var mode = 1
    // Sent to the editor as the "intent_extra_is_chagne_text" extra; showExportDialog resets it
    // each time the export dialog opens.
    private var isChangeText = true
    // Lets only the first showRecords result open the new-record screen automatically; later
    // reloads never do.
    private var isFirstLoad = true

    override fun createPresenter(): RecordContract {
        return RecordPresenter(this)
    }

    private fun showDeleteDialog(info: RecordInfo) {
        val tipDialog = Dialogs.showTwoButtons(
            this,
            getString(R.string.teleprompter_txt_delete1),
            getString(R.string.index_btn_confirm),
            getString(R.string.index_btn_cancel),
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // The presenter deletes the stored record, and the adapter drops the row at once,
                // so the list changes without waiting for a reload.
                getPresenter().deleteRecord(info.id)
                adapter?.removeById(info.id)
                ToastUtil.showResId(R.string.index_txt_success)
                updateBottomBar()
            },
            { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        )
        tipDialog.setOnCancelListener { _: DialogInterface? -> }
        tipDialog.show()
    }

    private fun openEditor(info: RecordInfo) {
        val intent = Intent()
        intent.setClass(this, EditActivity::class.java)
        // The end time comes from the media duration of the file at info.path, so the editor gets
        // the full length of the recording.
        val audioInfo = AudioInfo(EditorUtils.millisSuffix(), info.path)
        audioInfo.setEndRecordTime(VirtualUtils.getVideoDuration(info.path))
        intent.putExtra("intent_extra_audio", SoundInfo(audioInfo))
        intent.putExtra("intent_extra_is_chagne_text", isChangeText)
        startActivity(intent)
        // The list finishes after the editor starts, so going back from the editor does not return
        // here.
        finish()
    }

    private fun loadRecords() {
        getPresenter().loadRecords()
    }

    private fun initViews() {
        adapter = RecordListAdapter(R.layout.item_record_select, ArrayList())
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The decoration adds 14dp above every row except the first, which gives the gaps between
        // rows.
        viewRecycler.addItemDecoration(SpaceItemDecoration(DisplayUtil.dpToPx(14f)))
        viewRecycler.layoutManager = linearLayoutManager
        viewRecycler.adapter = adapter
        val footerView = View(this)
        // -1 is MATCH_PARENT; the 20dp blank footer leaves space below the last row.
        footerView.layoutParams = ViewGroup.LayoutParams(-1, DisplayUtil.dpToPx(20f))
        adapter?.addFooterView(footerView)
        adapter?.setListener(object : RecordListAdapter.OnRecordActionListener {
            override fun onEdit(recordInfo: RecordInfo) {
                // The record is passed as JSON, with an extra true flag that the plain item click
                // leaves out; request code 101 is what onActivityResult checks for.
                RecordDetailActivity.launch(
                    this@RecordListActivity,
                    Gson().toJson(recordInfo),
                    101,
                    true
                )
            }

            override fun onMore(fileInfo: RecordInfo) {
                showItemMenu(fileInfo)
            }

            override fun onCrop(fileInfo: RecordInfo) {
                AgentEvent.report("export_click")
                AgentEvent.report("teleprompter_clip")
                showExportDialog(fileInfo)
            }

            override fun onItemClick(recordInfo: RecordInfo) {
                if (mode == 1) {
                    RecordDetailActivity.launch(
                        this@RecordListActivity,
                        Gson().toJson(recordInfo),
                        101
                    )
                } else if (mode == 2) {
                    // In selection mode a tap opens nothing; this listener only refreshes the
                    // bottom bar, and it returns early when the list is empty.
                    if (adapter == null || adapter?.data?.size == 0) return
                    updateBottomBar()
                }
            }
        })
        ivBack.setOnClickListener { v: View? -> onBackPressed() }
        // Leaves selection mode. The selection is cleared first so that no stale ids stay behind
        // for the next time.
        ivClose.setOnClickListener { v: View? ->
            adapter?.getSelectedIds()?.clear()
            mode = 1
            updateBottomBar()
        }
        // Enters selection mode with an empty selection.
        ivDel.setOnClickListener { v: View? ->
            adapter?.getSelectedIds()?.clear()
            mode = 2
            updateBottomBar()
        }
        tvDel.setOnClickListener {
            val tipDialog = Dialogs.showTwoButtons(
                this@RecordListActivity,
                this@RecordListActivity.getString(R.string.teleprompter_txt_delete1),
                this@RecordListActivity.getString(R.string.index_btn_confirm),
                this@RecordListActivity.getString(R.string.index_btn_cancel),
                { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    val ids = adapter!!.getSelectedIds()
                    // tvDel is disabled while nothing is selected (see updateBottomBar), so this
                    // branch is reached only if the state changes while the dialog is open; it
                    // shows the toast and stays in selection mode.
                    if (ids.size == 0) {
                        ToastUtil.showResId(R.string.index_txt_success)
                        return@showTwoButtons
                    }
                    // Stored records are deleted first, then the selected rows are removed from
                    // the adapter, then the screen returns to browsing mode.
                    getPresenter().deleteRecords(ids)
                    adapter?.removeSelected()
                    mode = 1
                    updateBottomBar()
                    ToastUtil.showResId(R.string.index_txt_success)
                },
                { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                })
            tipDialog.setOnCancelListener { dialog: DialogInterface? ->
            }
            tipDialog.show()
        }
        tvNewRecord.setOnClickListener { v: View? ->
            AgentEvent.report("teleprompter_newrecord")
            RecordDetailActivity.launch(
                this@RecordListActivity, "", 101
            )
        }
        ivCheckAll.setOnClickListener {
            // Works as a toggle: with 3 rows and 3 selected it clears the selection; with 2 of 3
            // selected it selects all 3.
            if (adapter!!.getSelectedIds().size == adapter!!.data.size) {
                adapter?.clearSelection()
            } else {
                adapter?.selectAll()
            }
            updateBottomBar()
        }
    }

    private fun showItemMenu(info: RecordInfo) {
        val items = arrayOf(
            getString(R.string.index_btn_rename),
            getString(R.string.index_btn_delete)
        )
        listDialog = Dialogs.showList(
            this,
            null,
            TextListAdapter(this, items)
        ) { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            when (position) {
                0 -> {
                    showRenameDialog(info)
                }
                1 -> {
                    showDeleteDialog(info)
                }
            }
        }
        listDialog?.show()
    }

    // Adds a top offset of spacing to each row whose adapter position is above 0. Position 0, and
    // -1 (NO_POSITION) for a view being removed, get no offset. lastPosition only holds the
    // position of the view measured last.
    class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        var lastPosition: Int = -1
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            lastPosition = parent.getChildAdapterPosition(view)
            if (lastPosition > 0) {
                outRect.top = spacing
            }
        }
    }

    // Syncs all mode-dependent chrome with mode and the adapter's selection. Mode 2 shows the
    // close icon and the delete bar, and hides the delete icon and the new-record button; mode 1
    // does the reverse. The adapter is then told the mode and redrawn so rows can show or hide
    // their selection state.
    private fun updateBottomBar() {
        if (mode == 2) {
            ivClose.visibility = View.VISIBLE
            ivDel.visibility = View.GONE
            rlBottom.visibility = View.VISIBLE
            tvNewRecord.visibility = View.GONE
        } else {
            ivClose.visibility = View.GONE
            ivDel.visibility = View.VISIBLE
            rlBottom.visibility = View.GONE
            tvNewRecord.visibility = View.VISIBLE
        }
        if (adapter != null) {
            adapter!!.setMode(mode)
            adapter!!.notifyDataSetChanged()
        }
        // The check-all circle is filled only when every row is selected and the list is not
        // empty; with 0 rows, 0 of 0 selected still shows the empty outline.
        if (adapter!!.getSelectedIds().size == adapter!!.data.size && adapter!!.data.size != 0) {
            DrawableTints.setImageResourceTinted(
                ivCheckAll,
                R.drawable.svg_checkmark_1,
                R.color.white
            )
            ivCheckAll.setBackgroundResource(R.drawable.c5_oval_selector)
        } else {
            ivCheckAll.setImageDrawable(null)
            ivCheckAll.setBackgroundResource(R.drawable.bg_c4_stroke)
        }
        if (adapter!!.getSelectedIds().size != 0) {
            tvDel.setTextColor(resources.getColor(R.color.t1))
            // With 2 rows selected, the label becomes the delete string followed by （2）, using
            // full-width brackets.
            tvDel.text =
                getString(R.string.index_btn_delete) + "（" + adapter!!.getSelectedIds().size + "）"
        } else {
            tvDel.setText(R.string.index_btn_delete)
            tvDel.setTextColor(resources.getColor(R.color.t5))
        }
        // The delete-mode icon is greyed out and disabled while the list is empty, so selection
        // mode can't be entered with nothing to select.
        if (adapter!!.data.size != 0) {
            ivDel.setEnabled(true)
            DrawableTints.tintImageViewRes(ivDel, R.color.t1)
        } else {
            ivDel.setEnabled(false)
            DrawableTints.tintImageViewRes(ivDel, R.color.t5)
        }
        tvDel.setEnabled(if (adapter!!.getSelectedIds().size != 0) true else false)
    }

    // Opens an input dialog prefilled with the current title. Its confirm button starts disabled
    // and grey, and the text watcher re-enables it whenever the field is not empty.
    private fun showRenameDialog(info: RecordInfo) {
        inputDialog = Dialogs.showInputDialog(
            this,
            R.string.index_btn_rename,
            R.string.index_btn_confirm,
            R.string.index_btn_cancel,
            false,
            50,
            { dialog: DialogInterface, _: Int ->
                KeyboardUtils.hideKeyboard(inputDialog?.findViewById<EditText>(R.id.edt_pwd))
                dialog.dismiss()
                val name = inputDialog?.findViewById<EditText>(R.id.edt_pwd)?.text.toString()
                // The record is changed in place, shown in the adapter, and then stored through
                // the presenter.
                info.title=name
                adapter?.updateItem(info)
                getPresenter().renameRecord(info)
            },
            { dialog: DialogInterface, _: Int ->
                KeyboardUtils.hideKeyboard(inputDialog?.findViewById<EditText>(R.id.edt_pwd))
                dialog.dismiss()
            })
        inputDialog?.show()
        val editText = inputDialog?.findViewById<EditText>(R.id.edt_pwd)
        val positive = inputDialog?.findViewById<TextView>(R.id.dialog_btn_ok)
        editText?.hint = getString(R.string.library_txt_character)
        positive?.isEnabled = false
        positive?.setTextColor(resources.getColor(R.color.grade_t2))
        // The watcher is attached before setText below so that it also sees the prefilled title
        // and can enable confirm at once.
        editText?.addTextChangedListener(LeadingSpaceWatcher(
            this,
            object : LeadingSpaceWatcher.TextChangeListener {
                override fun onValueChanged(s: CharSequence?) {
                    if (s == null) {
                        return
                    }
                    if (s.length > 0) {
                        positive?.setTextColor(resources.getColor(R.color.t6))
                        positive?.setEnabled(true)
                    } else {
                        positive?.setTextColor(resources.getColor(R.color.grade_t2))
                        positive?.setEnabled(false)
                    }
                }
            }))
        editText?.setText(info.title)
        editText?.requestFocus()
        // The cursor is placed at the end of the prefilled title.
        editText?.text?.let { editable ->
            editText?.setSelection(editable.length)
        }
        // The keyboard is requested 200ms later, after the dialog has been shown and the field has
        // taken focus.
        editText?.let { it.postDelayed(KeyboardShowRunnable(it), 200) }
    }

    private fun showExportDialog(info: RecordInfo) {
        // Whatever the toggle was left at last time, this value is overwritten below: true when
        // speech is disabled, false otherwise.
        isChangeText = true
        val dialogView: View =
            View.inflate(this@RecordListActivity, R.layout.layout_record_input_dialog, null)
        val ivCheck: ImageView = dialogView.findViewById<View>(R.id.ivInputCheck) as ImageView
        // Each tap flips isChangeText and redraws the check: a white checkmark on the filled
        // circle when on, an empty circle when off.
        ivCheck.setOnClickListener {
            isChangeText = !isChangeText
            if (isChangeText) {
                DrawableTints.setImageResourceTinted(
                    ivCheck,
                    R.drawable.svg_checkmark_1,
                    R.color.white
                )
                ivCheck.setBackgroundResource(R.drawable.c5_oval_selector)
            } else {
                AgentEvent.report("teleprompter_export_text")
                ivCheck.setImageDrawable(null)
                ivCheck.setBackgroundResource(R.drawable.c2_oval_selector)
            }
        }
        // The checkbox row is shown only when speech is disabled; otherwise it stays hidden and
        // text change is off.
        if (SpeechTextManager.isSpeechDisabled()) {
            dialogView.findViewById<LinearLayout>(R.id.llCheck).visibility =
                View.VISIBLE
            isChangeText = true
        } else {
            dialogView.findViewById<LinearLayout>(R.id.llCheck).visibility =
                View.GONE

            isChangeText = false
        }

        val dialog = Dialogs.showWithView(
            this,
            R.string.teleprompter_txt_create1,
            dialogView,
            R.string.teleprompter_txt_create3,
            R.string.index_btn_cancel,
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                AgentEvent.report("teleprompter_export_create")
                AgentEvent.report("export")
                openEditor(info)
            },
            { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        )
        dialog.setOnCancelListener { _: DialogInterface? -> }
        dialog.show()
    }

    override fun showRecords(list: List<RecordInfo?>?) {
        // Null entries are dropped before the list reaches the adapter.
        adapter?.setList(list?.filterNotNull())
        if (isFirstLoad) {
            // On the first load only, an empty or null result opens the new-record screen right
            // away.
            if (list.isNullOrEmpty()) {
                RecordDetailActivity.launch(this, "", 101)
            }
        }
        isFirstLoad = false
        updateBottomBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the detail screen (request 101) is handled. A close flag finishes
        // this screen. A refresh flag finishes it when the current adapter is missing or has no
        // rows; for example, refresh with 0 rows finishes instead of reloading. Every other case
        // reloads the records.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            val refresh =
                data?.getBooleanExtra("result_record_list_is_refresh", false)
            val isClose = data?.getBooleanExtra("result_record_list_is_close", false)
            if (isClose == true) {
                finish()
                return
            }
            if (refresh == true) {
                val data = adapter?.data ?: run {
                    finish()
                    return
                }
                if (data.isEmpty()) {
                    finish()
                    return
                }
            }
            getPresenter().loadRecords()
        }
    }

    override fun isNotchSupported(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews reads its views, and initViews must create the
        // adapter before loadRecords leads to showRecords and updateBottomBar.
        setContentView(R.layout.activity_record_list)
        initViews()
        loadRecords()
    }

    // Hides the keyboard for the rename field if that dialog has been created, so it does not stay
    // open over other screens.
    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboard(
            inputDialog?.findViewById<EditText>(R.id.edt_pwd)
        )
    }


    // Deferred task that opens the soft keyboard for the given field; it is posted with a delay
    // from showRenameDialog.
    internal class KeyboardShowRunnable(private val text: EditText) : Runnable {
        override fun run() {
            KeyboardUtils.showKeyboard(text)
        }
    }
}
