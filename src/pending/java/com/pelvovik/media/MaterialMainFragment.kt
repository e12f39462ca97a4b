/*
 * Hosts one MaterialSelectFragment page per material category in a ViewPager with a MagicIndicator
 * tab strip. onViewCreated asks the presenter for the categories, onCategoriesLoaded builds the
 * pages when they arrive, and showError offers a retry that asks again. The other public methods
 * either forward media updates, lookups and activity results to the page shown now, or broadcast
 * list changes to every page.
 */
package com.pelvovik.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.common.ui.anim.AnimUtils
import app.editor.listener.MaterialFragmentListener
import app.editor.material.contract.MaterialMainContract
import app.editor.material.contract.presenter.MaterialMainPresenter
import app.editor.material.model.MaterialItem
import app.tools.util.DensityUtils
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.api.entities.MaterialCategoryEntities
import com.pelvovik.R
import com.pelvovik.adapter.VideoPageAdapter
import com.pelvovik.model.ImageItem
import com.alvaza.models.MediaObject
import kotlinx.android.synthetic.main.fragment_material_main.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

internal class MaterialMainFragment : BaseFragment<MaterialMainContract>(),
    MaterialMainContract.View {

    private var pageAdapter: VideoPageAdapter? = null
    private val fragments = ArrayList<Fragment>()
    private var attachedListener: MaterialFragmentListener? = null

    /**
     * The host becomes the listener only if it implements MaterialFragmentListener; otherwise the
     * field stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MaterialFragmentListener) {
            attachedListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the root view's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_material_main, null)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadData(view)
    }

    override fun bindPresenter(): MaterialMainContract {
        return MaterialMainPresenter(this)
    }

    /**
     * Null or empty categories only hide the loading state and leave the pager empty.
     */
    override fun onCategoriesLoaded(entries: ArrayList<MaterialCategoryEntities.Entities>?) {
        hidePageLoading()
        if (entries.isNullOrEmpty()) {
            return
        }
        setupViewPager(entries)
    }

    /**
     * Does nothing once detached. Otherwise it shows the network view with a refresh button that
     * hides the empty view, shows loading and requests the categories again.
     */
    override fun showError(code: Int) {
        if (getSafeActivity() == null) {
            return
        }
        hidePageLoading()
        showNetworkView()
        showEmptyRefreshBtn {
            setEmptyViewShow(false)
            showPageLoading()
            getSupportPresenter().loadCategories()
        }
    }

    /**
     * Titles in category order; a null name becomes an empty title, so indices stay aligned with
     * the pages.
     */
    private fun getCategoryNames(entries: ArrayList<MaterialCategoryEntities.Entities>): Array<String> {
        val names = Array(entries.size) { "" }
        entries.forEachIndexed { index, entities ->
            names[index] = entities.name ?: ""
        }
        return names
    }

    /**
     * Forwards to the visible page; the cast relies on every page being a MaterialSelectFragment,
     * as setupViewPager builds them.
     */
    fun updateMediaObject(mediaObject: MediaObject?) {
        val pagerAdapter = pageAdapter ?: return
        if (pagerAdapter.count > 0) {
            val selectFragment = pagerAdapter.currentFragment as MaterialSelectFragment
            selectFragment?.onMediaSelected(mediaObject)
        }
    }

    /**
     * Results go only to the page currently shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pageAdapter?.run {
            val fragment = this.currentFragment
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Looks the path up only in the visible page; returns null when there is no adapter or the
     * page has no match.
     */
    fun findImageItem(path: String?): ImageItem? {
        var imageItem: ImageItem? = null
        val selectFragment = pageAdapter?.currentFragment as MaterialSelectFragment?
        selectFragment?.run {
            imageItem = this.findItemByPath(path)
        }

        return imageItem
    }

    fun showTitleBar() {
        // Slides llTitle in over 350 ms from a 98 dp offset; hideTitleBar runs the reverse.
        AnimUtils.show(llTitle, true, 350, 0, null, DensityUtils.dp2px(98f), 0f)
    }

    fun hideTitleBar() {
        AnimUtils.hide(llTitle, true, 350, null, DensityUtils.dp2px(98f))
    }

    private fun reloadData(view: View) {
        showPageLoading()
        getSupportPresenter().loadCategories()
    }

    /**
     * Rebuilds the pages from scratch, giving each page its category id as media type. Tabs use a
     * wrap indicator with 12 dp horizontal and 3 dp vertical padding and 13-size titles. Tapping a
     * title switches pages, and the pager starts on the first page.
     */
    private fun setupViewPager(entries: ArrayList<MaterialCategoryEntities.Entities>?) {
        if (entries.isNullOrEmpty()) {
            return
        }
        // 清空一下
        fragments.clear()
        entries.forEach {
            val category = MaterialSelectFragment().apply {
                setMediaType(it.id)
            }
            fragments.add(category)
        }
        val titles = getCategoryNames(entries)
        pageAdapter = VideoPageAdapter(titles, fragments, childFragmentManager, 1)
        viewMainPager.adapter = pageAdapter
        // Keeps every page alive, so page state survives tab switches and refreshAll and
        // updateFragments reach pages whose views exist.
        viewMainPager.offscreenPageLimit = fragments.size
        val commonNavigator = CommonNavigator(getSafeActivity())
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor = ContextCompat.getColor(
                    getSafeActivity(),
                    R.color.c3
                )
                indicator.horizontalPadding = DensityUtils.dp2px(12f)
                indicator.verticalPadding = DensityUtils.dp2px(3f)
                return indicator
            }

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[position]
                simplePagerTitleView.normalColor = ContextCompat.getColor(
                    getSafeActivity(),
                    R.color.t2
                )
                simplePagerTitleView.selectedColor = ContextCompat.getColor(
                    getSafeActivity(),
                    R.color.t1
                )
                simplePagerTitleView.textSize = 13f
                simplePagerTitleView.setPadding(
                    DensityUtils.dp2px(18f),
                    0,
                    DensityUtils.dp2px(18f),
                    0
                )
                simplePagerTitleView.setOnClickListener { viewMainPager.currentItem = position }
                return simplePagerTitleView
            }
        }
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewMainPager)
        viewMainPager.currentItem = 0
    }

    /**
     * 通知各分类页刷新
     */
    fun refreshAll() {
        if (fragments.isNotEmpty()) {
            fragments.forEach {
                (it as MaterialSelectFragment).notifyAdapterChanged()
            }
        }
    }

    /**
     * 更新媒体信息
     */
    fun applyImageItem(imageItem: ImageItem?, mediaObject: MediaObject) {
        val pagerAdapter = pageAdapter ?: return
        if (pagerAdapter.count > 0) {
            val selectFragment = pagerAdapter.currentFragment as MaterialSelectFragment
            selectFragment?.updateMediaItem(imageItem, mediaObject)
        }
    }

    /**
     * 更新FragmentList
     */
    fun updateFragments(fileList: List<MaterialItem>?) {
        if (fragments.isNotEmpty()) {
            // Every page receives the same list.
            fragments.forEach {
                (it as MaterialSelectFragment).showMaterialList(fileList)
            }
        }
    }
}
