/*
 * Serves a list of ready-made views as ViewPager pages, using each view as its own page key:
 * instantiateItem adds and returns the view at that position, destroyItem removes it, and
 * isViewFromObject matches by identity.
 */
package com.cylerix.videoeditor.ui.pay.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class PayConsumeHeadAdatper(var views: List<View>?) : PagerAdapter() {

    override fun getCount(): Int {
        return views!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views!![position])
        return views!![position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
