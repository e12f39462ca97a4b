/*
 * Presenter that reads, renames and deletes records through the core record module on the caller's
 * thread, wrapping loaded database rows in RecordInfo for the view.
 */
package editor.impl

import app.ui.lifecycle.DisposableLifecycleDelegate
import editor.contract.RecordContract
import com.cylerix.core.dao.model.RecordDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.model.RecordInfo

/**
 * Record Presenter
 */
class RecordPresenter(var view: RecordContract.RecordListView) : DisposableLifecycleDelegate(), RecordContract {

    override fun loadRecords() {
        val recordDBInfos: List<RecordDBInfo> = CoreService.getInstance().recordModule.listRecords()
        val recordInfoList: MutableList<RecordInfo?> = ArrayList()
        if (recordDBInfos.isEmpty().not()) {
            for (recordDBInfo in recordDBInfos) {
                recordInfoList.add(RecordInfo(recordDBInfo))
            }
        }
        // The view is called even with an empty list, so it can clear what it shows.
        view.showRecords(recordInfoList)
    }

    override fun renameRecord(recordInfo: RecordInfo) {
        CoreService.getInstance().recordModule.renameRecord(recordInfo.id, recordInfo.title)
    }

    override fun deleteRecord(recordId: Long) {
        // An id of 0 is ignored and nothing is deleted.
        if (recordId != 0L) {
            CoreService.getInstance().recordModule.deleteRecord(recordId)
        }
    }

    override fun deleteRecords(recordIds: HashSet<Long>) {
        // Each id is deleted by its own call; unlike deleteRecord, zero ids are not filtered out
        // here.
        if (recordIds.isEmpty().not()) {
            for (recordId in recordIds) {
                CoreService.getInstance().recordModule.deleteRecord(recordId)
            }
        }
    }
}
