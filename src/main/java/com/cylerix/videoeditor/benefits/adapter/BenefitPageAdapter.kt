/*
 * Backs a ViewPager with a fixed list of fragments, using the titles array for both the page count
 * and the tab labels. A SparseArray keyed by pager position tracks which fragments are currently
 * instantiated: instantiateItem stores each one and destroyItem drops it once the base adapter has
 * detached it.
 */
package com.cylerix.videoeditor.benefits.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BenefitPageAdapter (
    private val titles: Array<String>,
    private val fragments: List<Fragment>,
    fm: FragmentManager,
    behavior: Int
): FragmentPagerAdapter(fm, behavior) {

    /**
     * key是ViewPager的position，value是对应的Fragment
     */
    private val fragmentCache = SparseArray<Fragment>()


    /**
     * Plain index lookup, so titles.size must not exceed fragments.size.
     */
    public override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    /**
     * Page count is the number of titles; the fragments list size is not checked.
     */
    public override fun getCount(): Int {
        return titles.size
    }

    public override fun getPageTitle(position: Int): CharSequence? {
        return titles.get(position)
    }

    public override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is Fragment) {
            val fragment = `object`
        }
        super.setPrimaryItem(container, position, `object`)
    }


    /**
     * The base call detaches the fragment first; only then is the cache entry for this position
     * cleared.
     */
    public override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        fragmentCache.remove(position)
    }


    /**
     * Caches whatever the base adapter returns, which may be an existing fragment rather than a
     * new one from getItem.
     */
    public override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentCache.put(position, fragment)
        return fragment
    }

}
