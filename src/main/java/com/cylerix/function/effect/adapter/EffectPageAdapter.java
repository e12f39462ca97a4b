/*
 * Supplies one effect page per sort entry in a paged editor view. The base page adapter is built
 * with the sort list and shared arguments. For each position, createFragment builds an
 * EffectItemFragment from that entry, its index and the group type, then hands it the timeline
 * listener.
 */
package com.cylerix.function.effect.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.effect.EffectItemFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.player.callback.TimelineCallback;

public class EffectPageAdapter extends EditBaseDataPageAdapter {

    public EffectPageAdapter(FragmentManager fm, ArrayList<ISortApi> data, String pkgName, String path,
                             int groupType, TimelineCallback listener) {
        super(fm, data, pkgName, path, groupType, listener);
    }

    @Override
    public BaseFragment createFragment(ArrayList<ISortApi> data, String pkgName, String path,
                                       int groupType, TimelineCallback listener, int position) {
        EffectItemFragment fragment = EffectItemFragment.newInstance(data.get(position), position, groupType);
        fragment.setListener(listener);
        return fragment;
    }
}
