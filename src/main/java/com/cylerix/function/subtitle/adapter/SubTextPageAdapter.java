/*
 * Supplies the pages of a subtitle editor pager: the constructor passes the items, track, index
 * and timeline callback straight to the base page adapter. createFragmentWithType maps a page
 * position to one of three fragment types, each built from the item at that position and wired to
 * the same callback.
 */
package com.cylerix.function.subtitle.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.subtitle.SubTextAnimFragment;
import com.cylerix.function.subtitle.SubTextColorFragment;
import com.cylerix.function.subtitle.SubTextStyleFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.player.callback.TimelineCallback;

public class SubTextPageAdapter extends EditBaseDataPageAdapter {

    public SubTextPageAdapter(FragmentManager fragmentManager, ArrayList<ISortApi> items, int track, int index, TimelineCallback dialogListener) {
        super(fragmentManager, items, track, index, dialogListener);
    }

    @Override
    public BaseFragment createFragmentWithType(ArrayList<ISortApi> items, String type, String fontEn, int track, int index, TimelineCallback dialogListener, int position) {
        // Position picks the page: 0 gives the style fragment, 1 the color fragment, 2 the
        // animation fragment, and any higher position falls back to another style fragment; items
        // must hold an entry at position, or items.get throws.
        if (position == 0) {
            SubTextStyleFragment pipInMaterialFragment = SubTextStyleFragment.newInstance(items.get(position), position, track);
            pipInMaterialFragment.setCallback(dialogListener);
            return pipInMaterialFragment;
        } else if (position == 1) {
            // Only the color page also receives index along with track.
            SubTextColorFragment pipOutMaterialFragment = SubTextColorFragment.newInstance(items.get(position), position, track, index);
            pipOutMaterialFragment.setCallback(dialogListener);
            return pipOutMaterialFragment;
        } else if (position == 2) {
            SubTextAnimFragment pipOutMaterialFragment = SubTextAnimFragment.newInstance(items.get(position), position, track);
            // The animation fragment takes the callback through setListener rather than
            // setCallback.
            pipOutMaterialFragment.setListener(dialogListener);
            return pipOutMaterialFragment;
        } else {
            SubTextStyleFragment pipInMaterialFragment = SubTextStyleFragment.newInstance(items.get(position), position, track);
            pipInMaterialFragment.setCallback(dialogListener);
            return pipInMaterialFragment;
        }
    }
}
