/*
 * Pages a caller-supplied list of ready-made views, adding the view at a position to the container
 * on demand and removing it when the pager drops that page.
 */
package com.pelvovik.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * pager适配器
 */
public class MyViewPagerAdapter extends PagerAdapter {

    //界面列表
    public List<View> views;//viewpager界面

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
}
