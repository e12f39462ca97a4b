/*
 * Shows one of four menu panels at a time and turns clicks on their buttons into actions. The
 * panel views and buttons come from the fragment_doge_menu layout, so every method that touches
 * them needs the view to exist first. `onViewCreated` sizes the buttons, and the `show*Menu`
 * methods call `switchMenu`, which hides every other panel. `onMenuItemClick` hands a clicked view
 * to four handlers in turn and stops at the first one that claims it. Only the proportion button
 * reaches `listener`, which stays null until `setListener` is called.
 */
package com.cylerix.edit.doge.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.doge.callback.DogeCallback
import app.editor.log.DisplayUtil
import app.ui.lifecycle.LifecycleListener
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_doge_menu.*

class DogeMenuFragment : BaseFragment<LifecycleListener>()  {

    // Nullable, so the proportion click is still consumed but does nothing until a callback is
    // set.
    private var listener: DogeCallback? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in `mRoot`, a field inherited from `BaseFragment`, as well as
        // being returned.
        mRoot =  inflater.inflate(R.layout.fragment_doge_menu, container, false)
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, so the layout's button references resolve and the new widths
        // apply before the buttons are first laid out.
        initView()
    }

    // Passing null detaches the current callback.
    fun setListener(listener: DogeCallback?) {
        this.listener = listener
    }

    fun showEditMenu() {
        switchMenu(menuEdit)
    }

    fun showEffectMenu() {
        switchMenu(menuEffect)
    }

    fun showFilterMenu() {
        switchMenu(menuFilter)
    }

    fun showWordMenu() {
        switchMenu(menuWord)
    }

    // The three resize calls touch separate buttons, so their order does not matter.
    fun initView() {
        //初始化控件
        resizeCutoutItems()
        resizeTextItems()
        resizeFilterItems()
    }

    // A null target returns with nothing changed. Otherwise each panel that is not the target is
    // hidden, then the target is shown. A view outside the four panels leaves all four hidden.
    fun switchMenu(to: View?) {
        if (to == null) {
            return
        }
        if (menuEdit != to) {
            menuEdit.visibility = View.GONE
        }
        if (menuEffect != to) {
            menuEffect.visibility = View.GONE
        }
        if (menuWord != to) {
            menuWord.visibility = View.GONE
        }
        if (menuFilter != to) {
            menuFilter.visibility = View.GONE
        }
        to.visibility = View.VISIBLE
    }

    /**
     * 抠图item自适应
     */
    private fun resizeCutoutItems() {
        // Integer division gives every button a quarter of the screen width, so 1080 px and 1081
        // px both give 270 px. The width is changed on the existing layout params object in place.
        val itemWidth = DisplayUtil.getScreenWidth() / 4
        val params0 = btnCutout.layoutParams
        params0.width = itemWidth
        val params1 = btnPip.layoutParams
        params1.width = itemWidth
        val params2 = btnMosaic.layoutParams
        params2.width = itemWidth
        val params3 = btnWatermark.layoutParams
        params3.width = itemWidth
    }

    /**
     * 滤镜item自适应
     */
    private fun resizeFilterItems() {
        val itemWidth = DisplayUtil.getScreenWidth() / 4
        val params0 = btnFilter.layoutParams
        params0.width = itemWidth
        val params1 = btnMacaron.layoutParams
        params1.width = itemWidth
        val params2 = btnAdjust.layoutParams
        params2.width = itemWidth
    }

    /**
     * 文字item自适应
     */
    private fun resizeTextItems() {
        val itemWidth = DisplayUtil.getScreenWidth() / 4
        val params0 = btnText.layoutParams
        params0.width = itemWidth
        val params1 = btnSticker.layoutParams
        params1.width = itemWidth
    }

    /**
     * 菜单事件
     */
    fun onMenuItemClick(view: View) {
        // Each handler returns true only for its own buttons, and a true result returns at once.
        // The first handler that matches wins, and a view no handler knows is ignored.
        if (handleEditMenuClick(view)) { //编辑菜单
            return
        } else if (handleCutoutMenuClick(view)) { //抠图菜单
            return
        } else if (handleTextMenuClick(view)) { //文字菜单
            return
        } else if (handleFilterMenuClick(view)) { //滤镜菜单
            return
        }
    }

    /**
     * 滤镜菜单处理
     */
    fun handleFilterMenuClick(view: View): Boolean {
        if (view == btnFilter) {
            //滤镜
        } else if (view == btnMacaron) {
            //吧啦
        } else if (view == btnAdjust) {
            //调节
        } else {
            return false
        }
        return true
    }

    /**
     * 编辑菜单处理
     */
    fun handleEditMenuClick(view: View): Boolean {
        if (view == btnProportion) {
            //比例选择
            listener?.onAction()
        } else if (view == btnBackground) {
            //背景
        } else if (view == btnBorder) {
            //相框
        } else if (view == btnAdd) {
            //添加
        } else if (view == btnInorder) {
            //排序
        } else if (view == btnMusic) {
            //音乐
        } else if (view == btnExtractMusic) {
            //音乐提取
        } else {
            return false
        }
        return true
    }

    /**
     * 抠图菜单处理
     */
    fun handleCutoutMenuClick(view: View): Boolean {
        //item 抠图
        if (view == btnCutout) {
        } else if (view == btnPip) {
            //画中画
        } else if (view == btnMosaic) {
            //马赛克
        } else if (view == btnWatermark) {
            //水印
        } else {
            return false
        }
        return true
    }

    /**
     * 文字菜单处理
     */
    fun handleTextMenuClick(view: View): Boolean {
        if (view == btnText) {
            //文字
        } else if (view == btnSticker) {
            //贴纸
        } else {
            return false
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
