/*
 * Pages over a fixed list of fragments and keeps a position-keyed cache of the fragment instances
 * actually attached. Entries are added in instantiateItem and dropped in destroyItem.
 */
package com.cylerix.music.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MusicHeadPageAdapter : FragmentPagerAdapter {
    private var fragments: List<Fragment>
    private val fragmentCache: SparseArray<Fragment> = SparseArray()

    @Suppress("DEPRECATION")
    constructor(fragments: List<Fragment>, fm: FragmentManager, behavior: Int) : super(fm, behavior) {
        this.fragments = fragments
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Keeps the cache limited to pages that still exist.
        fragmentCache.remove(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class may return a fragment already held by the FragmentManager instead of
        // calling getItem, so the cache records that instance.
        val fragment: Fragment = super.instantiateItem(container, position) as Fragment
        fragmentCache.put(position, fragment)
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment) {
            val fragment: Fragment = obj
        }
        super.setPrimaryItem(container, position, obj)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Every page has an empty title.
        return ""
    }
}
