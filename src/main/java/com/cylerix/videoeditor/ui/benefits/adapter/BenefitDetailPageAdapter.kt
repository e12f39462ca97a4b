/*
 * Feeds a ViewPager a fixed set of fragments with matching tab titles, and leaves creating,
 * attaching and detaching them to FragmentPagerAdapter. Each page the pager instantiates is
 * recorded by its position and removed again when it is destroyed.
 */
package com.cylerix.videoeditor.ui.benefits.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BenefitDetailPageAdapter(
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
     * The page count follows titles, so fragments must hold at least as many entries, or getItem
     * throws for the highest positions.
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
        // The returned fragment can be one the FragmentManager already holds rather than the one
        // from getItem, so the map keeps that instance.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentsByPosition.put(position, fragment)
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is Fragment) {
            val currentFragment = `object`
        }
        super.setPrimaryItem(container, position, `object`)
    }
}
