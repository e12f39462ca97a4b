/*
 * Builds one FilterItemFragment per sort category for a ViewPager and passes the timeline callback
 * to each. getPageWidth makes the first page, the None page, as narrow as one filter item instead
 * of the default width.
 */
package com.cylerix.function.filter.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.filter.FilterItemFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.editor.log.DisplayUtil;
import app.player.callback.TimelineCallback;

public class FilterPageAdapter extends EditBaseDataPageAdapter {

    public FilterPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortList, String tabType, String scene, int orientation, TimelineCallback listener) {
        super(fm, sortList, tabType, scene, orientation, listener);
    }

    @Override
    public BaseFragment createFragment(ArrayList<ISortApi> sortList, String tabType, String scene, int orientation, TimelineCallback listener, int position) {
        // The fragment gets the category at this position plus the page index and orientation.
        FilterItemFragment fragment = FilterItemFragment.newInstance(scene, tabType, sortList.get(position), position , orientation);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * 返回0~1的概念
     */
    @Override
    public float getPageWidth(int position) {
        // 第一页是None，比较宽，特殊处理下
        if(position == 0) {
            // Gives the fraction of screen width taken by one item, e.g. 216 / 1080 = 0.2.
            return FilterDataAdapter.computeItemWidth() * 1f / DisplayUtil.getScreenWidth() ;
        }
        return super.getPageWidth(position);
    }
}
