/*
 * Shows the user's saved fonts in a four-column grid where entries can be deleted, reordered by
 * long-press drag, or added through child screens, and tells the caller on close whether anything
 * changed. onCreate builds the grid and adapter and asks the presenter for the font list, which
 * comes back through showFontList. It then attaches an ItemTouchHelper whose callback swaps
 * entries in the adapter's data and saves the new order when a drag ends. Position 0, and on
 * Android Q and lower also position 1, is treated as fixed: clicking it opens a child screen, and
 * drag start and drag targets skip it. isUpdated collects deletions, moves and child-screen
 * updates and is returned under "extra_manage_isupdate".
 */
package com.cylerix.function.recording

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.cylerix.function.recording.adapter.TextManageAdapter
import com.cylerix.model.TextManageInfo

import java.util.Collections

import editor.contract.TextManageContract
import editor.impl.TextManagePresenter
import app.dialog.Dialogs
import app.editor.log.DisplayUtil

import kotlinx.android.synthetic.main.activity_text_manage.*

class TextManageActivity : BaseActivity<TextManageContract>(),
    TextManageContract.TextManageView {
    lateinit var adapter: TextManageAdapter
    // Set by any deletion, move or child-screen update and never reset to false, so a single
    // change is enough for the result extra to be true.
    private var isUpdated = false
    // Reset when each drag starts and set by onMove, so clearView saves the order only if a drag
    // actually moved an item.
    private var isMoved = false
    // Uptime of the last item click that was accepted, used to ignore repeat clicks for one
    // second.
    private var lastClickTime: Long = 0
    // Null until initListeners runs; a long click before then starts no drag because of the safe
    // call.
    private var itemTouchHelper: ItemTouchHelper? = null
    override fun createPresenter(): TextManageContract {
        return TextManagePresenter(this)
    }

    // The list arrives asynchronously through showFontList.
    fun loadData() {
        getPresenter().loadFontList()
    }

    fun initView() {
        tvTitle.visibility = View.VISIBLE
        tabTopView.visibility = View.GONE
        ivSure.visibility = View.INVISIBLE
        tvTitle.text = resources.getString(R.string.text_txt_manage)
        viewRecycler.layoutManager = GridLayoutManager(this, 4)
        viewRecycler.addItemDecoration(SpaceItemDecoration(DisplayUtil.dpToPx(5f)))
        adapter = TextManageAdapter(R.layout.item_text_manage, arrayListOf())
        viewRecycler.adapter = adapter
        adapter.setListener(object : TextManageAdapter.OnTextManageListener {
            override fun onItemClick(textInfo: TextManageInfo, position: Int) {
                // Debounce: with the last accepted click at 5000 ms, a click at 5600 ms is ignored
                // (600 < 1000), while one at 6000 ms is accepted.
                if (SystemClock.uptimeMillis() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.uptimeMillis()

                // Only the leading fixed slots react to clicks; request codes 102 and 101 are the
                // ones onActivityResult accepts.
                if (position == 0) {
                    TextMoreActivity.start(this@TextManageActivity, 102)
                } else if (position == 1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    TextInputActivity.start(this@TextManageActivity, 101)
                }
            }

            override fun onDeleteClick(info: TextManageInfo, position: Int) {
                AgentEvent.report("text_operate")
                // A fontSource of null or anything other than 1 is deleted at once with an empty
                // path, while fontSource 1 first asks for confirmation and passes its local_path.
                if (info.ttfInfo.fontSource == null || info.ttfInfo.fontSource != 1) {
                    isUpdated = true
                    // The bounds check only guards the adapter removal; the presenter deletion
                    // below runs either way.
                    if (position < adapter.itemCount && position >= 0) {
                        adapter.removeAt(position)
                    }
                    getPresenter().deleteFont(
                        0,
                        info.ttfInfo.pid,
                        "",
                        info.ttfInfo.fontSource
                    )
                } else {
                    // Runs only on the confirm button; cancel is given a null listener, so nothing
                    // is removed.
                    val confirmListener =
                        DialogInterface.OnClickListener { di, _ ->
                            di.dismiss()
                            isUpdated = true
                            if (position < adapter.itemCount && position >= 0) {
                                adapter.removeAt(position)
                            }
                            getPresenter().deleteFont(
                                0,
                                info.ttfInfo.pid,
                                if (TextUtils.isEmpty(info.ttfInfo.local_path)) "" else info.ttfInfo.local_path,
                                info.ttfInfo.fontSource
                            )
                        }
                    Dialogs.showTwoButtonsWithMessage(
                        this@TextManageActivity,
                        resources.getString(R.string.text_txt_delete1),
                        resources.getString(R.string.text_txt_delete),
                        resources.getString(R.string.index_btn_confirm),
                        resources.getString(R.string.index_btn_cancel),
                        confirmListener,
                        null
                    ).show()
                }
            }

            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                // Position 0 is never dragged, and on Q and lower position 1 is also excluded.
                if (vh.layoutPosition == 0) return
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // Cleared so that a long press released without moving does not save the
                    // order.
                    isMoved = false
                    itemTouchHelper?.startDrag(vh)
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(70)
                } else if (vh.layoutPosition != 1) {
                    isMoved = false
                    itemTouchHelper?.startDrag(vh)
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(70)
                }
            }
        })
    }

    // Null entries are dropped and the rest are copied into a new list before being handed to the
    // adapter.
    override fun showFontList(fontList: java.util.ArrayList<TextManageInfo?>?) {
        val datasets = ArrayList(fontList.orEmpty().filterNotNull())
        adapter.setList(datasets)
        // count is the number of fixed leading entries; the tip appears only when there are more
        // entries than that and it has not been dismissed before, e.g. on Q with 3 entries, 3 > 2
        // shows it.
        val count = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) 1 else 2
        if (datasets.size > count && !ConfigMng.getInstance()
                .getBoolean("key_is_show_font_manage_tip", false)
        ) {
            llFrameLayout.isVisible = true
            val view =
                LayoutInflater.from(this).inflate(R.layout.layout_pop_font_manage_tips, null)
            llFrameLayout.addView(view)
            val column = 5
            // Integer arithmetic: if the screen is 1080 px wide and dpToPx(10f) gives 30, then
            // (1080 - 150) / 4 = 232, / 2 = 116, * 3 = 348, plus dpToPx(65f).
            val offsetY =
                (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(10f) * column) / (column - 1) / 2 * 3 + DisplayUtil.dpToPx(
                    65f
                )
            llFrameLayout.setPadding(0, offsetY, 0, 0)

            // Tapping the overlay hides it and stores the flag, so the tip is not shown again.
            llFrameLayout.setOnClickListener {
                llFrameLayout.isVisible = false
                ConfigMng.getInstance().putBoolean("key_is_show_font_manage_tip", true)
                ConfigMng.getInstance().apply()
            }
        }
    }

    // Attaches the drag helper to viewRecycler, so it must run after setContentView; onCreate
    // calls it last.
    fun initListeners() {
        ivCancel.setOnClickListener {
            val intent = Intent()
            // Returns the same result as onBackPressed, so both exits report changes the same way.
            intent.putExtra("extra_manage_isupdate", isUpdated)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        itemTouchHelper = ItemTouchHelper(ItemDragHelperCallback())
        itemTouchHelper?.attachToRecyclerView(viewRecycler)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results with data from the two child screens count, and the list is reloaded
        // only when the child reports an update.
        if ((requestCode == 101 || requestCode == 102) && resultCode == Activity.RESULT_OK && data != null) {
            val isUpdate = data.getBooleanExtra("result_update", false)
            if (isUpdate) {
                this.isUpdated = isUpdate
                getPresenter().loadFontList()
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("extra_manage_isupdate", isUpdated)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // initView must run before loadData so the adapter exists when showFontList fills it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_manage)
        initView()
        loadData()
        initListeners()
    }

    // Applies the same gap on every side, so neighbouring items end up 2 * space apart;
    // TextMoreActivity reuses it.
    class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.left = space
            outRect.right = space
            outRect.top = space
            outRect.bottom = space
        }
    }

    // Drag-only callback: swipe flags are 0 and onSwiped is empty, and drags are started manually
    // from onItemLongClick.
    inner class ItemDragHelperCallback : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            val dragFlags: Int
            if (recyclerView.layoutManager is GridLayoutManager) { //处理网格
                dragFlags =
                    ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
            } else { //处理线性布局
                dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
            return makeMovementFlags(dragFlags, 0)
        }

        override fun isLongPressDragEnabled(): Boolean {
            // Disabled so that onItemLongClick alone decides which items may be dragged.
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * Called when the drag ends; it persists the whole adapter list in its new order only if
         * something moved.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (isMoved) {
                AgentEvent.report("text_operate")
                getPresenter().saveFontOrder(adapter.data)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Refused targets are positions 0 and 1 on Q and lower, and position 0 only above Q,
            // which keeps the fixed entries in place.
            if (toPosition < 2) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    return false
                } else if (toPosition < 1) {
                    return false
                }
            }
            isMoved = true
            // Adjacent swaps carry the item one step at a time, e.g. from 2 to 5 it swaps (2,3),
            // (3,4), (4,5), and entries 3 to 5 each shift up by one.
            if (fromPosition < toPosition) {
                isUpdated = true
                for (i in fromPosition until toPosition) {
                    Collections.swap(adapter.data, i, i + 1)
                }
            } else {
                isUpdated = true
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(adapter.data, i, i - 1)
                }
            }
            // The data is already reordered at this point, so notifying the move keeps the views
            // in step with adapter.data.
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }
    }

}
