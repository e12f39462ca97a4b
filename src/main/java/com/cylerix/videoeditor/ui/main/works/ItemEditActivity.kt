/*
 * Builds a screen of three grids of function entries: the user's own list, read from and saved to
 * ConfigMng under "key_home_item_info", plus two pools built from HomeItemConfig's effect-level
 * and text/music-level items, each leaving out types the user's list already holds. onCreate runs
 * setupViews, then initData, then bindListeners. initData needs the grids configured and the saved
 * types loaded before the pools are filtered, and bindListeners needs the adapters to exist or
 * their listeners are never attached. Outside edit mode a tap opens the matching editor. In edit
 * mode taps move entries between the user's list and the pools, and long-press drags reorder the
 * user's list. Subclasses supply the layouts, turn types into HomeItemBean lists through
 * initItemLists, and add their own views.
 */
package com.cylerix.videoeditor.ui.main.works

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.main.adapter.BaseFunItemAdapter
import com.cylerix.videoeditor.ui.main.adapter.HighFunItemAdapter
import com.cylerix.videoeditor.ui.main.adapter.ItemTouchHelperCallback
import com.cylerix.videoeditor.ui.main.adapter.MyFunItemAdapter
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemConfig
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.lifecycle.LifecycleListener
import app.permission.ToastUtil
import app.edit.launcher.EditLauncher

abstract class ItemEditActivity : BaseActivity<LifecycleListener>() {

    /**
     * The user's function types in saved order; the 7-entry limit and the last-entry rule both
     * check its size, and onItemMoved assumes it stays index-aligned with selectedItems.
     */
    private var itemTypes: MutableList<HomeItemType>? = null

    /**
     * Beans shown in the user's grid; MyFunItemAdapter wraps this same list object, so the grid
     * updates by changing this list and then notifying the adapter.
     */
    private var selectedItems: MutableList<HomeItemBean>? = null

    /**
     * Pool of effect-level functions not in the user's list, wrapped by HighFunItemAdapter.
     */
    private var highItems: MutableList<HomeItemBean>? = null

    /**
     * Pool of text/music-level functions not in the user's list, wrapped by BaseFunItemAdapter.
     */
    private var baseItems: MutableList<HomeItemBean>? = null

    private var myFunAdapter: MyFunItemAdapter? = null

    private var highFunAdapter: HighFunItemAdapter? = null

    private var baseFunAdapter: BaseFunItemAdapter? = null

    /**
     * Starts false; this class changes it only from the edit text view's click handler, and the
     * adapters read it back through their listener callbacks.
     */
    private var editMode: Boolean = false

    /**
     * Created in setupViews and attached only to rv_my_fun; a drag starts only from
     * onItemLongClick while in edit mode.
     */
    private var touchHelper: ItemTouchHelper? = null

    /**
     * Created lazily on the first findCachedView call.
     */
    private var viewCache: MutableMap<Int, View?>? = null

    /**
     * Looks a view up by id once and keeps it. A null result is stored but reads back as null, so
     * an id that was not found is searched again on the next call.
     */
    protected fun findCachedView(id: Int): View? {
        if (null == viewCache) viewCache = mutableMapOf()
        var view = viewCache?.get(id)
        if (null == view) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_close_1
    }

    /**
     * Moves a bean from the base pool into the user's list while fewer than 7 types are selected.
     * With 6 types the move goes through and the count becomes 7, after which taps only show the
     * tip. Both grids are refreshed because both lists changed; a bean without a type is added to
     * the grid but not counted.
     */
    private fun addFromBaseItem(it: HomeItemBean) {
        // my list holds at most 7 functions
        if (itemTypes!!.size >= 7) {
            val tip = resources.getString(R.string.index_txt_tips47)
            ToastUtil.show(tip)
        } else {
            baseItems?.remove(it)
            selectedItems?.add(it)
            val itemType: HomeItemType? = it.itemType
            if (null != itemType) itemTypes?.add(itemType)
            myFunAdapter?.notifyDataSetChanged()
            baseFunAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Moves a bean from the effect pool into the user's list under the same limit. Unlike the
     * base-pool path, it also shows the limit tip on the move that takes the count from 6 to 7.
     */
    private fun addFromHighItem(it: HomeItemBean) {
        if (itemTypes!!.size >= 7) {
            val tip = resources.getString(R.string.index_txt_tips47)
            ToastUtil.show(tip)
        } else {
            // this addition fills the list, so warn about the limit as well
            if (itemTypes!!.size == 6) {
                val tip = resources.getString(R.string.index_txt_tips47)
                ToastUtil.show(tip)
            }
            highItems?.remove(it)
            selectedItems?.add(it)
            val itemType: HomeItemType? = it.itemType
            if (null != itemType) itemTypes?.add(itemType)
            myFunAdapter?.notifyDataSetChanged()
            highFunAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Fills the given bean list from the given types. initData calls it once per grid, with the
     * list its adapter will then wrap.
     */
    abstract fun initItemLists(homeItemBeans: MutableList<HomeItemBean>?, homeItemTypes: List<HomeItemType?>?)

    abstract fun getBaseLayoutRes(): Int

    protected fun getBaseFunAdapter(): BaseFunItemAdapter? {
        return baseFunAdapter
    }

    abstract fun getLayoutRes(): Int

    abstract fun getHighLayoutRes(): Int

    protected fun getHighFunAdapter(): HighFunItemAdapter? {
        return highFunAdapter
    }

    protected fun getTouchHelper(): ItemTouchHelper? {
        return touchHelper
    }

    abstract fun getMyLayoutRes(): Int

    protected fun getMyFunAdapter(): MyFunItemAdapter? {
        return myFunAdapter
    }

    protected fun getSelectedItems(): MutableList<HomeItemBean>? {
        return selectedItems
    }

    protected fun getItemTypes(): MutableList<HomeItemType>? {
        return itemTypes
    }

    /**
     * Needs itemTypes already loaded by setupMyFunList, since it is read with !!. A text/music
     * type already in the user's list is left out of this pool.
     */
    protected fun setupBaseFunList() {
        baseItems = mutableListOf()
        val homeItemTypes = mutableListOf<HomeItemType>()
        val iterator = HomeItemConfig.textmusicLevelItems.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (!itemTypes!!.contains(next)) homeItemTypes.add(next)
        }
        initItemLists(baseItems, homeItemTypes)
        val layoutRes = getBaseLayoutRes()
        // Shadows the field with the same list object, so the adapter and the field share one
        // list.
        val baseItems = baseItems!!
        this.baseFunAdapter = BaseFunItemAdapter(layoutRes, baseItems)
        val recyclerView = findCachedView(R.id.rv_base_fun) as RecyclerView
        recyclerView.setAdapter(baseFunAdapter)
    }

    /**
     * setupMyFunList must run first because the two pool setups filter against the itemTypes it
     * loads.
     */
    protected fun initData() {
        setupMyFunList()

        setupHighFunList()

        setupBaseFunList()
    }

    /**
     * Same filtering as setupBaseFunList, but over the effect-level items, feeding rv_high_fun.
     */
    protected fun setupHighFunList() {
        highItems = mutableListOf()
        val homeItemTypes = mutableListOf<HomeItemType>()
        val iterator = HomeItemConfig.effectLevelItems.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (!itemTypes!!.contains(next)) {
                homeItemTypes.add(next)
            }
        }
        initItemLists(highItems, homeItemTypes)
        val highLayoutRes = getHighLayoutRes()
        val high = highItems!!
        highFunAdapter = HighFunItemAdapter(highLayoutRes, high)
        val rvHighfunctions = findCachedView(R.id.rv_high_fun) as RecyclerView
        rvHighfunctions.setAdapter(highFunAdapter)
    }

    abstract fun itemClickHot(view: View)

    /**
     * Wires taps on all three grids plus the edit/save toggle. The adapters ask this activity for
     * the edit state on each action, so one flag switches every grid between opening features and
     * editing.
     */
    protected fun bindListeners() {

        myFunAdapter?.setItemListener(object : MyFunItemAdapter.MyFunItemListener {

            override fun isEditMode(): Boolean {
                return this@ItemEditActivity.isEditMode()
            }

            override fun onItemClick(view: View, item: HomeItemBean) {
                if (isEditMode()) {
                    removeMyItem(item)
                } else {
                    openItemFeature(view, item)
                }
            }

            // Mirrors a drag in both lists by removing at fromPosition and inserting at
            // toPosition. For example, moving 0 to 2 in [A,B,C] gives [B,C,A]. Because itemTypes
            // is what the save step writes, the new order persists.
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                val homeItemBean = selectedItems!![fromPosition]
                selectedItems!!.removeAt(fromPosition)
                selectedItems!!.add(toPosition, homeItemBean)
                val homeItemType = itemTypes!![fromPosition]
                itemTypes!!.removeAt(fromPosition)
                itemTypes!!.add(toPosition, homeItemType)
            }

            // Outside edit mode a long press does nothing.
            override fun onItemLongClick(viewHolder: BaseViewHolder) {
                if (isEditMode()) touchHelper?.startDrag(viewHolder)
            }
        })
        highFunAdapter?.listener = (object : HighFunItemAdapter.OnItemActionListener {

            override fun isItemEditable(): Boolean {
                return isEditMode()
            }

            override fun onItemAction(view: View, item: HomeItemBean) {
                if (isEditMode()) {
                    addFromHighItem(item)
                } else {
                    openItemFeature(view, item)
                }
            }
        })
        baseFunAdapter?.listener = (object : BaseFunItemAdapter.OnItemActionListener {

            override fun isItemEditable(): Boolean {
                return isEditMode()
            }

            override fun onItemAction(view: View, item: HomeItemBean) {
                if (isEditMode()) {
                    addFromBaseItem(item)
                } else {
                    openItemFeature(view, item)
                }
            }
        })

        val editTxtView = findCachedView(R.id.edit_txt) as TextView
        editTxtView.setOnClickListener(object : View.OnClickListener {

            // Leaving edit mode writes the current itemTypes under the same key setupMyFunList
            // reads and commits it. Entering edit mode only relabels the views and reports an
            // event. Changes made while editing are written here, when the toggle is switched off.
            override fun onClick(view: View) {
                if (isEditMode()) {
                    setEditMode(false)
                    val funTitleView = findCachedView(R.id.tv_my_fun_title) as TextView
                    funTitleView.text = resources.getString(R.string.feature_txt_my1)
                    val editTxtView = findCachedView(R.id.edit_txt) as TextView
                    editTxtView.text = resources.getString(R.string.index_txt_edit)
                    ConfigMng.getInstance().putList("key_home_item_info", itemTypes)
                    ConfigMng.getInstance().commit()
                } else {
                    setEditMode(true)
                    val funTitleView = findCachedView(R.id.tv_my_fun_title) as TextView
                    funTitleView.text = resources.getString(R.string.feature_txt_my2)
                    val editTxtView = findCachedView(R.id.edit_txt) as TextView
                    editTxtView.text = resources.getString(R.string.index_btn_save)
                    AgentEvent.report("more_edit")
                }
                // All three grids are rebound so each adapter can pick up the new edit state
                // through its listener.
                myFunAdapter?.notifyDataSetChanged()
                highFunAdapter?.notifyDataSetChanged()
                baseFunAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Loads the saved type order; ConfigMng is given the array class so it can rebuild
     * HomeItemType values.
     */
    protected fun setupMyFunList() {
        selectedItems = mutableListOf()
        itemTypes = ConfigMng.getInstance().getList("key_home_item_info", Array<HomeItemType>::class.java)
        // nothing saved yet: fall back to the default functions
        if (null == itemTypes || itemTypes!!.size <= 0) {
            itemTypes = mutableListOf()
            itemTypes?.addAll(HomeItemConfig.defaultItems)
        }
        // The subclass turns the saved or default types into the beans shown in the user's grid.
        initItemLists(selectedItems, itemTypes)
        val layoutRes = getMyLayoutRes()
        val selectedItems = selectedItems!!
        myFunAdapter = MyFunItemAdapter(layoutRes, selectedItems)
        val rvMyFunctions = findCachedView(R.id.rv_my_fun) as RecyclerView
        rvMyFunctions.setAdapter(myFunAdapter)
    }

    /**
     * Configures all three grids the same way: 4 columns, fixed size, no nested scrolling of their
     * own, default animations. Only rv_my_fun gets the ItemTouchHelper, so only the user's list
     * can be dragged.
     */
    protected fun setupViews() {
        val toolbar = findCachedView(R.id.tool_bar) as Toolbar
        setupToolbar(toolbar, true)

        val rvMyFunctions = findCachedView(R.id.rv_my_fun) as RecyclerView
        rvMyFunctions.layoutManager = GridLayoutManager(this, 4)
        (findCachedView(R.id.rv_my_fun) as RecyclerView).setHasFixedSize(true)
        (findCachedView(R.id.rv_my_fun) as RecyclerView).setNestedScrollingEnabled(false)
        val rvMyFunctions2 = findCachedView(R.id.rv_my_fun) as RecyclerView
        rvMyFunctions2.itemAnimator = DefaultItemAnimator()
        // ItemTouchHelperCallback decides which drags are allowed; the move then reaches
        // onItemMoved through the adapter.
        val callback: ItemTouchHelper.Callback = ItemTouchHelperCallback()
        touchHelper = ItemTouchHelper(callback)
        touchHelper?.attachToRecyclerView((findCachedView(R.id.rv_my_fun) as RecyclerView))

        val rvHighfunctions = findCachedView(R.id.rv_high_fun) as RecyclerView
        rvHighfunctions.layoutManager = GridLayoutManager(this, 4)
        (findCachedView(R.id.rv_high_fun) as RecyclerView).setHasFixedSize(true)
        (findCachedView(R.id.rv_high_fun) as RecyclerView).setNestedScrollingEnabled(false)
        val rvHighfunctions2 = findCachedView(R.id.rv_high_fun) as RecyclerView
        rvHighfunctions2.itemAnimator = DefaultItemAnimator()

        val rvMoreDown = findCachedView(R.id.rv_base_fun) as RecyclerView
        rvMoreDown.layoutManager = GridLayoutManager(this, 4)
        (findCachedView(R.id.rv_base_fun) as RecyclerView).setHasFixedSize(true)
        (findCachedView(R.id.rv_base_fun) as RecyclerView).setNestedScrollingEnabled(false)
        val rvMoreDown2 = findCachedView(R.id.rv_base_fun) as RecyclerView
        rvMoreDown2.itemAnimator = DefaultItemAnimator()

        // Runs last, after the toolbar and grids are set, so subclasses can build on them.
        setupCustomViews()
    }

    abstract fun setupCustomViews()

    protected fun isEditMode(): Boolean {
        return editMode
    }

    /**
     * Calls itemClickHot, then compares the item's type by enum name against thirteen HomeItemType
     * entries. A match reports its analytics event and opens media selection with the fixed source
     * value given for that type. A null type, or one not listed, gets only the itemClickHot call.
     */
    private fun openItemFeature(view: View, item: HomeItemBean) {
        itemClickHot(view)
        val itemType = item.itemType
        if (itemType?.name == HomeItemType.caption.name) {
            AgentEvent.report("home_text")
            EditLauncher.openSelectMediaWithSource(this, 30)
        } else if (itemType?.name == HomeItemType.effect.name) {
            AgentEvent.report("home_specialeffects")
            EditLauncher.openSelectMediaWithSource(this, 6)
        } else if (itemType?.name == HomeItemType.addAudio.name) {
            AgentEvent.report("home_audio")
            EditLauncher.openSelectMediaWithSource(this, 4)
        } else if (itemType?.name == HomeItemType.filter.name) {
            AgentEvent.report("home_filter")
            EditLauncher.openSelectMediaWithSource(this, 7)
        } else if (itemType?.name == HomeItemType.background.name) {
            AgentEvent.report("home_background")
            EditLauncher.openSelectMediaWithSource(this, 8)
        } else if (itemType?.name == HomeItemType.cutTo.name) {
            AgentEvent.report("home_transitions")
            EditLauncher.openSelectMediaWithSource(this, 11)
        } else if (itemType?.name == HomeItemType.speed.name) {
            AgentEvent.report("home_speedrate")
            EditLauncher.openSelectMediaWithSource(this, 61)
        } else if (itemType?.name == HomeItemType.pip.name) {
            AgentEvent.report("home_overlapping")
            EditLauncher.openSelectMediaWithSource(this, 5)
        } else if (itemType?.name == HomeItemType.beauty.name) {
            AgentEvent.report("home_beauty")
            EditLauncher.openSelectMediaWithSource(this, 63)
        } else if (itemType?.name == HomeItemType.transformVoice.name) {
            AgentEvent.report("home_voicechanger")
            EditLauncher.openSelectMediaWithSource(this, 94)
        } else if (itemType?.name == HomeItemType.upend.name) {
            AgentEvent.report("home_reverse")
            EditLauncher.openSelectMediaWithSource(this, 64)
        } else if (itemType?.name == HomeItemType.addStickers.name) {
            AgentEvent.report("home_stickers")
            EditLauncher.openSelectMediaWithSource(this, 31)
        } else if (itemType?.name == HomeItemType.tailor.name) {
            AgentEvent.report("home_crop")
            EditLauncher.openSelectMediaWithSource(this, 65)
        }
    }

    /**
     * The order matters: views are configured before data fills them, and listeners are bound
     * after the adapters exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        setupViews()
        initData()
        bindListeners()
    }

    /**
     * The adapters wrap these same list objects, so clearing them empties the adapters' data as
     * well.
     */
    override fun onDestroy() {
        itemTypes?.clear()
        selectedItems?.clear()
        highItems?.clear()
        baseItems?.clear()
        super.onDestroy()
    }

    /**
     * Removes a bean from the user's list and puts it at the front of each pool whose config lists
     * its type: one in both configs lands in both pools, one in neither in no pool. With two types
     * left, the tip is shown and the removal still happens, leaving one.
     */
    private fun removeMyItem(it: HomeItemBean) {
        // the last remaining function can't be removed
        if (itemTypes?.size == 1) {
            val tip = resources.getString(R.string.index_txt_tips46)
            ToastUtil.show(tip)
        } else {
            if (itemTypes?.size == 2) {
                val tip = resources.getString(R.string.index_txt_tips46)
                ToastUtil.show(tip)
            }
            // Removes the first entry equal to the bean's type.
            itemTypes?.remove(it.itemType)
            selectedItems?.remove(it)
            myFunAdapter?.notifyDataSetChanged()
            if (HomeItemConfig.effectLevelItems.contains(it.itemType)) {
                highItems?.add(0, it)
                highFunAdapter?.notifyDataSetChanged()
            }
            if (HomeItemConfig.textmusicLevelItems.contains(it.itemType)) {
                baseItems?.add(0, it)
                baseFunAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only stores the flag; callers must notify the adapters themselves, as the toggle handler
     * does.
     */
    protected fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

}
