/*
 * Creates one FilterItemFragment per category, each wired to the shared EditCallback, and narrows
 * page 0 to the width of a single item.
 */
package com.pelvovik.filter.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.filter.FilterItemFragment;
import com.pelvovik.model.ISortApi;

import app.core.utils.DensityUtils;
import app.editor.callback.EditCallback;

import java.util.ArrayList;

public class FilterPageAdapter extends EditBaseDataPageAdapter {
    public FilterPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortsList, String type, String dataUrl, int style, EditCallback listener) {
        super(fm, sortsList, type, dataUrl, style, listener);
    }

    @Override
    public BaseFragment createSimpleFragment(ArrayList<ISortApi> sortsList, String type, String dataUrl, int style, EditCallback listener, int position) {
        // The page position becomes the fragment's currentIndex, and style becomes its
        // orientation.
        FilterItemFragment fragment = FilterItemFragment.newInstance(dataUrl, type, sortsList.get(position), position, style);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        // Page 0 is as wide as one item. For example, 216 / 1080 = 0.2 of the pager.
        if (position == 0) {
            return FilterDataAdapter.calcItemWidth() * 1f / DensityUtils.getScreenWidth();
        }
        return super.getPageWidth(position);
    }
}
