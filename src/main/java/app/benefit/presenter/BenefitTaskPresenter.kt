/*
 * Drives the benefit task screen through a TaskRewardCallback view. loadTaskList and
 * updateTaskState send requests through the core benefit module and send code 0 to the success
 * callbacks and any other code, with its value, to the error callbacks. getTaskStep and
 * getTaskItem send no request: they read the task info the module already holds and return at
 * once.
 */
package app.benefit.presenter

import app.benefit.contract.TaskRewardView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo
import com.cylerix.core.module.benefit.bean.ReceiveRewardResponse

class BenefitTaskPresenter(mView: TaskRewardView.TaskRewardCallback) : DisposableLifecycleDelegate(),
    TaskRewardView {

    private var view: TaskRewardView.TaskRewardCallback = mView

    fun getView(): TaskRewardView.TaskRewardCallback = view

    override fun loadTaskList() {
        CoreService.getInstance().benefitModule.requestTaskInfo(object : ApiCallback<BenefitTaskInfo>(getApiRecycler()) {
            override fun onResult(code: Int, info: BenefitTaskInfo?) {
                if (code == 0) {
                    getView().onTaskInfoLoaded(info!!)
                } else {
                    getView().onTaskError(code)
                }
            }
        })
    }

    /**
     * A null item returns with no request and no view callback.
     */
    override fun updateTaskState(item: BenefitTaskInfo.TaskItem?, flag: Boolean) {
        if (item == null) {
            return
        }
        // The item's type is sent as the reward type, and flag is sent with the request and echoed
        // with the item to both outcomes.
        CoreService.getInstance().benefitModule.receiveReward(object : ApiCallback<ReceiveRewardResponse?>(getApiRecycler()) {
            override fun onResult(code: Int, response: ReceiveRewardResponse?) {
                if (code == 0) {
                    getView().onReceiveRewardSuccess(response!!, item, flag)
                } else {
                    // Failure passes the numeric code, the item and the flag to
                    // onTaskRewardClaimed.
                    getView().onTaskRewardClaimed(code, item, flag)
                }
            }
        }, item.type, flag)
    }

    /**
     * Returns the reward value of item i, not a step count; for example, with no held task info or
     * no item i it returns 0.
     */
    override fun getTaskStep(i: Int): Int {
        val module = CoreService.getInstance().benefitModule
        val task = module.getTaskInfo()
        return task?.getTaskItem(i)?.reward ?: 0
    }

    /**
     * Same lookup as getTaskStep but returns the item itself, or null when either the task info or
     * item i is missing.
     */
    override fun getTaskItem(i: Int): BenefitTaskInfo.TaskItem? {
        val module = CoreService.getInstance().benefitModule
        val task = module.getTaskInfo()
        return task?.getTaskItem(i)
    }

}
