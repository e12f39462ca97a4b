/*
 * Feeds a FragmentPagerAdapter from a prebuilt fragment list, taking page count and titles from
 * the titles array. It also mirrors the fragments the pager currently holds in a position-keyed
 * cache: instantiateItem adds an entry and destroyItem removes it.
 */
package com.cylerix.videoeditor.benefits.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BenefitDetailPageAdapter (
    private val titles: Array<String>,
    private val fragments: List<Fragment>,
    fm: FragmentManager,
    behavior: Int
): FragmentPagerAdapter(fm, behavior) {

    /**
     * key是ViewPager的position，value是对应的Fragment
     */
    private val fragmentCache = SparseArray<androidx.fragment.app.Fragment>()


    /**
     * Indexes the supplied list directly, so it must hold at least titles.size fragments or this
     * throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    /**
     * Count follows titles, not fragments, so any extra fragments are never shown.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is Fragment) {
            val fragment = `object`
        }
        super.setPrimaryItem(container, position, `object`)
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        fragmentCache.remove(position)
    }


    /**
     * The base class either reattaches the fragment already tagged for this position or adds
     * getItem's result; in both cases it is cached under the position.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment  = super.instantiateItem(container, position) as Fragment
        fragmentCache.put(position, fragment)
        return fragment
    }

}
