/*
 * Builds the fragment for each page of the subtitle editor pager from its position: 0 gives the
 * style page, 1 the color page, 2 the animation page, and any other position falls back to the
 * style page. Each fragment gets the ISortApi at its own position, that position as its index, the
 * orientation and the shared EditCallback. Only the color page also receives total.
 */
package com.pelvovik.fragment.subtitle.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.fragment.subtitle.SubTextAnimFragment;
import com.pelvovik.fragment.subtitle.SubTextColorFragment;
import com.pelvovik.fragment.subtitle.SubTextStyleFragment;
import com.pelvovik.model.ISortApi;

import lib.editor.callback.EditCallback;

import java.util.ArrayList;

public class SubTextPageAdapter extends EditBaseDataPageAdapter {

    public SubTextPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortApis, int orientation, int total, EditCallback callback) {
        super(fm, sortApis, orientation, total, callback);
    }

    @Override
    public BaseFragment createFragment(ArrayList<ISortApi> sortApis, String fromPage, String fromType
            , int orientation, int total, EditCallback callback, int position) {
        // sortApis must have an entry at every requested position, or get throws
        // IndexOutOfBoundsException. Position 3, for example, yields a style fragment built from
        // sortApis.get(3) with index 3.
        if (position == 0) {
            SubTextStyleFragment frag = SubTextStyleFragment.newInstance(sortApis.get(position), position, orientation);
            // The callback is set on the instance, not put in the arguments, so it is attached
            // right after creation.
            frag.setCallback(callback);
            return frag;
        } else if (position == 1) {
            SubTextColorFragment frag = SubTextColorFragment.newInstance(sortApis.get(position), position, orientation, total);
            frag.setCallback(callback);
            return frag;
        } else if (position == 2) {
            SubTextAnimFragment frag = SubTextAnimFragment.newInstance(sortApis.get(position), position, orientation);
            frag.setCallback(callback);
            return frag;
        } else {
            SubTextStyleFragment frag = SubTextStyleFragment.newInstance(sortApis.get(position), position, orientation);
            frag.setCallback(callback);
            return frag;
        }
    }

}
