/*
 * Drives long-press drag reordering of scenes in the batch editor's list. When a drag starts, the
 * current scene order is snapshotted and the device vibrates. Each move swaps two scenes in the
 * activity's list, and on drop the new order is compared with the snapshot. A changed order
 * records an undo holding the pre-drag copy, revalidates the scenes and rebuilds the video,
 * refreshing the list once validation finishes; an unchanged order only refreshes the list.
 */
package com.pelvovik.batch

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.util.Logger
import app.edit.util.SceneValidator
import com.pelvovik.batch.adapter.BatchEditAdapter
import com.pelvovik.model.ExtSceneParam
import com.alvaza.models.Scene

import java.util.Collections

class BatchSortCallback(val activity: BatchEditActivity) : ItemTouchHelper.Callback() {

    /**
     * Scene order as it stood when the current drag began, held in a fresh list of the same scene
     * references.
     */
    private var sceneSnapshot = ArrayList<Scene>()

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        activity.selectedHolder = null

        // Stays -1 when the dropped item matches no scene.
        var scrollToIndex = -1
        var seekTimeSum = 0f

        var sort = false

        // 先找出排序过后的索引
        activity.batchData?.sceneList?.forEachIndexed { index, scene ->
            if (sceneSnapshot.size > index && scene != sceneSnapshot[index]) {
                sort = true
            }
            if (scene.tag != null) {
                (scene.tag as ExtSceneParam).batchItem.refresh()
            }
            if (scene == (viewHolder as BatchEditAdapter.BatchHolderView).item) {
                // Seek target is the summed durations of earlier scenes plus a thousandth of this
                // scene's duration: with durations 2000 and 3000 and the drop on the second scene,
                // 2000 + 3.0 = 2003.0.
                activity.setSeekTime(seekTimeSum + scene.duration * 0.001f)
                scrollToIndex = index
            }
            seekTimeSum += scene.duration
        }

        if (sort) {
            // 添加排序undo
            activity.invokeRecordUndo(6, activity.invokeCopyScenes(sceneSnapshot))
            // 排序过后，再进行一次校验
            activity.needsRefresh = true
            SceneValidator.getInstance().validate(
                activity,
                activity.batchData?.sceneList,
                SortFinishRunnable(this, scrollToIndex)
            )
            activity.invokeBuildVideo()
        } else {
            activity.invokeRefreshBatchItems(scrollToIndex)
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Grids drag in all four directions, linear lists only along their own axis, and other
        // layout managers not at all; swipe flags are 0, so swiping never starts.
        val dragFlags = when (val layoutManager = recyclerView.layoutManager) {
            is GridLayoutManager -> ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            is LinearLayoutManager -> if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else ItemTouchHelper.UP or ItemTouchHelper.DOWN
            else -> 0
        }
        return makeMovementFlags(dragFlags, 0)
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        try {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // When a footer exists it occupies the last adapter position, so no scene may move
            // onto or past it.
            if (activity.adapter!!.hasFooterLayout() && toPosition >= activity.adapter!!.itemCount - 1) {
                return false
            }

            Logger.e("Sort onMove")

            Collections.swap(activity.batchData?.sceneList, fromPosition, toPosition)
            activity.adapter?.notifyItemMoved(fromPosition, toPosition)
        } catch (e: Exception) {
        }
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as BatchEditAdapter.BatchHolderView).hideMore()
            // The snapshot is taken only when a drag begins, not on the return to idle.
            sceneSnapshot = ArrayList()
            activity.batchData?.let { batchData ->
                batchData.sceneList?.let { sceneSnapshot.addAll(it) }
            }
            val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(70)
                }
            }
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

}
