/*
 * Lets the user long-press and drag batch scenes to reorder them, keeping the activity's scene
 * list in step with the adapter. onSelectedChanged snapshots the order when a drag starts, onMove
 * rotates the list while dragging, and clearView compares the result with the snapshot. A changed
 * order records undo with the old order, rebuilds the video asynchronously and then refreshes
 * items through PositionUpdateRunnable. An unchanged order refreshes items at once.
 */
package com.cylerix.edit.batch

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.cylerix.core.models.media.Scene
import com.cylerix.edit.batch.adapter.BatchEditAdapter
import com.cylerix.model.ExtSceneParam
import app.media.SceneVideoManager
import app.editor.log.UiLogger
import java.util.Collections
import kotlin.jvm.internal.Ref

class DragCallback(
    val activity: BatchEditActivity
) : ItemTouchHelper.Callback() {
    /**
     * Shallow copy of the scene order at drag start; clearView diffs against it and gives a copy
     * to undo.
     */
    var scenesBeforeDrag = arrayListOf<Scene>()
    /**
     * Swipe flags are 0 in getMovementFlags, so this is never needed.
     */
    override fun onSwiped(holder: ViewHolder, i: Int) {}
    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        var dragFlags = 0
        // Grid is tested first because GridLayoutManager extends LinearLayoutManager; other layout
        // managers get no drag directions.
        if (recyclerView.layoutManager is GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else if (recyclerView.layoutManager is LinearLayoutManager) {
            val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
            dragFlags = if (orientation == RecyclerView.HORIZONTAL) {
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
        }
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
        try {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Refuses drops onto the footer at the last position; with a footer and itemCount 5,
            // scenes are 0–3 and a target of 4 is rejected.
            if (activity.adapter!!.hasFooterLayout() && toPosition >= activity.adapter!!.itemCount - 1) {
                return false
            }
            UiLogger.logLink("Sort onMove")
            // Moves the scene in the list alongside the adapter so positions keep matching scenes; any
            // exception is swallowed and the move still returns true.
            activity.batchData?.scenes?.let {
                // From 1 to 3, rotating sublist [1..3] by -1 puts the dragged scene at 3 and
                // shifts scenes 2 and 3 down to 1 and 2.
                if (fromPosition < toPosition) {
                    Collections.rotate(it.subList(fromPosition, toPosition + 1), -1)
                } else {
                    Collections.rotate(it.subList(toPosition, fromPosition + 1), 1)
                }
            }
            activity.adapter?.notifyItemMoved(fromPosition, toPosition)
        } catch (ignore: Exception) {
        }
        return true
    }

    override fun onSelectedChanged(holder: ViewHolder?, i: Int) {
        // A non-zero state means a drag began; 0 is the idle state sent when it ends.
        if (i != 0) {
            (holder as BatchEditAdapter.BatchHolderView).hideMore()
            scenesBeforeDrag = arrayListOf()
            activity.batchData?.getScenes()?.let {
                scenesBeforeDrag.addAll(it)
            }
            // Gives 70 ms of vibration feedback, using VibrationEffect on API 26 and up.
            val vb = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vb?.let {
                if (Build.VERSION.SDK_INT >= 26) {
                    it.vibrate(VibrationEffect.createOneShot(70, -1))
                } else {
                    it.vibrate(70)
                }
            }
        }
        super.onSelectedChanged(holder, i)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        activity.adapter?.showHolder = null
        val imp = activity.batchData
        var update = false
        var t = 0f
        // Index of the dropped scene, -1 if not found, kept in a box so PositionUpdateRunnable
        // reads it after the async rebuild.
        val indexRef = Ref.IntRef()
        indexRef.element = -1
        // Only indexes inside the snapshot are compared; every tagged scene's batch item is
        // resynced from its first media object either way.
        imp?.getScenes()?.forEachIndexed { index, scene ->
            if (scenesBeforeDrag.size > index) {
                if (scene != scenesBeforeDrag[index]) {
                    update = true
                }
            }
            if (scene.tag != null) {
                (scene.tag as ExtSceneParam).getBatchItem().updateFromMedia(scene.firstMediaObject())
            }
            // Seek time is the dropped scene's duration times 0.001 plus the summed durations of
            // the scenes before it.
            if (scene == (viewHolder as BatchEditAdapter.BatchHolderView).item) {
                activity.seekTime = scene.duration * 0.001f + t
                indexRef.element = index
            }
            t += scene.duration.toFloat()
        }
        if (update) {
            // Undo gets a copy of the pre-drag order, and the item refresh waits on the async
            // scene rebuild.
            activity.recordUndo(
                6,
                activity.copyScenes(scenesBeforeDrag)
            )
            activity.needsRefresh = true
            SceneVideoManager.getInstance().addScenesAsync(
                activity,
                activity.batchData?.getScenes(),
                PositionUpdateRunnable(dragCallback = this, indexRef = indexRef)
            )
            activity.updateVideoAfterChange()
        } else {
            activity.refreshBatchItems(indexRef.element)
        }
    }
}
