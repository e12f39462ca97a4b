/*
 * Builds a tabbed pager with one MyMaterialSelectFragment per file group read from the core
 * material module, and forwards media, selection and activity-result updates to those child pages.
 * The call path runs onViewCreated, then initView, then loadMaterials, then setupPages. setupPages
 * fills the shared fragments list, creates the VideoPageAdapter and binds a MagicIndicator tab
 * strip to the RtlViewPager. The update methods walk that list and cast each entry, so they only
 * have an effect after setupPages has run with a non-empty group list.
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

import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.module.CoreService
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.pelvovik.R
import com.pelvovik.adapter.VideoPageAdapter
import com.pelvovik.model.ImageItem
import com.alvaza.models.MediaObject

import lib.common.base.mvp.presenter.BasePresenter
import lib.common.ui.anim.AnimUtils
import lib.utils.display.DensityUtils
import lib.media.listener.MaterialFragmentListener
import lib.media.model.material.MaterialItem

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MyMaterialMainFragment : BaseFragment<BasePresenter>() {

    /**
     * Set in onAttach only when the host context implements MaterialFragmentListener, otherwise it
     * stays null.
     */
    var listener: MaterialFragmentListener? = null
    /**
     * Rebuilt only by setupPages and holds only MyMaterialSelectFragment instances, which the
     * unchecked casts in the update methods depend on.
     */
    private val fragments = arrayListOf<Fragment>()
    private var pageAdapter: VideoPageAdapter? = null

    /**
     * Does nothing until setupPages has created the adapter, then passes the same MediaObject to
     * every page, not just the visible one.
     */
    fun updateMediaObject(mo: MediaObject) {
        if (pageAdapter == null) return
        if (fragments.isEmpty()) return
        fragments.forEach {
            (it as MyMaterialSelectFragment).updateMediaPath(mo)
        }
    }

    /**
     * Applies one checked list to every page so all tabs show the same selection state.
     */
    fun updateMaterials(list: List<MaterialItem>) {
        fragments ?: return
        if (fragments.isEmpty()) return
        fragments.forEach {
            (it as MyMaterialSelectFragment).setCheckedList(list)
        }
    }

    fun updateMedia(item: ImageItem?, mediaObject: MediaObject) {
        if (pageAdapter == null) return
        if (fragments.isEmpty()) return
        fragments.forEach {
            (it as MyMaterialSelectFragment).updateMediaObject(item, mediaObject)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material_main, null)
    }

    /**
     * Searches only the page the adapter reports as current, not every group.
     */
    fun findImageItem(path: String): ImageItem? {
        return (pageAdapter?.getCurrentFragment() as MyMaterialSelectFragment).findImageItemByPath(path)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the currently shown child fragment receives the forwarded result.
        if (pageAdapter?.getCurrentFragment() != null) {
            pageAdapter?.getCurrentFragment()?.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun setupPages(groupList: ArrayList<FileGroupInfo>?) {
        // A null or empty list returns here, leaving any earlier pages and adapter in place.
        if (groupList.isNullOrEmpty()) {
            return
        }
        fragments.clear()
        for (group in groupList) {
            val selectFragment = MyMaterialSelectFragment()
            val groupId: Long = group.getFileGroupId()
            selectFragment.setGroupId(groupId)
            fragments.add(selectFragment)
        }
        val names = getFileNames(groupList)
        pageAdapter = VideoPageAdapter(names, fragments, childFragmentManager, 1)
        val viewPager = requireView().findViewById<RtlViewPager>(R.id.viewMainPager)
        viewPager.adapter = pageAdapter
        // A limit equal to the page count keeps every group page retained, so the forEach updates
        // reach fragments that still have views.
        viewPager.offscreenPageLimit = fragments.size
        val commonNavigator = CommonNavigator(safeActivity)
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // names has one entry per group, so the tab count matches the number of fragments.
                return if (names == null) 0 else names.size
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor = ContextCompat.getColor(safeActivity, R.color.c3)
                indicator.horizontalPadding = DensityUtils.dp(12f)
                indicator.verticalPadding = DensityUtils.dp(3f)
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val colorTransitionPagerTitleView = SimplePagerTitleView(context)
                colorTransitionPagerTitleView.text = names[index]
                colorTransitionPagerTitleView.normalColor = ContextCompat.getColor(safeActivity, R.color.t2)
                colorTransitionPagerTitleView.selectedColor = ContextCompat.getColor(safeActivity, R.color.t1)
                colorTransitionPagerTitleView.textSize = 13f
                colorTransitionPagerTitleView.setPadding(DensityUtils.dp(18f), 0, DensityUtils.dp(18f), 0)
                // Tapping a title selects the matching page, and the ViewPagerHelper binding below
                // then moves the indicator.
                colorTransitionPagerTitleView.setOnClickListener {
                    requireView().findViewById<RtlViewPager>(R.id.viewMainPager).currentItem = index
                }
                return colorTransitionPagerTitleView
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        // Forwards pager scroll and selection events to the indicator so the highlighted tab
        // follows swipes.
        ViewPagerHelper.bind(requireView().findViewById(R.id.magicIndicator), viewPager)
        viewPager.setCurrentItem(0)
    }

    /**
     * Keeps groupList order so title i matches fragment i; for example, groups named "A", null and
     * "B" give ["A", "", "B"].
     */
    fun getFileNames(groupList: ArrayList<FileGroupInfo>): Array<String> {
        val names = Array(groupList.size) { "" }
        var index = 0
        for (info in groupList) {
            names[index] = if (info.getFileName() != null) info.getFileName() else ""
            index++
        }
        return names
    }

    fun loadMaterials() {
        // Runs before getFileGroups, so anything it sets up is included in the list read next.
        CoreService.getInstance().materialModule.initDefaultFolders(getString(R.string.library_txt_folder2), getString(R.string.library_txt_folder1), getString(R.string.library_txt_folder))
        val lib = CoreService.getInstance().materialModule
        // A null result passes straight to setupPages, which returns early.
        val groupList = lib.getFileGroups() as ArrayList<FileGroupInfo>?
        setupPages(groupList)
    }

    fun initView(view: View) {
        loadMaterials()
    }

    fun reloadAll() {
        // Asks every page, not only the visible one, to refresh its data.
        if (fragments.isEmpty()) return
        fragments.forEach {
            (it as MyMaterialSelectFragment).notifyDataChanged()
        }
    }

    fun updateItem(position: Int, item: ImageItem) {
        // The safe cast makes this a no-op when the current fragment is missing or of another
        // type.
        if (fragments.isEmpty()) return
        (pageAdapter?.getCurrentFragment() as? MyMaterialSelectFragment)?.onItemSelected(position, item)
    }

    fun showTitle() {
        // showTitle and hideTitle pass the same 350 and 98dp values to paired slide calls on
        // llTitle.
        AnimUtils.slideIn(requireView().findViewById(R.id.llTitle), true, 350, 0, null, DensityUtils.dp(98f).toFloat(), 0f)
    }

    fun hideTitle() {
        AnimUtils.slideOut(requireView().findViewById(R.id.llTitle), true, 350, null, DensityUtils.dp(98f).toFloat())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves listener null, so callers must handle its absence.
        if (context is MaterialFragmentListener) {
            listener = context
        }
    }
}
