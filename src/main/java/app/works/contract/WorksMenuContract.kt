/*
 * Declares the works screen contract: the presenter loads, saves, refreshes, deletes and renames
 * exported works, builds home menu items and checks for new messages, while the view receives
 * works lists, single updated works, refresh requests and message-check results. Menu ids travel
 * as strings from getMainMenuItems or getMoreMenuItems into fillMenuItems, which turns them into
 * HomeItemBean entries for the list it is given.
 */
package app.works.contract

import android.content.Context
import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean

/**
 * 作品列表
 */
interface WorksMenuContract : LifecycleListener {
    interface WorksMenuView {
        fun showWorks(works: List<ExportWorksInfo>?)

        fun showWorkUpdated(works: ExportWorksInfo?)

        fun refreshView()

        fun showMessageCheck(msgInfo: CheckMsgInfo?, firstTime: Boolean)
    }

    fun observeWorks()

    fun getWorksCount(): Int

    fun saveWork(works: ExportWorksInfo)

    fun refreshWork(works: ExportWorksInfo)

    fun deleteWork(works: ExportWorksInfo)

    fun renameWork(works: ExportWorksInfo, name: String): Boolean

    fun getMainMenuItems(): MutableList<String>

    fun getHomeItems(): MutableList<HomeItemBean>

    fun getMoreMenuItems(): MutableList<String>

    fun fillMenuItems(list: MutableList<HomeItemBean>?, menuItemList: MutableList<String>, isMoreMenu: Boolean)

    /**
     * 是否显示引导
     */
    fun isShowGuide(): Boolean

    fun checkMsgInfo(context: Context, isFirstTime: Boolean)
}
