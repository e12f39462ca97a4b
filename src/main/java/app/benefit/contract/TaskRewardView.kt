/*
 * Contract for a task reward view that loads a task list and reads steps and items by index. Its
 * callback reports loaded info, claimed rewards, received rewards and errors.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo
import com.cylerix.core.module.benefit.bean.ReceiveRewardResponse

interface TaskRewardView : LifecycleListener {
    fun loadTaskList()
    fun getTaskStep(itemIndex: Int): Int
    /**
     * Takes a nullable item, so the result of getTaskItem can be passed in directly.
     */
    fun updateTaskState(item: BenefitTaskInfo.TaskItem?, enable: Boolean)
    /**
     * Null when the task info is not loaded or lacks that item.
     */
    fun getTaskItem(positionIndex: Int): BenefitTaskInfo.TaskItem?

    interface TaskRewardCallback {
        fun onTaskInfoLoaded(data: BenefitTaskInfo)
        fun onTaskRewardClaimed(action: Int, task: BenefitTaskInfo.TaskItem, show: Boolean)
        fun onTaskError(errorId: Int)
        fun onReceiveRewardSuccess(data: ReceiveRewardResponse, task: BenefitTaskInfo.TaskItem, show: Boolean)
    }
}
