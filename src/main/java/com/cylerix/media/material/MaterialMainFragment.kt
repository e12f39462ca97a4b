/*
 * Shows material categories as tabs over a ViewPager, one MaterialSelectFragment page per
 * category. onViewCreated asks the presenter for categories, and the answer comes back through
 * showCategories or showCategoryError. bindCategories then fills the shared fragments list and
 * pageAdapter and links the tab navigator to the pager. The public forwarding methods act on the
 * current page, or on all pages, so they do nothing until that bind has happened.
 */
package com.cylerix.media.material

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.api.entities.MaterialCategoryEntities
import com.cylerix.core.models.media.MediaObject
import com.cylerix.model.ImageItem

import app.editor.host.Marker
import l.d.n.material.view.MaterialCategoryView
import app.material.presenter.CategoryPresenter
import app.model.info.ImageMediaPair
import app.share.ViewAnimations
import app.editor.log.DisplayUtil

import kotlinx.android.synthetic.main.fragment_material_main.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MaterialMainFragment :
        BaseFragment<MaterialCategoryView>(),
        MaterialCategoryView.CategoryViewCallback {
    /**
     * Stays null until bindCategories runs with a non-empty list, so the forwarding methods below
     * return early or return null before then.
     */
    private var pageAdapter: VideoPageAdapter? = null
    /**
     * Holds one page per category, in the same order as the titles; it is cleared and rebuilt on
     * every bind.
     */
    private val fragments = ArrayList<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material_main, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCategories(view)
    }

    /**
     * Shows the loader first; the presenter hides it again through showCategories or
     * showCategoryError.
     */
    fun loadCategories(view: View) {
        showPageLoading()
        supportPresenter.loadCategories()
    }

    /**
     * The loader is hidden in both cases, but an empty list leaves the pager without an adapter.
     */
    override fun showCategories(entities: ArrayList<MaterialCategoryEntities.Entities>) {
        hidePageLoading()
        if (!entities.isNullOrEmpty()) {
            bindCategories(entities)
        }
    }

    /**
     * Skips all UI work when the fragment has no activity. The retry button hides the empty view
     * and repeats the same load.
     */
    override fun showCategoryError(code: Int) {
        if (safeActivity == null) {
            return
        }
        hidePageLoading()
        // 空数据时的网络问题
        showNetworkView()
        showEmptyRefreshBtn(View.OnClickListener {
            setEmptyViewShow(false)
            showPageLoading()
            supportPresenter.loadCategories()
        })
    }

    private fun bindCategories(entities: ArrayList<MaterialCategoryEntities.Entities>?) {
        if (entities.isNullOrEmpty()) {
            return
        }
        // Clearing first means a rebind after a retry replaces the old pages instead of appending
        // to them.
        fragments.clear()
        entities.forEach {
            val fragment = MaterialSelectFragment()
            fragment.setCategory(it.id)
            fragments.add(fragment)
        }
        val titles = buildTitles(entities)
        // Titles and fragments share indices, so tab i shows category i.
        pageAdapter = VideoPageAdapter(titles, fragments, childFragmentManager, 1)
        val pager = viewMainPager
        pager.adapter = pageAdapter
        // 多页面预加载方案
        pager.offscreenPageLimit = fragments.size
        // 以下代码实现：导航条，配合ViewPager
        val navigator = CommonNavigator(safeActivity)
        navigator.scrollPivotX = 0.35f
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context)
                titleView.text = titles[index]
                // Colors are resolved against safeActivity rather than the context passed in.
                titleView.normalColor = ContextCompat.getColor(safeActivity, R.color.t2)
                titleView.selectedColor = ContextCompat.getColor(safeActivity, R.color.t1)
                titleView.textSize = 13f
                titleView.setPadding(DisplayUtil.dpToPx(18F), 0, DisplayUtil.dpToPx(18F), 0)
                // 监听切换按钮事件
                titleView.setOnClickListener { viewMainPager.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = WrapPagerIndicator(context)
                indicator.setFillColor(ContextCompat.getColor(safeActivity, R.color.c3))
                indicator.setHorizontalPadding(DisplayUtil.dpToPx(12F))
                indicator.setVerticalPadding(DisplayUtil.dpToPx(3F))
                return indicator
            }
        }

        // The navigator must be set before ViewPagerHelper.bind links scroll and selection events
        // between the indicator and the pager.
        magicIndicator.navigator = navigator
        // 配置Indicator和Page之间关联的方案
        ViewPagerHelper.bind(magicIndicator, viewMainPager)
        // 默认选中第一页
        pager.currentItem = 0
    }

    /**
     * Keeps the category order and turns a null name into an empty tab title, e.g. names [A, null]
     * give ["A", ""].
     */
    private fun buildTitles(entities: ArrayList<MaterialCategoryEntities.Entities>): Array<String> {
        val items = Array<String>(entities.size) { _ -> "" }
        entities.withIndex().forEach {
            items[it.index] = it.value.name.orEmpty()
        }
        return items
    }

    /**
     * Refreshes every page, not just the visible one; the cast holds because bindCategories adds
     * only MaterialSelectFragment pages.
     */
    fun reloadFragments() {
        if (fragments.isNotEmpty()) {
            fragments.forEach {
                (it as MaterialSelectFragment).notifyAdapterChanged()
            }
        }
    }

    /**
     * Both title animations act on llTitle with the same 350 ms duration and 98 dp size.
     */
    fun animateTitleIn() {
        ViewAnimations.animateSizeTo(llTitle, true, 350, 0, null, DisplayUtil.dpToPx(98F).toFloat(), 0f)
    }

    fun animateTitleOut() {
        ViewAnimations.animateSize(llTitle, true, 350, null, DisplayUtil.dpToPx(98F).toFloat())
    }

    /**
     * Only the adapter's primary page gets the update; the other pages keep their state.
     */
    fun selectMedia(imageItem: ImageItem?, mediaObject: MediaObject) {
        val pageAdapter = pageAdapter ?: return
        if (pageAdapter.count > 0) {
            val current: MaterialSelectFragment? = pageAdapter.primaryFragment as MaterialSelectFragment
            current?.updateItem(imageItem, mediaObject)
        }
    }

    fun refreshCurrentMedia(mediaObject: MediaObject?) {
        val pageAdapter = pageAdapter ?: return
        if (pageAdapter.count > 0) {
            val current: MaterialSelectFragment? = pageAdapter.primaryFragment as MaterialSelectFragment
            current?.setSelectedMedia(mediaObject)
        }
    }

    /**
     * The result goes only to the current page, so a page that started a request must still be
     * current when the result comes back.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (pageAdapter?.primaryFragment != null) {
            pageAdapter?.primaryFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns null when no pager is bound yet or when the current page has no item for the path.
     */
    fun findImageItem(path: String?): ImageItem? {
        val current: MaterialSelectFragment? = pageAdapter?.primaryFragment as MaterialSelectFragment?
        return current?.findItemByPath(path)
    }

    private var callback: Marker? = null

    /**
     * The host is kept as callback only if it implements Marker; otherwise callback stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Marker) {
            callback = context
        }
    }

    /**
     * The presenter gets this fragment as its view callback, which is where showCategories and
     * showCategoryError come from.
     */
    override fun bindPresenter(): MaterialCategoryView {
        return CategoryPresenter(this)
    }

    /**
     * Unlike selectMedia, this sends the same selection list to every page.
     */
    fun notifyFragments(pairs: List<ImageMediaPair>) {
        if (fragments.isNotEmpty()) {
            fragments.forEach {
                (it as MaterialSelectFragment).setSelectedMaterials(pairs)
            }
        }
    }
}
