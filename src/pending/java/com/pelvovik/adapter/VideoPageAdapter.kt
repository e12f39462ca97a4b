/*
 * Supplies titled fragment pages to a ViewPager and lets callers replace the whole page set at
 * runtime. Instantiated fragments are cached by position until destroyed, and the fragment last
 * made primary is kept as the current one.
 */
package com.pelvovik.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class VideoPageAdapter(
        private var titles: Array<String>,
        private var fragments: List<Fragment>,
        fm: FragmentManager,
        behavior: Int
) : FragmentPagerAdapter(fm, behavior) {

    /**
     * Holds only pages that are currently instantiated; getFragment returns null for any other
     * position.
     */
    private var fragmentCache = SparseArray<Fragment>()
    private var currentFragment: Fragment? = null

    /**
     * Added to each position to form the item id, so fragments from a later updateData
     * get ids of their own.
     */
    private var itemIdOffset = 0L

    fun getCurrentFragment(): Fragment? {
        return currentFragment
    }

    fun getFragment(position: Int): Fragment? {
        return fragmentCache.get(position)
    }

    fun updateData(tabTitles: Array<String>, fragments: List<Fragment>) {
        // Replacing three pages moves the offset from 0 to 3, so new position 0 gets id 3 and the
        // FragmentManager cannot match it to an old fragment's tag.
        itemIdOffset += maxOf(this.titles.size, this.fragments.size)
        this.titles = tabTitles
        this.fragments = fragments
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = itemIdOffset + position

    /**
     * Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages
     * instead of keeping stale ones.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragmentCache.remove(position)
    }

    override fun getCount(): Int = titles.size

    /**
     * fragments needs at least as many entries as titles, since getCount is based on titles.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val obj = super.instantiateItem(container, position)
        fragmentCache.put(position, obj as Fragment)
        return obj
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment) {
            currentFragment = obj
        }
        super.setPrimaryItem(container, position, obj)
    }
}
