package app.core.common.view.refresh

import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Ties a list screen's empty view to its refresh layout: tapping the empty view refreshes the list.
 */
object ViewBinder {

    @JvmStatic
    fun bind(refreshLayout: SmartRefreshLayout?, emptyView: View?) {
        emptyView?.setOnClickListener { refreshLayout?.autoRefresh() }
    }
}
