/*
 * Serves a fixed list of fragments to a ViewPager and keeps a position-to-fragment map of the
 * pages that are currently live. instantiateItem stores whatever fragment the base adapter hands
 * back, which can be one the FragmentManager already holds rather than the list entry. destroyItem
 * drops that entry again.
 */
package com.pelvovik.fragment.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SpeedTotalPageAdapter(val fragments: List<Fragment>,fm: FragmentManager,behavior: Int) : FragmentPagerAdapter(fm,behavior) {

    /**
     * Keyed by page position; an entry exists only between instantiateItem and destroyItem for
     * that position.
     */
    val fragmentCache = SparseArray<Fragment>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Removed after super so the cache never returns a page that has been torn down.
        fragmentCache.remove(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * The base class only calls this when the FragmentManager has no fragment for the position
     * yet.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentCache.put(position, fragment)
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment) {
            val fragment = obj
        }
        super.setPrimaryItem(container, position, obj)
    }
}
