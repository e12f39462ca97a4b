/*
 * Builds one TransitionItemFragment per category for the pager, passing the category, its position
 * as the page index, and the shared EditCallback. Page 0 is narrowed to one tile's width, and
 * seek-bar updates go to the first page whose category accepts them.
 */
package com.pelvovik.transition.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.model.ISortApi;
import com.pelvovik.transition.TransitionItemFragment;

import core.base.util.DensityUtils;
import core.edit.page.SortPageListener;
import core.edit.page.EditCallback;

import java.util.ArrayList;

public class TransitionPageAdapter extends EditBaseDataPageAdapter {
    public TransitionPageAdapter(FragmentManager fm, ArrayList<ISortApi> types, String url, String type, int orientation, EditCallback listener) {
        super(fm, types, url, type, orientation, listener);
    }

    @Override
    public BaseFragment createSimpleFragment(ArrayList<ISortApi> types, String url, String type, int orientation, EditCallback listener, int position) {
        BaseFragment baseFragment = TransitionItemFragment.newInstance(type, url, types.get(position), position, orientation);
        ((TransitionItemFragment) baseFragment).setListener(listener);
        return baseFragment;
    }
    @Override
    public float getPageWidth(int position) {
        // Returned as a fraction of the screen: on a 1080-pixel screen, 216 / 1080 gives 0.2.
        if (0 == position)
            return TransitionAdapter.computeItemWidth() * 1f / DensityUtils.getScreenWidth();
        return super.getPageWidth(position);
    }

    public void dispatchSortUpdate(String categoryId, boolean isVideo) {
        // Pages that do not implement SortPageListener are skipped, and a false result moves on to
        // the next page.
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment entry = fragments.get(i);
            if (entry instanceof SortPageListener) {
                if (((SortPageListener) entry).updateSeekBar(categoryId, isVideo)) {
                    return;
                }
            }
        }
    }

}
