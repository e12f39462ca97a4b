/*
 * Builds a tabbed pager of material groups once the view exists. It asks the core material module
 * to create three default groups, lists the groups, and makes one MyMaterialSelectFragment per
 * group in an RtlViewPager, with a MagicIndicator tab strip bound to it. The fragments list is the
 * shared state: refresh, select, notify and check-list calls go to every page in it, while
 * findImageItem and onActivityResult reach only the adapter's primaryFragment. Until setupPages
 * runs with a non-empty group list, pageAdapter stays null and those calls either do nothing or
 * return early.
 */
package com.cylerix.media.material

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ui.lifecycle.LifecycleListener
import app.editor.host.Marker
import app.model.info.ImageMediaPair
import app.share.ViewAnimations
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.module.CoreService
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.model.ImageItem
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MyMaterialMainFragment : BaseFragment<LifecycleListener>() {

    /**
     * Kept in group order, so index i here is pager position i and titles[i]. Every entry is a
     * MyMaterialSelectFragment, which the casts in the fan-out methods rely on.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Set in onAttach only when the host context implements Marker; otherwise it stays null.
     */
    private var callback: Marker? = null
    /**
     * Null until setupPages builds the pager; the notify methods, findImageItem and
     * onActivityResult treat null as "no pages yet".
     */
    var pageAdapter: VideoPageAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_material_main, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    fun initViews(rootView: View) {
        // The pages are built through requireView lookups, so this must run after the view exists,
        // as it does from onViewCreated.
        loadMaterialGroups()
    }

    private fun loadMaterialGroups() {
        // Default groups are set up first, with three localized folder names, and the groups are
        // listed afterwards.
        CoreService.getInstance().materialModule
            .initDefaultGroups(
                getString(R.string.library_txt_folder2),
                getString(R.string.library_txt_folder1),
                getString(R.string.library_txt_folder)
            )

        // The cast throws ClassCastException if listFileGroups returns a List that is not an
        // ArrayList. A null result passes through and makes setupPages return.
        val groups =
            CoreService.getInstance().materialModule.listFileGroups() as ArrayList<FileGroupInfo>?
        setupPages(groups)
    }

    private fun setupPages(fileGroups: ArrayList<FileGroupInfo>?) {
        // With no groups, nothing is built and pageAdapter keeps its previous value, so there are
        // no tabs and no pages.
        if (fileGroups == null || fileGroups.isEmpty()) return

        // Cleared so a second setup does not append a duplicate page for each group.
        fragments.clear()
        for (i in fileGroups) {
            val selectFragment = MyMaterialSelectFragment()
            selectFragment.setMaterialId(i.fileGroupId)
            fragments.add(selectFragment)
        }

        val titles = extractFileNames(fileGroups)
        // Titles and fragments line up by index. For example, three groups give three pages, and
        // titles[0] labels the first page.
        pageAdapter = VideoPageAdapter(titles, fragments, childFragmentManager, 1)

        val viewPager = requireView().findViewById<RtlViewPager>(R.id.viewMainPager)
        viewPager.setAdapter(pageAdapter)
        // Setting the limit to the page count keeps every page alive when it is off screen. With 3
        // groups, all 3 stay instantiated, so fan-out calls reach pages that are not visible.
        viewPager.offscreenPageLimit = fragments.size

        val commonNavigator = CommonNavigator(safeActivity)
        commonNavigator.setScrollPivotX(0.35f)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                // Uses the same count as fragments, since extractFileNames makes one title per
                // group.
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val titleView: SimplePagerTitleView = SimplePagerTitleView(context)
                titleView.text = titles[index]
                titleView.normalColor =
                    ContextCompat.getColor(safeActivity, R.color.t2)
                titleView.selectedColor =
                    ContextCompat.getColor(safeActivity, R.color.t1)
                titleView.textSize = 13f
                titleView.setPadding(
                    DisplayUtil.dpToPx(18f),
                    0,
                    DisplayUtil.dpToPx(18f),
                    0
                )
                // A tap on a tab moves the pager. The highlight then follows through the
                // ViewPagerHelper binding.
                titleView.setOnClickListener {
                    // The view is looked up at click time; requireView throws
                    // IllegalStateException if the fragment's view is already gone.
                    val viewPager = requireView().findViewById<RtlViewPager>(R.id.viewMainPager)
                    viewPager.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // A shape drawn behind the selected title, padded 12dp horizontally and 3dp
                // vertically.
                val indicator: WrapPagerIndicator = WrapPagerIndicator(context)
                indicator.fillColor =
                    ContextCompat.getColor(safeActivity, R.color.c3)
                indicator.horizontalPadding = DisplayUtil.dpToPx(12f)
                indicator.verticalPadding = DisplayUtil.dpToPx(3f)
                return indicator
            }
        }

        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magicIndicator)
        magicIndicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so swiping also moves
        // the tab highlight.
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.magicIndicator),
            requireView().findViewById(R.id.viewMainPager)
        )

        val viewPagerRef = requireView().findViewById<RtlViewPager>(R.id.viewMainPager)
        // Opens on the first group's page.
        viewPagerRef.setCurrentItem(0)
    }

    fun refreshSelectFragments() {
        if (fragments.isNotEmpty()) {
            // A fragment of any other type in the list would make this cast throw.
            for (fragment in fragments) {
                (fragment as MyMaterialSelectFragment).refreshAdapter()
            }
        }
    }

    fun updateSelectItem(index: Int, pathItem: ImageItem?) {
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                (fragment as MyMaterialSelectFragment).onItemSelected(index, pathItem)
            }
        }
    }

    fun notifyObjectSelected(mediaObject: MediaObject?) {
        // A null adapter means the pages were never built, so there is nothing to refresh.
        if (this.pageAdapter == null) {
            return
        }
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                (fragment as MyMaterialSelectFragment).refreshMediaPath(mediaObject)
            }
        }
    }

    fun notifyMediaChanged(imageItem: ImageItem?, mediaObject: MediaObject) {
        // Same guard as notifyObjectSelected: without pages, the media change is dropped.
        if (this.pageAdapter == null) {
            return
        }
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                (fragment as MyMaterialSelectFragment).updateMediaItem(imageItem, mediaObject)
            }
        }
    }

    /**
     * Gives null while pageAdapter or its current fragment is null.
     */
    fun findImageItem(pathItem: String?): ImageItem? {
        val adapter = pageAdapter
        // Only the page the adapter reports as primary is searched, not the other groups.
        val currentFragment = adapter?.primaryFragment
        return (currentFragment as MyMaterialSelectFragment?)
            ?.findImageByPath(pathItem)
    }

    fun updateSelectList(list: List<ImageMediaPair>?) {
        val actualFragments = fragments ?: return
        if (actualFragments.isNotEmpty()) {
            // The list, even when null, is handed unchanged to every page.
            for (fragment in fragments) {
                (fragment as MyMaterialSelectFragment).setCheckList(list)
            }
        }
    }

    fun showTitleBar() {
        val llTitle = requireView().findViewById<LinearLayout>(R.id.llTitle)
        // The 350 value and the 98dp size are passed to ViewAnimations. hideTitleBar uses the same
        // values plus a 0f target, so the two calls mirror each other.
        ViewAnimations.animateSize(
            llTitle,
            true,
            350,
            null,
            DisplayUtil.dpToPx(98f).toFloat()
        )
    }

    fun hideTitleBar() {
        ViewAnimations.animateSizeTo(
            requireView().findViewById<LinearLayout>(R.id.llTitle),
            true,
            350,
            0,
            null,
            DisplayUtil.dpToPx(98f).toFloat(),
            0f
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Marker leaves callback null rather than failing.
        if (context is Marker) {
            callback = context
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun extractFileNames(fileGroups: ArrayList<FileGroupInfo>): Array<String> {
        // Groups without a name get an empty title
        val names = Array(fileGroups.size) { "" }
        // Groups named "A", null and "C" give ["A", "", "C"], so title positions still match the
        // pages.
        for ((index, group) in fileGroups.withIndex()) {
            val fileName = group.fileName
            if (fileName != null) {
                names[index] = fileName
            }
        }
        return names
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val adapter = pageAdapter
        val currentHandler = adapter?.primaryFragment
        // Only the current page receives the result; the other pages never see it.
        if (currentHandler != null && pageAdapter != null) {
            val currentFragment = pageAdapter!!.primaryFragment
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
