/*
 * Feeds a ViewPager a list of tab fragments and titles that updateData can replace at runtime.
 * Item ids follow each fragment across updates, so the FragmentManager reuses only fragments still
 * in the list. getItemPosition reports dropped fragments so the pager destroys them. Attached
 * fragments are cached by position, and the last primary fragment is exposed to callers.
 */
package com.cylerix.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class VideoPageAdapter(
        private var titles: Array<String>, private var fragments: List<Fragment>,
        fm: FragmentManager, behavior: Int
) : FragmentPagerAdapter(fm, behavior) {

    /**
     * Filled by instantiateItem and emptied by destroyItem, so it holds only fragments the pager
     * has attached, keyed by position.
     */
    private val fragmentCache = SparseArray<Fragment>()

    /**
     * Item id per fragment position; a fragment kept across updateData keeps its id.
     */
    private var itemIds = LongArray(fragments.size) { it.toLong() }
    /**
     * Next unused id; ids are never handed out twice, so a new fragment cannot pick up a tag left
     * by an older one.
     */
    private var nextItemId = fragments.size.toLong()

    var primaryFragment: Fragment? = null
        private set

    /**
     * Get cached fragment
     */
    fun getCachedFragment(position: Int): Fragment? {
        return fragmentCache.get(position)
    }

    /**
     * Update adapter data set
     */
    fun updateData(tabTitles: Array<String>, fragments: MutableList<Fragment>) {
        val oldFragments = this.fragments
        val oldIds = itemIds
        // Matching is by identity. Example: old [A, B] with ids [0, 1] and nextItemId 2, then new
        // [B, C], gives ids [1, 2] and nextItemId 3.
        itemIds = LongArray(fragments.size) { i ->
            val j = oldFragments.indexOfFirst { it === fragments[i] }
            if (j >= 0) oldIds[j] else nextItemId++
        }
        this.titles = tabTitles
        this.fragments = fragments
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragmentCache.remove(position)
    }

    override fun getCount(): Int {
        // The count comes from titles, so titles and fragments must have the same length, or
        // getItem and getItemId go out of range.
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemId(position: Int): Long {
        return itemIds[position]
    }

    override fun getItemPosition(obj: Any): Int {
        val index = fragments.indexOfFirst { it === obj }
        // POSITION_NONE makes the pager destroy a fragment that left the list after
        // notifyDataSetChanged.
        return if (index >= 0) index else PagerAdapter.POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentCache.put(position, fragment)
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment) {
            primaryFragment = obj
        }
        super.setPrimaryItem(container, position, obj)
    }


}
