/*
 * Presenter contract for loading, renaming and deleting records, with a view that receives the
 * loaded list, which may be null.
 */
package editor.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.RecordInfo

/**
 * Record Contract
 */
interface RecordContract : LifecycleListener {
    fun loadRecords()
    fun renameRecord(recordInfo: RecordInfo)
    fun deleteRecord(recordId: Long)
    fun deleteRecords(recordIds: HashSet<Long>)

    interface RecordListView {
        fun showRecords(records: List<RecordInfo?>?)
    }
}
