/*
 * Supplies one page per effect category: the base pager adapter holds the sort list, selection and
 * callback, and each page is an EffectItemFragment built for the sort at that index and given the
 * shared edit callback.
 */
package com.pelvovik.effect.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.effect.EffectItemFragment;
import com.pelvovik.model.ISortApi;

import internal.editor.callback.EditCallback;

import java.util.ArrayList;

public class EffectPageAdapter extends EditBaseDataPageAdapter {

    public EffectPageAdapter(FragmentManager fm, ArrayList<ISortApi> allISortApis, String selectType, String selectIds, int mTheme, EditCallback mListener) {
        super(fm, allISortApis, selectType, selectIds, mTheme, mListener);
    }

    @Override
    public BaseFragment createSimpleFragment(ArrayList<ISortApi> apis, String selectType, String selectIds, int mTheme, EditCallback mListener, int i) {
        // Only the sort at index i, the index itself and the theme reach the fragment; selectType
        // and selectIds are not passed on here.
        EffectItemFragment fragment = EffectItemFragment.newInstance(apis.get(i), i, mTheme);
        fragment.setListener(mListener);
        return fragment;
    }

}
