/*
 * Backs a ViewPager with a fixed fragment list and a title array, and leaves page creation and
 * detach/attach to FragmentPagerAdapter. A SparseArray mirrors the pages the pager currently
 * holds: instantiateItem adds each page under its position and destroyItem removes it, so it only
 * contains live pages.
 */
package com.cylerix.videoeditor.ui.benefits.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BenefitPageAdapter(
    private val titles: Array<String>,
    private val fragments: List<Fragment>,
    fm: FragmentManager,
    behavior: Int
) : FragmentPagerAdapter(fm, behavior) {
    private val fragmentsByPosition = SparseArray<Fragment>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragmentsByPosition.remove(position)
    }

    /**
     * The count comes from titles, so fragments needs at least titles.size entries for getItem to
     * succeed.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentsByPosition.put(position, fragment)
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is Fragment) {
            val fragment = `object`
        }
        super.setPrimaryItem(container, position, `object`)
    }
}
