/*
 * Presents the works screen by passing work operations to the works module of CoreService and
 * pushing the results to WorksMenuView. Menu layout is kept in ConfigMng as comma-separated id
 * strings: getMainMenuItems seeds and reads the main list, getMoreMenuItems reads the more list,
 * and fillMenuItems turns ids into HomeItemBean entries numbered in list order, optionally appends
 * a more entry and sorts the target list by orderId. getHomeItems supplies an optional item with
 * orderId 0 so it sorts ahead of those entries. Message checks and tools-module start events also
 * report back to the view.
 */
package app.works.presenter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.ui.lifecycle.LifecycleDelegate
import app.works.contract.WorksMenuContract
import com.cylerix.R
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.msg.MessageModule
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.core.module.tools.listener.ToolsJNISimpleListener
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType
import draft.cache.DraftStore
import io.reactivex.functions.Consumer
import java.util.Collections

/**
 * 作品列表
 */
class WorksPresenter(var view: WorksMenuContract.WorksMenuView)
    : LifecycleDelegate() ,WorksMenuContract {
    /**
     * Simple class name, used as the log tag when a message check fails.
     */
    private val TAG = WorksPresenter::class.java.simpleName

    override fun getWorksCount(): Int {
        return CoreService.getInstance().worksModule.countWorks()
    }

    override fun saveWork(it: ExportWorksInfo) {
        CoreService.getInstance().worksModule.saveWork(it)
    }

    /**
     * Each list emitted by loadWorks goes to showWorks as it arrives; nothing here filters or
     * sorts it.
     */
    override fun observeWorks() {
        CoreService.getInstance()
            .worksModule.loadWorks()
            .subscribe(object: Consumer<List<ExportWorksInfo>>{
                override fun accept(t: List<ExportWorksInfo>?) {
                    view.showWorks(t!!)
                }
            })
    }

    /**
     * Splits the stored more-menu string on commas into a new mutable list without trimming or
     * checking the pieces, so 5,8,1 gives the strings 5, 8 and 1.
     */
    override fun getMoreMenuItems(): MutableList<String> {
        val moreLastItems = ConfigMng.getInstance().getString("key_main_more_menu_items", "")
        val moreArrInstruction = moreLastItems.split(",")
        val moreLtrInstruction = arrayListOf<String>()
        moreLtrInstruction.addAll(moreArrInstruction)
        return moreLtrInstruction
    }

    /**
     * Runs exportWork for the given work and hands each ExportWorksInfo it emits, possibly null,
     * to showWorkUpdated.
     */
    override fun refreshWork(videoInfo: ExportWorksInfo) {
        CoreService.getInstance()
            .worksModule
            .exportWork(videoInfo)
            .subscribe(object: Consumer<ExportWorksInfo> {
                override fun accept(t: ExportWorksInfo?) {
                    view.showWorkUpdated(t)
                }
            })
    }

    /**
     * The delete call runs first and DraftStore is asked to report only after it returns.
     */
    override fun deleteWork(videoInfo: ExportWorksInfo) {
        CoreService.getInstance().worksModule.deleteWork(videoInfo)
        DraftStore.getInstance().reportAsync()
    }

    /**
     * Surrounding whitespace is trimmed before renaming, so " Clip 2 " is passed on as "Clip 2";
     * the boolean comes from the works module unchanged.
     */
    override fun renameWork(videoInfo: ExportWorksInfo, newName: String): Boolean {
        return CoreService.getInstance().worksModule.renameWork(videoInfo, newName.trim())
    }

    /**
     * While key_main_menu_use is false, seeds the main list with 3,7 and the more list with
     * 5,8,1,2,6,9, sets the flag and commits, then returns the stored main list split on commas;
     * once the flag is set, later calls return whatever list is stored instead of resetting it.
     */
    override fun getMainMenuItems(): MutableList<String> {
        ConfigMng.getInstance().getBoolean("app_is_update", false)
        val result = arrayListOf<String>()

        val isMenuUse = ConfigMng.getInstance().getBoolean("key_main_menu_use", false)
        if (!isMenuUse) {
            ConfigMng.getInstance().putString2("key_main_menu_items","3,7")
            ConfigMng.getInstance().putString2("key_main_more_menu_items","5,8,1,2,6,9")
            ConfigMng.getInstance().putBoolean2("key_main_menu_use",true)
            ConfigMng.getInstance().commit()

            val preMenuIds = ConfigMng.getInstance().getString("key_main_menu_items", "")
            val preLtrInstruction = preMenuIds.split(",")
            result.addAll(preLtrInstruction)
        } else {
            val preMenuIds = ConfigMng.getInstance().getString("key_main_menu_items", "")
            val preLtrInstruction = preMenuIds.split(",")

            // key_main_menu_items_loaded is set only here, on the first call that finds the menus
            // already seeded, and it never changes the returned list.
            val isMenuItemsLoaded = ConfigMng.getInstance().getBoolean("key_main_menu_items_loaded", false)
            if (!isMenuItemsLoaded) {
                ConfigMng.getInstance().putBoolean2("key_main_menu_items_loaded",true)
                ConfigMng.getInstance().commit()
            }
            result.addAll(preLtrInstruction)
        }
        return result
    }

    /**
     * Returns an empty list unless the photo_stylize_flag function is enabled, in which case it
     * holds one item with menu id 10.
     */
    override fun getHomeItems(): MutableList<HomeItemBean> {
        val result = arrayListOf<HomeItemBean>()

        if (ConfigService.getInstance().toolsModule.isFunctionEnabled("photo_stylize_flag")) {
            val item = HomeItemBean().apply {
                tutorialsId = -1
                menuId = 10.toString()
                iconType = HomeItemIconType.DRAWABLE
                iconId = R.drawable.svg_effect_1
                bgImgId = R.drawable.ic_menu_image_1
                name = appContext.resources.getString(R.string.home_txt_macaron)
                isNew = false
                // NOTE 第一个item的Order排第一位
                orderId = 0
            }
            // orderId 0 is below every order fillMenuItems assigns, which start at 1, so after its
            // sort this item stays ahead of the menu entries.
            result += item
        }

        return result
    }

    /**
     * Appends one HomeItemBean per recognised id to list, then sorts list by orderId. Every id,
     * recognised or not, advances orderIndex, so orders can have gaps: for 5,8,1,2,6,9 the items
     * get 1, 3, 4, 5 and 6, because 8 matches no branch. With a null list the items are built but
     * none are kept.
     */
    override fun fillMenuItems(list: MutableList<HomeItemBean>?, menuItemList: MutableList<String>, isMoreMenu: Boolean) {
        var orderIndex = 0
        menuItemList.forEach {
            // Incremented before matching, so the first id gets order 1, not 0.
            ++ orderIndex
            if (it == 1.toString()) {
                val item = HomeItemBean().apply {
                    val configService = ConfigService.getInstance()
                    // tutorialsId takes the menu id only when the tools module returns a non-empty
                    // tutorial URL for it, otherwise -1; items 3, 7, 9 and the more entry always
                    // use -1.
                    if (TextUtils.isEmpty(configService.toolsModule.getTutorialUrl(1))) {
                        tutorialsId = -1
                    } else {
                        tutorialsId = 1
                    }
                    menuId = 1.toString()
                    iconType = HomeItemIconType.DRAWABLE
                    iconId = R.drawable.svg_animation_disable_1
                    bgImgId = R.drawable.ic_menu_image_4
                    name = appContext.resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_autoedit1)
                    isNew = false
                    orderId = orderIndex
                }
                list?.add(item)
            } else
            if (it == 2.toString()) {
                val item = HomeItemBean().apply {
                    val configService = ConfigService.getInstance()
                    if (TextUtils.isEmpty(configService.toolsModule.getTutorialUrl(2))) {
                        tutorialsId = -1
                    } else {
                        tutorialsId = 2
                    }
                    menuId = 2.toString()
                    iconType = HomeItemIconType.DRAWABLE
                    iconId = R.drawable.svg_editor_edit
                    bgImgId = R.drawable.ic_menu_image_5
                    name = appContext.resources.getString(R.string.index_txt_batch)
                    isNew = false
                    orderId = orderIndex
                }
                list?.add(item)
            } else
            if (it == 3.toString()) {
                val item = HomeItemBean().apply {
                    tutorialsId = -1
                    menuId = 3.toString()
                    iconType = HomeItemIconType.DRAWABLE
                    iconId = R.drawable.svg_editor_edit
                    bgImgId = R.drawable.ic_menu_image_2
                    name = appContext.resources.getString(R.string.index_txt_template3)
                    isNew = false
                    orderId = orderIndex
                }
                list?.add(item)
            } else
            if (it == 5.toString()) {
                val item = HomeItemBean().apply {
                    val configService = ConfigService.getInstance()
                    if (TextUtils.isEmpty(configService.toolsModule.getTutorialUrl(5))) {
                        tutorialsId = -1
                    } else {
                        tutorialsId = 5
                    }
                    menuId = 5.toString()
                    iconType = HomeItemIconType.DRAWABLE
                    iconId = R.drawable.svg_point_1
                    bgImgId = R.drawable.ic_menu_image_8
                    name = appContext.resources.getString(R.string.index_txt_point)
                    isNew = false
                    orderId = orderIndex
                }
                list?.add(item)
            } else
            if (it == 6.toString()) {
                val item = HomeItemBean().apply {
                    val configService = ConfigService.getInstance()
                    if (TextUtils.isEmpty(configService.toolsModule.getTutorialUrl(6))) {
                        tutorialsId = -1
                    } else {
                        tutorialsId = 6
                    }
                    menuId = 6.toString()
                    iconType = HomeItemIconType.DRAWABLE
                    iconId = R.drawable.svg_voice_1
                    bgImgId = R.drawable.ic_menu_image_6
                    name = appContext.resources.getString(R.string.index_txt_teleprompter)
                    isNew = false
                    orderId = orderIndex
                }
                list?.add(item)
            } else
            if (it == 7.toString()) {
                val item = HomeItemBean().apply {
                    tutorialsId = -1
                    menuId = 7.toString()
                    iconType = HomeItemIconType.DRAWABLE
                    iconId = R.drawable.svg_audio_1
                    bgImgId = R.drawable.ic_menu_image_3
                    name = appContext.resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_extract)
                    isNew = false
                    orderId = orderIndex
                }
                list?.add(item)
            } else
            if (it == 9.toString()) {
                val item = HomeItemBean().apply {
                    tutorialsId = -1
                    menuId = 9.toString()
                    iconType = HomeItemIconType.DRAWABLE
                    iconId = R.drawable.svg_material_1
                    bgImgId = R.drawable.ic_menu_image_7
                    name = appContext.resources.getString(R.string.index_txt_mylibrary)
                    isNew = false
                    orderId = orderIndex
                }
                list?.add(item)
            }
        }
        // The main menu ends with the "more" entry, which opens the rest of the tools.
        if (isMoreMenu) {
            // The more entry takes the order after the last id, so it sorts last: for 3,7 the
            // items get 1 and 2 and the more entry gets 3.
            list?.add(HomeItemBean().apply {
                tutorialsId = -1
                menuId = 99.toString()
                iconType = HomeItemIconType.DRAWABLE
                iconId = R.drawable.svg_more_right_2_28dp
                bgImgId = R.drawable.ic_menu_image_8
                name = appContext.resources.getString(com.cylerix.android.videoeditor.R.string.home_txt_more)
                orderId = ++orderIndex
            })
        }

        // 对列表排序
        if (list != null) {
            // Collections.sort is stable, so items sharing an orderId, such as ones left by an
            // earlier call on the same list, keep their insertion order.
            Collections.sort(list, HomeItemComparator)
        }
    }

    /**
     * Sorts ascending by orderId by subtracting the two values: 1 against 3 gives -2, which places
     * the first item earlier. Both arguments must be non-null.
     */
    object HomeItemComparator: Comparator<HomeItemBean> {
        override fun compare(o1: HomeItemBean?, o2: HomeItemBean?): Int {
            return o1!!.orderId - o2!!.orderId
        }
    }

    /**
     * Passes the fixed page argument 2 to the tools module's shouldShowGuidePage and returns its
     * answer.
     */
    override fun isShowGuide(): Boolean {
        return ConfigService.getInstance().toolsModule.shouldShowGuidePage(2)
    }

    /**
     * On code 0 the view is told only when hasNewMsg accepts the result, and the first-time flag
     * it receives comes from checkFirstTime rather than from isFirstTime directly; any other code
     * is only logged, so the view hears nothing on failure.
     */
    override fun checkMsgInfo(context: Context, isFirstTime: Boolean) {
        val messageModule: MessageModule = CoreService.getInstance().messageModule
        messageModule.checkNewMsg2(object: ApiCallback<CheckMsgInfo>(apiRecycler) {
            override fun onResult(code: Int, entities: CheckMsgInfo?) {
                when(code) {
                    0 -> {
                        if (messageModule.hasNewMsg(context, entities)) {
                            view.showMessageCheck(entities, messageModule.checkFirstTime(context, isFirstTime))
                        }
                    }
                    else -> {
                        Log.i(TAG, "check msg result: failed")
                    }
                }
            }
        })
    }

    /**
     * After the parent onCreate, registers a ToolsJNISimpleListener on the tools module through
     * bindBuss; each onStart it receives makes the view run refreshView.
     */
    override fun onCreate() {
        super.onCreate()
        val service = ConfigService.getInstance()
        bindBuss(service.toolsModule, object : ToolsJNISimpleListener() {


            override fun onStart() {
                super.onStart()
                view.refreshView()
            }
        })
    }
}
