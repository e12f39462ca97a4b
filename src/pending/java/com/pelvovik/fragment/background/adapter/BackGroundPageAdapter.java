/*
 * Builds one BackGroundItemFragment per sort entry for a paged view, forwarding the request code
 * and data callback to each. The first two pages are narrowed to the width of
 * BackGroundDataAdapter cells: page 0 to one cell, and page 1 to two cells when sortType is "-5"
 * or one otherwise. Any later page keeps the base width.
 */
package com.pelvovik.fragment.background.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.fragment.background.BackGroundItemFragment;
import com.pelvovik.model.ISortApi;

import modules.base.utils.DensityUtils;
import modules.editor.callback.EditCallback;

import java.util.ArrayList;

public class BackGroundPageAdapter extends EditBaseDataPageAdapter {
    public String sortType;

    public BackGroundPageAdapter(FragmentManager fm, ArrayList<ISortApi> list, String effectType, String sortType, int requestCode,EditCallback dataCallback) {
        super(fm, list, effectType, sortType,requestCode, dataCallback);
        this.sortType = sortType;
    }

    @Override
    public BaseFragment createSimpleFragment(ArrayList<ISortApi> list, String effectType, String sortType,int requestCode,EditCallback dataCallback, int index) {
        // Overwrites the stored sortType on every page creation, so getPageWidth follows the
        // sortType passed in most recently.
        this.sortType = sortType;
        BackGroundItemFragment fragment = BackGroundItemFragment.newInstance(sortType, list.get(index), index, requestCode);
        fragment.setDataCallback(dataCallback);
        return fragment;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    @Override
    public float getPageWidth(int position) {
        if (position == 0) {
            // For example, a 1080 px screen gives 216 / 1080 = 0.2 of the page.
            return BackGroundDataAdapter.getItemWidth() * 1f / DensityUtils.getScreenWidth();
        } else if (position == 1) {
            // With sortType "-5" the same screen gives 0.4.
            float rate = sortType.equals(String.valueOf(-5)) ? 2 : 1;
            return BackGroundDataAdapter.getItemWidth() * rate / DensityUtils.getScreenWidth();
        }
        return super.getPageWidth(position);
    }
}
