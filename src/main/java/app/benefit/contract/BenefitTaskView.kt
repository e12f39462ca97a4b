/*
 * Contract for a benefit task list view that reads and sets an enabled flag and refreshes tasks.
 * Its callback reports status changes, clicks, empty lists and loaded data, which may be null.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo

interface BenefitTaskView : LifecycleListener {
    fun isTaskEnabled(): Boolean
    fun applyTaskEnabled(enable: Boolean): Boolean
    fun refreshTasks()

    interface TaskCallback {
        fun onTaskStatusChanged(status: Boolean, task: BenefitTaskInfo.TaskItem)
        fun onTaskListEmpty()
        fun onTaskClicked(enabled: Boolean, task: BenefitTaskInfo.TaskItem)
        fun onTaskListLoaded(data: BenefitTaskInfo?)
    }
}
