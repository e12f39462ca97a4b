/*
 * Claims the reward for one benefit task and feeds that task to a TaskCallback view, with display
 * controlled by a remote config switch. refreshTasks first reads the task info the core benefit
 * module already holds and requests it from the server only when that is null. applyTaskEnabled
 * looks up task item 1 in that held info and sends a receiveReward request for it. Request results
 * reach the view only through callbacks tied to getApiRecycler() from DisposableLifecycleDelegate.
 * The presenter keeps no task state of its own and reads the module again on each call.
 */
package app.benefit.presenter

import android.util.Log
import app.benefit.contract.BenefitTaskView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo
import com.cylerix.core.module.benefit.bean.ReceiveRewardResponse

class AdBackgroundPresenter(mView: BenefitTaskView.TaskCallback) : DisposableLifecycleDelegate(),
    BenefitTaskView {

    /**
     * Log tag taken from the class's simple name and used by each log line here.
     */
    private val tag = AdBackgroundPresenter::class.java.simpleName

    /**
     * View given at construction; every request callback below reaches it through getView().
     */
    private var view: BenefitTaskView.TaskCallback = mView

    fun getView(): BenefitTaskView.TaskCallback = view

    /**
     * When the module already holds a task, the view gets it at once and no request is sent;
     * otherwise one requestTaskInfo call decides between loaded and empty.
     */
    override fun refreshTasks() {
        val task = getTaskInfo()
        if (task == null) {
            CoreService.getInstance().benefitModule.requestTaskInfo(object : ApiCallback<BenefitTaskInfo>(
                    getApiRecycler()
                ) {
                    override fun onResult(code: Int, info: BenefitTaskInfo?) {
                        if (code == 0) {
                            // On code 0 the body is passed on as received, even if it is null; any
                            // other code reports empty without the code.
                            getView().onTaskListLoaded(info)
                        } else {
                            getView().onTaskListEmpty()
                        }
                    }
                })
        } else {
            getView().onTaskListLoaded(task)
        }
    }

    /**
     * Returns the module's held task info unchanged and only logs when it is null, so callers must
     * handle null themselves.
     */
    fun getTaskInfo(): BenefitTaskInfo? {
        val module = CoreService.getInstance().benefitModule
        val task = module.getTaskInfo()
        if (task == null) {
            Log.i(tag, "onReceiveShareVideoTaskReward failed cause by benefit task is null")
        }
        return task
    }

    override fun isTaskEnabled(): Boolean {
        // Reads the ad background switch from the config's function switches.
        return ConfigService.getInstance().toolsModule.isFunctionEnabled("ad_background_switch")
    }

    // Returns true when there is no task to claim a reward for, false once the request is sent
    override fun applyTaskEnabled(enabled: Boolean): Boolean {
        // Repeats the lookup inline rather than calling getTaskInfo, so a missing task returns
        // true before any request is made.
        val module = CoreService.getInstance().benefitModule
        val task = module.getTaskInfo()
        if (task == null) {
            Log.i(tag, "onReceiveShareVideoTaskReward failed cause by benefit task is null")
            return true
        }
        // A present task without item 1 also returns true with no request and no view callback.
        val item = task.getTaskItem(1) ?: run {
            Log.i(tag, "onReceiveShareVideoTaskReward failed cause by benefit task is null")
            return true
        }
        // The 1 passed after the callback matches the index item 1 was looked up by, and enabled
        // is sent with the request and echoed to whichever view callback runs.
        CoreService.getInstance().benefitModule.receiveReward(object : ApiCallback<ReceiveRewardResponse>(getApiRecycler()) {
            override fun onResult(code: Int, response: ReceiveRewardResponse?) {
                if (code == 0) {
                    getView().onTaskClicked(enabled,item)
                }else{
                    // Any nonzero code goes to onTaskStatusChanged with the same enabled flag and
                    // item, and the code itself is dropped.
                    getView().onTaskStatusChanged(enabled,item)
                }
            }
        },1,enabled)
        // Returns before the result arrives, so the claim's outcome is known only from the view
        // callbacks above.
        return false
    }

}
