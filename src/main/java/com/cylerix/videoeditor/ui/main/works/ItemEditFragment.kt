/*
 * Lets the user build a personal grid of editor shortcut tiles, shown above three category pools
 * (effect, text/music, trim) and a most-used row of at most four tiles. Saved lists of
 * HomeItemType are read from ConfigMng and turned into HomeItemBean tiles by addItemTypes, then
 * bound to one adapter per grid. In edit mode, tapping a pool tile moves it into the personal
 * grid, tapping a personal tile sends it back to its pools, and long-press drags reorder the grid;
 * Save writes the personal type list. Outside edit mode, tapping a tile opens media selection for
 * that feature and, one second later, moves the tile to the front of the most-used row, which is
 * saved at once. Each bean list is paired with a type list that is edited at the same indices, and
 * the personal list must be loaded before the pools, because the pools leave out types already
 * chosen.
 */
package com.cylerix.videoeditor.ui.main.works

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.main.adapter.BaseFunItemAdapter
import com.cylerix.videoeditor.ui.main.adapter.ItemTouchHelperCallback
import com.cylerix.videoeditor.ui.main.adapter.MyFunItemAdapter
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemConfig
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

import app.ui.lifecycle.LifecycleListener
import app.editor.log.UiLogger
import app.edit.launcher.EditLauncher

class ItemEditFragment : BaseFragment<LifecycleListener>() {
    /**
     * Tiles in the personal grid (rv_my_fun). Moves and removals change this list and myItemTypes
     * together, so both are expected to hold the same types in the same order.
     */
    private var allItems: MutableList<HomeItemBean>? = null
    /**
     * Most-used tiles, newest first. addToUse caps the row at four and keeps it matched index for
     * index with useItemTypes.
     */
    private var useItems: MutableList<HomeItemBean>? = null
    /**
     * Pool of effect tiles, built from HomeItemConfig.effectLevelItems minus any type already in
     * the personal grid.
     */
    private var effectItems: MutableList<HomeItemBean>? = null
    private var textmusicItems: MutableList<HomeItemBean>? = null
    private var trimItems: MutableList<HomeItemBean>? = null
    /**
     * Adapter for the personal grid. Of the five grids, only this one has drag reordering through
     * itemTouchHelper.
     */
    private var myFunAdapter: MyFunItemAdapter? = null
    private var useAdapter: BaseFunItemAdapter? = null
    private var effectAdapter: BaseFunItemAdapter? = null
    private var textmusicAdapter: BaseFunItemAdapter? = null
    private var trimAdapter: BaseFunItemAdapter? = null
    /**
     * When false, a tile tap opens its feature. When true, a tap moves the tile between the
     * personal grid and the pools, and a long press starts a drag. The tvEdit button toggles this
     * flag, and the adapters read it through their listeners.
     */
    private var editMode = false
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Replaced in initMyFunData with the saved list, or with an empty list if nothing was saved.
     * The pool builders read this list to filter out types the user already chose.
     */
    private var myItemTypes: MutableList<HomeItemType>? = ArrayList()
    private var useItemTypes: MutableList<HomeItemType>? = ArrayList()


    /**
     * Runs on an edit-mode tap in the effect pool. It moves the bean itself to the end of the
     * personal grid and appends its type, so both lists stay aligned. Nothing is saved until the
     * user presses Save.
     */
    private fun addFromEffect(bean: HomeItemBean) {
        effectItems?.remove(bean)
        allItems?.add(bean)
        if (null != bean.itemType) {
            myItemTypes?.add(bean.itemType!!)
        }
        myFunAdapter?.notifyDataSetChanged()
        effectAdapter?.notifyDataSetChanged()
        // The personal grid now holds at least one tile, so the empty-state hint is hidden and the
        // grid is shown.
        requireView().findViewById<LinearLayout>(R.id.ll_my_fun_memo).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setVisibility(View.VISIBLE)
    }

    /**
     * Same move as addFromEffect, taking the tile from the text/music pool instead.
     */
    private fun addFromTextmusic(bean: HomeItemBean) {
        textmusicItems?.remove(bean)
        allItems?.add(bean)
        if (null != bean.itemType) {
            myItemTypes?.add(bean.itemType!!)
        }
        myFunAdapter?.notifyDataSetChanged()
        textmusicAdapter?.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.ll_my_fun_memo).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setVisibility(View.VISIBLE)
    }

    /**
     * Same move as addFromEffect, taking the tile from the trim pool instead.
     */
    private fun addFromTrim(bean: HomeItemBean) {
        trimItems?.remove(bean)
        allItems?.add(bean)
        if (null != bean.itemType) {
            myItemTypes?.add(bean.itemType!!)
        }
        myFunAdapter?.notifyDataSetChanged()
        trimAdapter?.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.ll_my_fun_memo).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setVisibility(View.VISIBLE)
    }

    // Moves the item to the front of the most-used list, which keeps at most four entries.
    private fun addToUse(bean: HomeItemBean) {
        // A bean without a type changes no list and saves nothing, but the use adapter is still
        // refreshed.
        if (null != bean.itemType) {
            var exist = false
            useItems?.let {
                // Matches by itemType rather than by object, because every list builds its own
                // beans. Example: the row is [A,B,C,D] and C is used, so C is found at index 2,
                // removed, and put at index 0, giving [C,A,B,D].
                for ((index, value) in it.withIndex()) {
                    if (value.itemType == bean.itemType) {
                        exist = true
                        // The loop breaks right after the list is changed, so iteration never
                        // continues over the mutated list.
                        useItems?.removeAt(index)
                        useItems?.add(0, bean)
                        useItemTypes?.removeAt(index)
                        useItemTypes?.add(0, bean?.itemType!!)
                        break
                    }
                }
            }
            // Example: the row [A,B,C,D] is full and E is used. Index 3 (D) is dropped and E goes
            // first, giving [E,A,B,C]. With fewer than four entries, the new tile is only inserted
            // at the front.
            if (!exist) {
                if (useItems?.size!! < 4) {
                    useItems?.add(0, bean)
                    useItemTypes?.add(0, bean?.itemType!!)
                } else {
                    useItems?.removeAt(3)
                    useItems?.add(0, bean)
                    useItemTypes?.removeAt(3)
                    useItemTypes?.add(0, bean?.itemType!!)
                }
            }
            // The most-used order is saved on every use, unlike the personal grid, which is saved
            // only when the user presses Save.
            ConfigMng.getInstance().putList("key_home_use_item_info", useItemTypes)
            ConfigMng.getInstance().commit()
        }
        useAdapter?.notifyDataSetChanged()

        // This usually runs one second after a tap, through postDelayed. The view?. check skips
        // the visibility change if the fragment's view is gone by then.
        if (useItems != null &&  useItems?.size!! > 0) {
            if (view?.findViewById<LinearLayout>(R.id.ll_use) != null) requireView().findViewById<LinearLayout>(R.id.ll_use).setVisibility(View.VISIBLE)

        }
    }

    /**
     * Appends one new bean per type in otherItems, in the same order, each with a drawable icon
     * and a localized name. A type with no branch here, such as pip or identifytext, adds nothing.
     * A null otherItems adds nothing. A null target list throws as soon as any type matches. The
     * fragment must be attached, because names come from resources.
     */
    private fun addItemTypes(allItems: MutableList<HomeItemBean>?, otherItems: List<HomeItemType>?) {
        if (otherItems == null) return
        for (type in otherItems) {
            when (type) {
                HomeItemType.cutTo -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.cutTo
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_put_away_1
                    bean.name = resources.getString(R.string.index_txt_transition)
                    allItems!!.add(bean)
                }
                HomeItemType.cutout -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.cutout
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_cutout_1
                    bean.name = resources.getString(R.string.mixer_txt_chroma)
                    allItems!!.add(bean)
                }
                HomeItemType.mosaic -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.mosaic
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_mosaic_2
                    bean.name = resources.getString(R.string.mosaic_txt_mosaic)
                    allItems!!.add(bean)
                }
                HomeItemType.watermark -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.watermark
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_watermark_1
                    bean.name = resources.getString(R.string.index_txt_watermark)
                    allItems!!.add(bean)
                }
                HomeItemType.effect -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.effect
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_editor_special_effects
                    bean.name = resources.getString(R.string.index_txt_effect)
                    allItems!!.add(bean)
                }
                HomeItemType.caption -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.caption
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_edit_text
                    bean.name = resources.getString(R.string.index_txt_text)
                    allItems!!.add(bean)
                }
                HomeItemType.addStickers -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.addStickers
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_stickers
                    bean.name = resources.getString(R.string.index_txt_sticker)
                    allItems!!.add(bean)
                }
                HomeItemType.addAudio -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.addAudio
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_music_music
                    bean.name = resources.getString(R.string.audio_txt_music)
                    allItems!!.add(bean)
                }
                HomeItemType.addRecording -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.addRecording
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_voice_1
                    bean.name = resources.getString(R.string.audio_txt_record)
                    allItems!!.add(bean)
                }
                HomeItemType.addSound -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.addSound
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_sound_effect
                    bean.name = resources.getString(R.string.audio_txt_soundeffect)
                    allItems!!.add(bean)
                }
                HomeItemType.background -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.background
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_proportion
                    bean.name = resources.getString(R.string.index_txt_canvas1)
                    allItems!!.add(bean)
                }
                HomeItemType.tailor -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.tailor
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_crop_1
                    bean.name = resources.getString(R.string.index_txt_crop)
                    allItems!!.add(bean)
                }
                HomeItemType.matchCut -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.matchCut
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_point_1
                    bean.name = resources.getString(R.string.index_txt_matchcut)
                    allItems!!.add(bean)
                }
                HomeItemType.speed -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.speed
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_speed_1
                    bean.name = resources.getString(R.string.home_txt_feature5)
                    allItems!!.add(bean)
                }
                HomeItemType.beauty -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.beauty
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_beauty_1
                    bean.name = resources.getString(R.string.vip_txt_vip2)
                    allItems!!.add(bean)
                }
                HomeItemType.transformVoice -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.transformVoice
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_voice_chaner
                    bean.name = resources.getString(R.string.audio_txt_voice)
                    allItems!!.add(bean)
                }
                HomeItemType.upend -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.upend
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_upside_down_1
                    bean.name = resources.getString(R.string.index_txt_reverse)
                    allItems!!.add(bean)
                }
                HomeItemType.mask -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.mask
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_mask_1
                    bean.name = resources.getString(R.string.index_txt_mask)
                    allItems!!.add(bean)
                }
                HomeItemType.filter -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.filter
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_filter
                    bean.name = resources.getString(R.string.index_txt_filter)
                    allItems!!.add(bean)
                }
                HomeItemType.adjust -> {
                    val bean = HomeItemBean()
                    bean.itemType = HomeItemType.adjust
                    bean.iconType = HomeItemIconType.DRAWABLE
                    bean.iconId = R.drawable.svg_adjust_1
                    bean.name = resources.getString(R.string.text_txt_adjust)
                    allItems!!.add(bean)
                }
                else -> {}
            }
        }

    }

    /**
     * Sets up all five RecyclerViews as 4-column grids with fixed size and nested scrolling off,
     * and attaches drag handling to the personal grid only. Adapters are attached later in
     * initData, so this must run first.
     */
    private fun initEffectList(view: View) {

        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).layoutManager = GridLayoutManager(safeActivity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).itemAnimator = DefaultItemAnimator()
        val callback = ItemTouchHelperCallback()
        itemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_my_fun))
        }

        requireView().findViewById<RecyclerView>(R.id.rv_use_fun).layoutManager = GridLayoutManager(safeActivity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_use_fun).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_use_fun).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_use_fun).itemAnimator = DefaultItemAnimator()

        requireView().findViewById<RecyclerView>(R.id.rv_effect_fun).layoutManager = GridLayoutManager(safeActivity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_effect_fun).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_effect_fun).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_effect_fun).itemAnimator = DefaultItemAnimator()

        requireView().findViewById<RecyclerView>(R.id.rv_textmusic_fun).layoutManager = GridLayoutManager(safeActivity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_textmusic_fun).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_textmusic_fun).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_textmusic_fun).itemAnimator = DefaultItemAnimator()

        requireView().findViewById<RecyclerView>(R.id.rv_trim_fun).layoutManager = GridLayoutManager(safeActivity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_trim_fun).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_trim_fun).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rv_trim_fun).itemAnimator = DefaultItemAnimator()

        // On a device with a notch, pushes the title bar down by BaseActivity.notchBottom pixels.
        if (BaseActivity.notchBottom > 0F){
           val  myPage = requireView().findViewById<LinearLayout>(R.id.viewTitle)
            val  layoutParams : ViewGroup.MarginLayoutParams =  myPage.layoutParams as ViewGroup.MarginLayoutParams;
            layoutParams.topMargin = BaseActivity.notchBottom.toInt()
        }
    }

    /**
     * Builds the effect pool from the configured order, skipping types already in the personal
     * grid, so a type shows in only one of the two. Example: the config is [effect, filter, mask]
     * and the personal grid has [filter], so the pool becomes [effect, mask].
     */
    private fun initEffectData() {
        effectItems = emptyList<HomeItemBean>().toMutableList()
        val items = emptyList<HomeItemType>().toMutableList()
        for (effectType in HomeItemConfig.effectLevelItems!!) {
            if (myItemTypes?.contains(effectType) == true) {
                continue
            }
            items.add(effectType)
        }
        addItemTypes(effectItems, items)
        // Creates a new adapter each time, and setupMyFunList attaches its listener. Calling this
        // again after setup would leave the new adapter with no listener.
        effectAdapter = BaseFunItemAdapter(R.layout.item_my_fun_base_layout, effectItems!!)
        requireView().findViewById<RecyclerView>(R.id.rv_effect_fun).adapter = effectAdapter
    }

    /**
     * Adds the tap, drag and Save behaviour. Every adapter is reached through ?., so this must run
     * after initData creates them, or the listeners are silently left off.
     */
    private fun setupMyFunList(view: View) {
        myFunAdapter?.setItemListener(object : MyFunItemAdapter.MyFunItemListener {
            // Called while the user drags. Both lists are moved by the same positions so the saved
            // type order matches what is shown. Example: moving from 0 to 2 turns [A,B,C] into
            // [B,C,A].
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                val item = allItems!![fromPosition]
                allItems?.removeAt(fromPosition)
                allItems?.add(toPosition, item)

                val itemType = myItemTypes!![fromPosition]
                myItemTypes?.removeAt(fromPosition)
                myItemTypes?.add(toPosition, itemType)
            }

            override fun isEditMode(): Boolean{
                return editMode
            }

            // In edit mode a tap on a personal tile sends it back to its pools. Otherwise the tap
            // opens the feature.
            override fun onItemClick(view: View, homeItemBean: HomeItemBean) {
                if (editMode) {
                    restoreItem(homeItemBean)
                } else {
                    openFunction(view,homeItemBean)
                }

            }

            // Drag starts only in edit mode, so long presses do nothing in normal use.
            override fun onItemLongClick(holder: BaseViewHolder) {
                if (!editMode) {
                    return
                }
                itemTouchHelper?.startDrag(holder)
            }
        })

        // The most-used row never moves tiles. A tap always opens the feature, and it is refreshed
        // through addToUse.
        useAdapter?.listener = (object : BaseFunItemAdapter.OnItemActionListener {
            override fun onItemAction(view: View, homeItemBean: HomeItemBean) {
                openFunction(view,homeItemBean)
            }

            override fun isItemEditable(): Boolean{
                return editMode
            }
        })
        effectAdapter?.listener = (object : BaseFunItemAdapter.OnItemActionListener {
            override fun onItemAction(view: View, homeItemBean: HomeItemBean) {
                if (editMode) {
                    addFromEffect(homeItemBean)
                } else {
                    openFunction(view,homeItemBean)
                }

            }

            override fun isItemEditable(): Boolean{
                return editMode
            }
        })
        textmusicAdapter?.listener = (object : BaseFunItemAdapter.OnItemActionListener {
            override fun onItemAction(view: View, homeItemBean: HomeItemBean) {
                if (editMode) {
                    addFromTextmusic(homeItemBean)
                } else {
                    openFunction(view,homeItemBean)
                }

            }

            override fun isItemEditable(): Boolean{
                return editMode
            }
        })

        trimAdapter?.listener = (object : BaseFunItemAdapter.OnItemActionListener {
            override fun onItemAction(view: View, homeItemBean: HomeItemBean) {
                if (editMode) {
                    addFromTrim(homeItemBean)
                } else {
                    openFunction(view,homeItemBean)
                }

            }

            override fun isItemEditable(): Boolean{
                return editMode
            }
        })



        // Leaving edit mode (Save) shows the personal grid only if it has tiles, shows the use row
        // again if it has tiles, and saves myItemTypes under "key_home_item_info". Entering edit
        // mode reports "tools_edit", shows the empty-state hint when the grid is empty, and hides
        // the use row.
        requireView().findViewById<TextView>(R.id.tvEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (editMode) {
                    requireView().findViewById<LinearLayout>(R.id.ll_my_fun_memo).setVisibility(View.GONE)
                    if (allItems != null && allItems?.size!! > 0) {
                        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setVisibility(View.VISIBLE)
                    }
                    if (useItems != null && useItems?.size!! > 0) requireView().findViewById<LinearLayout>(R.id.ll_use).setVisibility(View.VISIBLE)
                    editMode = false
                    requireView().findViewById<TextView>(R.id.tvEdit).setText(resources.getString(R.string.index_txt_edit))
                    ConfigMng.getInstance().putList("key_home_item_info", myItemTypes);
                    ConfigMng.getInstance().commit();
                } else {

                    AgentEvent.report("tools_edit")
                    // With tiles present nothing needs to change. Only an empty grid swaps to the
                    // hint.
                    if (allItems != null && allItems!!.size > 0) {
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_my_fun_memo).setVisibility(View.VISIBLE)
                        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setVisibility(View.GONE)
                    }
                    requireView().findViewById<LinearLayout>(R.id.ll_use).setVisibility(View.GONE)
                    editMode = true
                    requireView().findViewById<TextView>(R.id.tvEdit).setText(resources.getString(R.string.index_btn_save))
                }
                // All five grids are redrawn because each adapter reads the current mode through
                // its listener when binding.
                myFunAdapter?.notifyDataSetChanged()
                useAdapter?.notifyDataSetChanged()
                effectAdapter?.notifyDataSetChanged()
                textmusicAdapter?.notifyDataSetChanged()
                trimAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Rebuilds the personal grid from the saved type list in saved order. With nothing saved, the
     * grid starts empty.
     */
    private fun initMyFunData() {
        allItems = emptyList<HomeItemBean>().toMutableList()
        myItemTypes = ConfigMng.getInstance().getList("key_home_item_info", Array<HomeItemType>::class.java)
        if (myItemTypes == null) {
            myItemTypes = ArrayList()
        }
        UiLogger.logLink("###################### myFunItemList:$myItemTypes")
        addItemTypes(allItems, myItemTypes)
        myFunAdapter = MyFunItemAdapter(R.layout.item_my_fun_layout, allItems!!)
        requireView().findViewById<RecyclerView>(R.id.rv_my_fun).adapter = myFunAdapter
    }



    /**
     * Builds the text/music pool the same way as initEffectData, from
     * HomeItemConfig.textmusicLevelItems.
     */
    private fun initTextmusicData() {
        textmusicItems = emptyList<HomeItemBean>().toMutableList()
        val textmusicItemTypes = emptyList<HomeItemType>().toMutableList()
        for (itemType in HomeItemConfig.textmusicLevelItems!!) {
            if (myItemTypes?.contains(itemType) == true) {
                continue
            }
            textmusicItemTypes.add(itemType)
        }
        addItemTypes(textmusicItems, textmusicItemTypes)
        textmusicAdapter = BaseFunItemAdapter(R.layout.item_my_fun_base_layout, textmusicItems!!)
        requireView().findViewById<RecyclerView>(R.id.rv_textmusic_fun).adapter = textmusicAdapter
    }

    /**
     * Builds the trim pool the same way as initEffectData, from HomeItemConfig.trimLevelItems.
     */
    private fun initTrimData() {
        trimItems = emptyList<HomeItemBean>().toMutableList()
        val trimItemTypes = emptyList<HomeItemType>().toMutableList()
        for (itemType in HomeItemConfig.trimLevelItems!!) {
            if (myItemTypes?.contains(itemType) == true) {
                continue
            }
            trimItemTypes.add(itemType)
        }
        addItemTypes(trimItems, trimItemTypes)
        trimAdapter = BaseFunItemAdapter(R.layout.item_my_fun_base_layout, trimItems!!)
        requireView().findViewById<RecyclerView>(R.id.rv_trim_fun).adapter = trimAdapter
    }

    /**
     * Loads the saved most-used types and builds their tiles. The adapter is marked not editable,
     * and the row is shown only when it has entries.
     */
    private fun initUseData() {
        useItems = emptyList<HomeItemBean>().toMutableList()
        useItemTypes = ConfigMng.getInstance().getList("key_home_use_item_info", Array<HomeItemType>::class.java)
        if (useItemTypes == null) {
            useItemTypes = ArrayList()
        }
        addItemTypes(useItems, useItemTypes)
        useAdapter = BaseFunItemAdapter(R.layout.item_my_fun_base_layout, useItems!!)
        useAdapter?.editable = false
        requireView().findViewById<RecyclerView>(R.id.rv_use_fun).adapter = useAdapter
        if (useItems != null &&  useItems?.size!! > 0) {
            if (requireView().findViewById<LinearLayout>(R.id.ll_use) != null)  requireView().findViewById<LinearLayout>(R.id.ll_use).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Removes the type from myItemTypes by value and the bean from allItems by identity. It then
     * puts the bean at the front of every pool whose config list holds its type, so a type listed
     * in more than one level list goes to each of them. Changes are saved only when the user
     * presses Save.
     */
    private fun restoreItem(bean: HomeItemBean) {
        myItemTypes?.remove(bean.itemType)
        allItems?.remove(bean)
        myFunAdapter?.notifyDataSetChanged()

        if (HomeItemConfig.effectLevelItems.contains(bean.itemType)) {
            effectItems?.add(0, bean)
            effectAdapter?.notifyDataSetChanged()
        }
        if (HomeItemConfig.textmusicLevelItems.contains(bean.itemType)) {
            textmusicItems?.add(0, bean)
            textmusicAdapter?.notifyDataSetChanged()
        }
        if (HomeItemConfig.trimLevelItems.contains(bean.itemType)) {
            trimItems?.add(0, bean)
            trimAdapter?.notifyDataSetChanged()
        }

        // Once the last personal tile is gone, the grid is hidden.
        if (allItems != null &&  allItems?.size!! <= 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setVisibility(View.GONE)
        }
    }

    /**
     * Lets the host read the mode that the tvEdit button toggles.
     */
    fun isEditMode(): Boolean {
        return editMode
    }





    /**
     * Changes only the flag. Button text, visibility and adapters are not refreshed here, unlike
     * the tvEdit toggle.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }


    /**
     * Order matters. The personal grid loads first so the three pools can leave out its types, and
     * the most-used row loads last. Afterwards, the use row and the personal grid are shown only
     * if they have tiles.
     */
    fun initData() {
        initMyFunData()
        initEffectData()
        initTextmusicData()
        initTrimData()
        initUseData()
        if (useItems!= null &&  useItems?.size!! > 0){
            requireView().findViewById<LinearLayout>(R.id.ll_use).setVisibility(View.VISIBLE)
        }
        if (allItems != null && allItems?.size!! > 0){
            requireView().findViewById<RecyclerView>(R.id.rv_my_fun).setVisibility(View.VISIBLE)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_item_edit, null)
    }

    /**
     * Grids must be set up before data is bound, and data must be bound before listeners, because
     * setupMyFunList needs the adapters created in initData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TAG = "javaClass"
        initEffectList(view)
        initData()
        setupMyFunList(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Public version of the notch adjustment in initEffectList. It does nothing if the view or
     * title bar is missing, and it sets the layout params back on the view so the new margin is
     * applied.
     */
    fun initSpecialLayout() {
        if (view?.findViewById<LinearLayout>(R.id.viewTitle) != null) {
            if (BaseActivity.notchBottom > 0F){
                val  myPage = requireView().findViewById<LinearLayout>(R.id.viewTitle)
                val  layoutParams : ViewGroup.MarginLayoutParams =  myPage.layoutParams as ViewGroup.MarginLayoutParams;
                layoutParams.topMargin = BaseActivity.notchBottom.toInt()
                myPage.layoutParams = layoutParams
            }
        }
    }

    /**
     * Plays the tap animation and finds the feature by comparing enum names. It reports a named
     * analytics event and opens media selection with that feature's source code. A type with no
     * branch opens nothing, but it is still added to the most-used row.
     */
    private fun openFunction(view: View, b: HomeItemBean) {
        val anim = AnimationUtils.loadAnimation(safeActivity, R.anim.scale_home_item)
        view.startAnimation(anim)
        if (b.itemType?.name == HomeItemType.cutTo.name) { //转场
            AgentEvent.report("home_transitions")
            EditLauncher.openSelectMediaWithSource(safeActivity, 11)
        } else if (b.itemType?.name == HomeItemType.cutout.name) {//色键
            AgentEvent.report("home_chroma")
            EditLauncher.openSelectMediaWithSource(safeActivity, 23)
        } else if (b.itemType?.name == HomeItemType.mosaic.name) {//马赛克
            AgentEvent.report("home_mosaic")
            EditLauncher.openSelectMediaWithSource(safeActivity, 9)
        } else if (b.itemType?.name == HomeItemType.watermark.name) {//水印
            AgentEvent.report("home_watermark")
            EditLauncher.openSelectMediaWithSource(safeActivity, 10)
        } else if (b.itemType?.name == HomeItemType.pip.name) {//画中画
            AgentEvent.report("home_overlapping")
            EditLauncher.openSelectMediaWithSource(safeActivity, 5)
        } else if (b.itemType?.name == HomeItemType.effect.name) {//特效
            AgentEvent.report("home_specialeffects")
            EditLauncher.openSelectMediaWithSource(safeActivity, 6)
        } else if (b.itemType?.name == HomeItemType.caption.name) {//字幕
            AgentEvent.report("home_text")
            EditLauncher.openSelectMediaWithSource(safeActivity, 30)
        } else if (b.itemType?.name == HomeItemType.addStickers.name) {//贴纸
            AgentEvent.report("home_stickers")
            EditLauncher.openSelectMediaWithSource(safeActivity, 31)
        } else if (b.itemType?.name == HomeItemType.identifytext.name) {//文本识别
            AgentEvent.report("home_identifytext")
            EditLauncher.openSelectMediaWithSource(safeActivity, 86)
        } else if (b.itemType?.name == HomeItemType.addAudio.name) {//音乐
            AgentEvent.report("home_music")
            EditLauncher.openSelectMediaWithSource(safeActivity, 4)
        } else if (b.itemType?.name == HomeItemType.addSound.name) {//音效
            AgentEvent.report("home_soundeffects")
            EditLauncher.openSelectMediaWithSource(safeActivity, 33)
        } else if (b.itemType?.name == HomeItemType.addRecording.name) {//录音
            AgentEvent.report("home_record")
            EditLauncher.openSelectMediaWithSource(safeActivity, 34)
        } else if (b.itemType?.name == HomeItemType.background.name) {//背景
            AgentEvent.report("home_canvas")
            EditLauncher.openSelectMediaWithSource(safeActivity, 8)
        } else if (b.itemType?.name == HomeItemType.tailor.name) {//裁剪
            AgentEvent.report("home_crop")
            EditLauncher.openSelectMediaWithSource(safeActivity, 65)
        } else if (b.itemType?.name == HomeItemType.matchCut.name) {//MATCH CUT
            AgentEvent.report("home_match")
            EditLauncher.openSelectMediaWithSource(safeActivity, 18)
        } else if (b.itemType?.name == HomeItemType.speed.name) {//视频变速
            AgentEvent.report("home_speedrate")
            EditLauncher.openSelectMediaWithSource(safeActivity, 61)
        } else if (b.itemType?.name == HomeItemType.beauty.name) {//美颜
            AgentEvent.report("home_beauty")
            EditLauncher.openSelectMediaWithSource(safeActivity, 63)
        } else if (b.itemType?.name == HomeItemType.transformVoice.name) {//变声
            AgentEvent.report("home_voicechanger")
            EditLauncher.openSelectMediaWithSource(safeActivity, 94)
        } else if (b.itemType?.name == HomeItemType.upend.name) {//视频倒放
            AgentEvent.report("home_reverse")
            EditLauncher.openSelectMediaWithSource(safeActivity, 64)
        } else if (b.itemType?.name == HomeItemType.mask.name) {//蒙层
            AgentEvent.report("home_mask")
            EditLauncher.openSelectMediaWithSource(safeActivity, 68)
        } else if (b.itemType?.name == HomeItemType.filter.name) {//滤镜
            AgentEvent.report("home_filter")
            EditLauncher.openSelectMediaWithSource(safeActivity, 7)
        } else if (b.itemType?.name == HomeItemType.adjust.name) {//Adjust
            AgentEvent.report("home_adjust")
            EditLauncher.openSelectMediaWithSource(safeActivity, 35)
        }
        // Moves the tile to the front of the most-used row 1000 ms later, posted to run on the
        // main thread through the tvEdit view.
        requireView().findViewById<TextView>(R.id.tvEdit).postDelayed(object : Runnable{
            override fun run() {
                addToUse(b)
            }
        },1000)
    }
}
